package com.cydarel.lib.util;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date arithmetic for the guide and local recordings. Epoch values are seconds, as the guide
 * service sends and expects them.
 */
public class DateUtils
{
	private static Date add(Date d, int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(field, amount);
		return c.getTime();
	}

	public static Date addSecond(Date d, int seconds) {
		return add(d, Calendar.SECOND, seconds);
	}

	public static Date addHour(Date d, int hours) {
		return add(d, Calendar.HOUR_OF_DAY, hours);
	}

	public static Date addDay(Date d, int days) {
		return add(d, Calendar.DAY_OF_MONTH, days);
	}

	public static Date addYear(Date d, int years) {
		return add(d, Calendar.YEAR, years);
	}

	/** Local midnight at the start of d's day. */
	public static Date startDay(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	public static long epoch(Date d) {
		return d.getTime() / 1000;
	}

	public static long nowEpoch() {
		return System.currentTimeMillis() / 1000;
	}

	public static long epochStartDay(Date d) {
		return epoch(startDay(d));
	}

	/** Last second of d's day (23:59:59 local time). */
	public static long epochEndDay(Date d) {
		return epoch(addDay(startDay(d), 1)) - 1;
	}

	/** Offset of the device time zone from UTC now, daylight saving included. */
	public static long getDeviceTimezoneOffsetMilliseconds() {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis());
	}

	/** The device offset from UTC in minutes, e.g. "-300" for UTC-5 or "60" for UTC+1. */
	public static String getTimezoneOffset() {
		return Long.toString(getDeviceTimezoneOffsetMilliseconds() / 60000);
	}

	public static Locale getLocale(Context context) {
		Locale l = context.getResources().getConfiguration().locale;
		return l != null ? l : Locale.getDefault();
	}

	/**
	 * Estimated time left of a download, as h:mm:ss. progress is in hundredths of a percent
	 * (10000 = done); the rate so far since start is assumed to hold.
	 */
	public static String TimeRemaining(Context context, long current, long start, long progress) {
		if (progress <= 0 || current <= start)
			return "";
		long left = (current - start) * (10000 - Math.min(progress, 10000)) / progress;
		return android.text.format.DateUtils.formatElapsedTime(left / 1000);
	}
}

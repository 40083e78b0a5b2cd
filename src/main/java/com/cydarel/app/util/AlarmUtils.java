package com.cydarel.app.util;

import java.util.Calendar;

public class AlarmUtils {

	/**
	 * The next download time at hour:minute, days after today; a time already past moves one day on.
	 */
	public static Calendar calculateAlarm(int hour, int minute, int days) {
		Calendar now = Calendar.getInstance();
		Calendar c = (Calendar) now.clone();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_YEAR, days);
		if (!c.after(now)) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		return c;
	}
}

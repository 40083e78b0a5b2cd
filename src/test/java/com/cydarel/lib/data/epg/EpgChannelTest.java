/*
 * Tests the channel guide against the stub server. The channel's day entries must start at local
 * midnight and end one second before the next midnight in the default time zone. A day's schedule
 * must cover the whole day, and today's first programme must contain the current time. A
 * current-programme call that failed with no network must be retried later, not kept as empty.
 */
package com.cydarel.lib.data.epg;

import static com.cydarel.app.ui.StartSteps.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.data.TvTestSupport;
import com.cydarel.app.ui.NavList;
import com.cydarel.lib.util.DateUtils;

import org.junit.Test;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.TimeZone;

/** Guide rules: a channel's days run from local midnight to midnight in the device's zone, and each day's schedule fills them; the current programme is asked for again after a failed call. */
public class EpgChannelTest extends AppTestBase {
	@Test
	public void daysFollowTheDeviceTimeZone() throws Exception {
		TimeZone old = TimeZone.getDefault();
		// Switched for this test only and restored in finally, since other tests share the JVM
		// default.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			NavList nav = TvTestSupport.start();
			ZoneId z = ZoneId.of("America/New_York");
			// Offset in minutes as a string, e.g. -18000 s / 60 = -300 when New York is at UTC-5.
			assertEquals(Long.toString(z.getRules().getOffset(java.time.Instant.now()).getTotalSeconds() / 60), DateUtils.getTimezoneOffset());
			EpgChannel ch = new EpgChannel();
			ch.Id = "306";
			ch.TVServiceChannelId = "1";
			ch.Name = "News 24";
			ArrayList<?> days = ch.getChildren(nav, null, 1, 100);
			assertEquals(8, days.size());
			LocalDate today = LocalDate.now(z);
			// Index i + 1 holds today plus i days, so index 1 is today; the loop covers indexes 2
			// to 7. On a clock-change date the span is 23 or 25 hours, because both bounds come
			// from atStartOfDay in the zone.
			for (int i = 1; i < 7; i++) {
				EpgSchedule d = (EpgSchedule) days.get(i + 1);
				assertEquals(today.plusDays(i).atStartOfDay(z).toEpochSecond(), Long.parseLong(d.FromDateEpoch));
				assertEquals(today.plusDays(i + 1).atStartOfDay(z).toEpochSecond() - 1, Long.parseLong(d.ToDateEpoch));
			}
			// Index 3 is two days ahead. Its schedule must start at the day's start and end at
			// ToDateEpoch + 1, the next midnight.
			EpgSchedule day = (EpgSchedule) days.get(3);
			ArrayList<EpgScheduleItem> l = day.getChildren(nav, null, 1, 10);
			assertEquals(Long.parseLong(day.FromDateEpoch), l.get(0).FromTimeEpoch);
			assertEquals(Long.parseLong(day.ToDateEpoch) + 1, l.get(l.size() - 1).ToTimeEpoch);
			l = ((EpgSchedule) days.get(1)).getChildren(nav, null, 1, 10);
			long now = DateUtils.nowEpoch();
			// Today's list starts with the programme running now.
			assertTrue(l.get(0).FromTimeEpoch <= now && now < l.get(0).ToTimeEpoch);
		} finally {
			TimeZone.setDefault(old);
		}
	}

	@Test
	public void nowIsAskedForAgainAfterAFailedCall() throws Exception {
		NavList nav = TvTestSupport.start();
		EpgChannel ch = new EpgChannel();
		ch.Id = "306";
		ch.TVServiceChannelId = "1";
		network(false);
		// With the network off, the first call returns null.
		assertNull(ch.getNow(nav, null, null));
		// Waits for the failed load to finish, so the next call is not caught by a load still in
		// flight.
		waitFor(() -> !ch.isLoading);
		network(true);
		waitFor(() -> ch.getNow(nav, null, null) != null);
	}
}

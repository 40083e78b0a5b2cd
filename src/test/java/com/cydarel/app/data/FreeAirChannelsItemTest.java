/*
 * Drives the TV guide end to end through NavList, with waitFor between steps because each list
 * fills asynchronously. After the app starts, a live-service user logs in and a two-channel
 * line-up is saved; the test then opens the guide, a channel, and that channel's "Today" row. It
 * checks that the channel's first row is the programme airing now, that the day's schedule runs
 * from that programme to the end of the day, and that the first schedule entry's picture
 * eventually loads.
 */
package com.cydarel.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.ui.NavList;
import com.cydarel.lib.data.epg.EpgScheduleItem;
import com.cydarel.lib.data.tv.LiveChannel;
import com.cydarel.lib.util.DateUtils;

import org.junit.Test;

import java.util.Date;

/** The TV guide from the top menu: channels, "now" and the days, a day's schedule with images. */
public class FreeAirChannelsItemTest extends AppTestBase {
	@Test
	public void guideShowsChannelsNowDaysAndSchedule() throws Exception {
		final NavList nav = TvTestSupport.start();
		TvTestSupport.liveUser();
		TvTestSupport.lineup("1", "2");
		TvTestSupport.click(nav, FreeAirChannelsItem.class);
		// The guide must list exactly these two names in this order, one per saved line-up entry.
		waitFor(() -> rows(nav).toString().equals("[News 24, Wild Planet]"));
		TvTestSupport.click(nav, "News 24");
		waitFor(() -> nav.getListAdapter().getCount() == 8 && ((LiveChannel) nav.getListAdapter().getItem(0)).Name.equals(
				((LiveChannel) nav.getListAdapter().getItem(0)).getNow(nav, null, null).Name));
		EpgScheduleItem now = ((LiveChannel) nav.getListAdapter().getItem(0)).getNow(nav, null, null);
		long t = DateUtils.nowEpoch();
		assertTrue(now.FromTimeEpoch <= t && t < now.ToTimeEpoch);
		assertEquals("Today", ((com.cydarel.lib.data.BaseItem) nav.getListAdapter().getItem(1)).Name);
		TvTestSupport.click(nav, "Today");
		waitFor(() -> nav.getListAdapter().getCount() > 0 && nav.getListAdapter().getItem(0) instanceof EpgScheduleItem);
		int n = nav.getListAdapter().getCount();
		final EpgScheduleItem first = (EpgScheduleItem) nav.getListAdapter().getItem(0), last = (EpgScheduleItem) nav.getListAdapter().getItem(n - 1);
		assertEquals(now.Name, first.Name);
		// The last entry ends one past DateUtils.epochEndDay for today, so the schedule stops at
		// the day boundary.
		assertEquals(DateUtils.epochEndDay(new Date()) + 1, last.ToTimeEpoch);
		final Handler h = new Handler(Looper.getMainLooper());
		// Polled because getIcon may return null at first; the callback is empty, and ImageId must
		// also have been set to "4" by then.
		waitFor(() -> first.getIcon(nav, h, () -> { }, 180) != null && "4".equals(first.ImageId));
	}
}

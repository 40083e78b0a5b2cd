/*
 * Exercises live TV schedule actions through NavList. TvTestSupport sets up a live-enabled user
 * and channel lineup "1", and results are checked both on screen and by asking EpgScheduleService
 * directly. After recording a later show and adding one to watch later, the test expects one entry
 * under status 6 and one under 9. After stopping a recording, it expects one under 8.
 */
package com.cydarel.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.R;
import com.cydarel.app.ui.ContentItemView;
import com.cydarel.app.ui.NavList;
import com.cydarel.lib.data.epg.EpgScheduleItem;
import com.cydarel.lib.service.epg.EpgScheduleService;
import com.cydarel.lib.util.DateUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;


/** Record, watch later, stop and delete from the guide; the My TV live lists; a recording plays. */
public class EpgScheduleCategoryItemTest extends AppTestBase {
	private static EpgScheduleItem row(NavList nav, int i) {
		// Any row that is not a schedule entry maps to an empty item whose Name is null, so the
		// waits on Name treat it as not yet loaded.
		Object o = nav.getListAdapter().getItem(i);
		return o instanceof EpgScheduleItem ? (EpgScheduleItem) o : new EpgScheduleItem();
	}

	/** How many of the user's entries of a status the server lists, asked as the app's lists ask. */
	private static int mine(NavList nav, int status) {
		// Uses the widest time bounds the tests pass, with page 1 of size 10, so the count never
		// exceeds 10.
		return new EpgScheduleService(null, nav).GetScheduleList("0", "0", "0", "", "0", "4000000000", "", 1, 10, status).size();
	}

	@Test
	public void recordWatchLaterStopDeleteAndPlay() throws Exception {
		final NavList nav = TvTestSupport.start();
		TvTestSupport.liveUser();
		TvTestSupport.lineup("1");
		TvTestSupport.click(nav, FreeAirChannelsItem.class);
		waitFor(() -> rows(nav).toString().equals("[News 24]"));
		TvTestSupport.click(nav, "News 24");
		waitFor(() -> nav.getListAdapter().getCount() == 8);
		TvTestSupport.click(nav, "Today");
		waitFor(() -> row(nav, 0).Name != null);
		// The old row object is kept so the wait detects the list reload by identity, since the
		// name can stay the same.
		final Object before = row(nav, 0);
		String now = row(nav, 0).Name;
		TvTestSupport.longPress(nav, 0, R.string.menu_add_record);
		waitFor(() -> row(nav, 0).Name != null && row(nav, 0) != before);
		TvTestSupport.open(nav, "TV guide", "News 24");
		TvTestSupport.click(nav, 2);
		waitFor(() -> row(nav, 1).Name != null);
		String later = row(nav, 2).Name;
		// Each of the two long-press actions sends one broadcast, so the wait looks for the count
		// before them plus 2.
		final int sent = TvTestSupport.broadcasts();
		TvTestSupport.longPress(nav, 1, R.string.menu_add_record);
		TvTestSupport.longPress(nav, 2, R.string.menu_add_watchlater);
		waitFor(() -> TvTestSupport.broadcasts() == sent + 2);
		assertEquals(1, mine(nav, 6));
		assertEquals(1, mine(nav, 9));
		TvTestSupport.open(nav, "My Cydarel", "My live TV", "Recording now");
		// The brackets from the list's toString are stripped so that a single row's name compares
		// directly with now.
		assertEquals(now, rows(nav).toString().replaceAll("[\\[\\]]", ""));
		TvTestSupport.open(nav, "My Cydarel", "My live TV", "Watch later");
		TvTestSupport.click(nav, 0);
		waitFor(() -> row(nav, 0).Name != null);
		assertEquals(later, row(nav, 0).Name);
		TvTestSupport.longPress(nav, 0, R.string.menu_delete);
		// Deleting the watch-later entry must remove it from the server, not only from the screen.
		waitFor(() -> mine(nav, 9) == 0);
		TvTestSupport.open(nav, "TV guide", "News 24", "Today");
		waitFor(() -> row(nav, 0).Name != null);
		final EpgScheduleItem recording = row(nav, 0);
		// The show being recorded already has a playable path ending in .m3u8.
		assertTrue(recording.getFilePath(nav, null).endsWith(".m3u8"));
		TvTestSupport.longPress(nav, 0, R.string.menu_record_stop);
		// Stopping reloads the list; a new row object shows the reload happened.
		waitFor(() -> row(nav, 0).Name != null && row(nav, 0) != recording);
		assertEquals(1, mine(nav, 8));
		TvTestSupport.open(nav, "My Cydarel", "My live TV", "My recordings");
		TvTestSupport.click(nav, 0);
		waitFor(() -> row(nav, 0).Name != null);
		assertEquals(now, row(nav, 0).Name);
		TvTestSupport.click(nav, 0);
		// Clicking the finished recording opens ContentItemView to play it.
		Intent play = shadowOf(nav).getNextStartedActivity();
		assertEquals(ContentItemView.class.getName(), play.getComponent().getClassName());
		assertTrue(row(nav, 0).getFilePath(nav, null).endsWith(".m3u8"));
	}

	@Test
	public void deletingAGoneEntryShowsTheServerMessage() throws Exception {
		final NavList nav = TvTestSupport.start();
		TvTestSupport.liveUser();
		TvTestSupport.lineup("1");
		TvTestSupport.click(nav, FreeAirChannelsItem.class);
		waitFor(() -> rows(nav).toString().equals("[News 24]"));
		EpgScheduleService s = new EpgScheduleService(null, nav);
		long tomorrow = DateUtils.epochStartDay(DateUtils.addDay(new Date(), 1));
		// Asks for one entry on channel 306 starting between the start of tomorrow and 3600 later,
		// then adds it to watch later.
		s.GetScheduleList("0", "306", "0", "1", Long.toString(tomorrow), Long.toString(tomorrow + 3600), "", 1, 1, 1).get(0).addToWatchLater(nav);
		waitFor(() -> mine(nav, 9) == 1);
		EpgScheduleItem wl = s.GetScheduleList("0", "0", "0", "", "0", "4000000000", "", 1, 10, 9).get(0);
		wl.deleteRecording(nav);
		waitFor(() -> nav.getString(R.string.schedule_deleted).equals(ShadowToast.getTextOfLatestToast()));
		// The second delete targets an entry the server no longer has. Its reply text, not the
		// app's own string, becomes the toast.
		wl.deleteRecording(nav);
		waitFor(() -> "Unknown recording".equals(ShadowToast.getTextOfLatestToast()));
	}
}

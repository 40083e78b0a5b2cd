/*
 * Exercises the signed-in member's own lists in NavList: favourites, the video queue, viewing
 * history, library rentals and purchases, à la carte items and cloud recordings. Member.start
 * signs a user in, optionally with a service number, and opens NavList. path, menu, rowMenu and
 * confirm then walk the screens. account() and update() read the stub server's record, so each
 * step waits until the server reflects the action. Paid steps call CommerceService directly while
 * the stub's paid switch is on, and Member.leave runs after every test.
 */
package com.cydarel.app.ui;

import static com.cydarel.app.Member.account;
import static com.cydarel.app.Member.confirm;
import static com.cydarel.app.Member.menu;
import static com.cydarel.app.Member.path;
import static com.cydarel.app.Member.row;
import static com.cydarel.app.Member.rowMenu;
import static com.cydarel.app.Member.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.Member;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.data.CloudCategoryItem;
import com.cydarel.app.data.ContentItem;
import com.cydarel.app.service.CommerceService;
import com.cydarel.app.service.ContentService;
import com.cydarel.lib.data.epg.EpgScheduleItem;
import com.cydarel.lib.service.epg.EpgScheduleService;
import com.cydarel.lib.service.results.ScheduleRecordingResult;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import webstub.Commerce;

/** The user's own lists from NavList: favourites, queue, history, library, à la carte, cloud. */
public class MyListsTest extends AppTestBase {
	/**
	 * Runs after every test, even one that failed.
	 */
	@After
	public void leave() {
		Member.leave();
	}

	@Test
	public void favoritesAddListRemoveClear() throws Exception {
		NavList nav = Member.start();
		path(nav, "Video", "Nature");
		menu(nav, 16); // MENU_ADD_FAV on the category
		rowMenu(nav, "Nature Show", 16);
		// Waits until the server holds both favourites, the category and the show, and
		// update("300") reads 1.
		waitFor(() -> account().favorites.size() == 2 && update("300") == 1);
		path(nav, "My Cydarel", "Favorites", "Video programs");
		// Under Video programs only the show is listed; the category shows under Favorite
		// categories below.
		assertEquals("[Nature Show]", rows(nav).toString());
		rowMenu(nav, "Nature Show", 17); // MENU_REMOVE_FAV
		waitFor(() -> account().favorites.size() == 1);
		path(nav, "My Cydarel", "Favorites", "Favorite categories");
		assertEquals("[Nature]", rows(nav).toString());
		menu(nav, 25); // MENU_CLEAR_FAVORITE
		confirm();
		// After confirming, the server's favourites are fully empty.
		waitFor(() -> account().favorites.isEmpty());
	}

	@Test
	public void queueAddRemovePlayWatchedClear() throws Exception {
		NavList nav = Member.start();
		queue(nav);
		rowMenu(nav, "Forest Life", 17); // MENU_REMOVE_FAV
		// Queue entries are kept in the account's favourites (queue() waits for "4:400" there), so
		// removing the row empties them.
		waitFor(() -> account().favorites.isEmpty() && !rows(nav).contains("Forest Life")); // the open list drops the row
		queue(nav);
		// Tapping the only row starts the player for title 400.
		shadowOf(nav.getListView()).performItemClick(0);
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(400, play.getIntExtra("CONTENT_ITEM", 0));
		((ContentItem) row(nav, "Forest Life")).recordViewingCompleted(nav); // the player's end of play
		// Completing playback takes the title off the queue; the wait also needs update("173") to
		// reach 4.
		waitFor(() -> account().favorites.isEmpty() && update("173") == 4); // to the video queue
		assertTrue(account().watched.contains(400));
		queue(nav);
		menu(nav, 23); // MENU_CLEAR_QUEUE
		confirm();
		waitFor(() -> account().favorites.isEmpty());
	}

	/** Queues Forest Life from its row and opens the video queue. */
	private static void queue(NavList nav) throws Exception {
		path(nav, "Video", "Nature", "Nature Show");
		rowMenu(nav, "Forest Life", 16);
		// The queue entry shows up in the account's favourites under the key "4:400".
		waitFor(() -> account().favorites.contains("4:400"));
		path(nav, "My Cydarel", "Queue", "Video queue");
		assertEquals("[Forest Life]", rows(nav).toString());
	}

	@Test
	public void historyByKindFilledByViewingCleared() throws Exception {
		NavList nav = Member.start();
		path(nav, "Video", "Nature", "Nature Show");
		((ContentItem) row(nav, "Forest Life")).recordViewing(nav, null); // the player's start of play
		// Title 409 is fetched by id rather than from the list; being live, it lands in the other
		// history.
		ContentItem.getContentItem(409, nav).recordViewing(nav, null); // a live title
		path(nav, "My Cydarel", "History", "Video history");
		// Each history lists only titles of its own kind.
		assertEquals("[Forest Life]", rows(nav).toString());
		path(nav, "My Cydarel", "History", "Live on demand history");
		assertEquals("[News 24 now]", rows(nav).toString());
		menu(nav, 22); // MENU_CLEAR_HISTORY
		confirm();
		// Clearing empties the open live-on-demand list.
		waitFor(() -> rows(nav).isEmpty());
		CydarelApplication app = CydarelApplication.getInstance();
		ContentService cs = new ContentService(null, nav);
		// The server agrees: only the live-on-demand history was cleared, and the video history
		// still holds Forest Life.
		assertTrue(cs.getHistoryLiveOnDemandContent(app.getUserId_2(), app.getLanguage(), 1, 10).isEmpty());
		assertEquals(1, cs.getHistoryVideoContent(app.getUserId_2(), app.getLanguage(), 1, 10).size());
	}

	@Test
	public void libraryRentalsPurchases() throws Exception {
		// Starts with service 12, the one paid() reads the id of.
		NavList nav = Member.start(12);
		// Both the rental and the purchase of title 401 must be valid.
		paid(nav, (cs, u, ss, v) -> cs.CompleteContentRental(u, "401", ss, v).IsValid && cs.CompleteContentPurchase(u, "401", ss, v).IsValid);
		path(nav, "My Cydarel", "Library", "Rentals");
		assertEquals("[Ocean Deep]", rows(nav).toString());
		path(nav, "My Cydarel", "Library", "Purchased");
		assertEquals("[Ocean Deep]", rows(nav).toString());
		path(nav, "My Cydarel", "Library", "Past rentals");
		// A current rental is not listed among past rentals.
		assertFalse(rows(nav).contains("Ocean Deep"));
	}

	/**
	 * One checkout step run while the paid switch is on; it returns true only when each call in it
	 * was valid.
	 */
	interface Checkout {
		boolean run(CommerceService cs, String user, String session, String service);
	}

	/** Checks out through the app's CommerceService with the user's rent-and-buy service, the server's paid switch on meanwhile. */
	private static void paid(NavList nav, Checkout c) {
		CydarelApplication app = CydarelApplication.getInstance();
		// The paid switch stays on only during the checkout and is reset in finally, even when an
		// assertion fails.
		Commerce.paid = true;
		try {
			// The service argument is the id of the account's service 12 as a string, so the test
			// must have started with Member.start(12).
			assertTrue(c.run(new CommerceService(null, nav), app.getUserId_2(), app.getSessionId(), Integer.toString(account().service(12).id)));
		} finally {
			Commerce.paid = false;
		}
	}

	@Test
	public void alacarteChannelsProgramsTitles() throws Exception {
		NavList nav = Member.start(12);
		// Three à la carte checkouts (401, 300 and 201, each with a different last id) fill the
		// three lists checked below, one row each.
		paid(nav, (cs, u, ss, v) -> cs.CompleteContentAlacarte(u, "401", "1", "4", ss, v).IsValid
				&& cs.CompleteContentAlacarte(u, "300", "1", "3", ss, v).IsValid && cs.CompleteContentAlacarte(u, "201", "1", "2", ss, v).IsValid);
		path(nav, "My Cydarel", "A la carte", "A la carte titles");
		assertEquals("[Ocean Deep]", rows(nav).toString());
		path(nav, "My Cydarel", "A la carte", "A la carte programs");
		assertEquals("[Nature Show]", rows(nav).toString());
		path(nav, "My Cydarel", "A la carte", "A la carte channels");
		assertEquals("[Wild Planet]", rows(nav).toString());
	}

	@Test
	public void cloudRecordingsAsContentProgramsChannels() throws Exception {
		NavList nav = Member.start(9);
		EpgScheduleService guide = new EpgScheduleService(null, nav);
		// Takes the programme the guide lists as on now for channel 306.
		EpgScheduleItem now = guide.GetScheduleListNow("0", "306", "0", "1");
		// Schedules a recording of that programme through the guide service.
		ScheduleRecordingResult rec = guide.ScheduleRecording("0", now.ParentIdStr, now.Guid, 6, "", "", 0); // a programme on now
		// The recording is stopped at once; the three cloud lists below then show it.
		assertTrue(guide.StopRecording(rec.RecordingId).IsValid);
		path(nav, "Cloud", "Cloud titles");
		// Cloud titles lists the recording under the programme's guide name.
		assertEquals("[" + now.Name + "]", rows(nav).toString());
		path(nav, "Cloud", "Cloud programs");
		assertEquals("[News 24 Live]", rows(nav).toString());
		path(nav, "Cloud", "Cloud channels");
		assertEquals("[News 24]", rows(nav).toString());
	}

	@Test
	public void cloudListsNeedTheCloudService() throws Exception {
		NavList nav = Member.start();
		path(nav, "Cloud");
		shadowOf(nav.getListView()).performItemClick(rows(nav).indexOf("Cloud titles"));
		// Runs the tasks the click posted to the main looper before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The list stays at the Cloud category, so without the cloud service the titles list did
		// not open.
		assertSame(CloudCategoryItem.getInstance(), ReflectionHelpers.getField(nav, "mParent"));
		confirm(); // Subscribe
		shadowOf(Looper.getMainLooper()).idle();
		// Subscribing opens a screen with SERVICE_LEVEL 3.
		assertEquals(3, shadowOf(nav).getNextStartedActivity().getIntExtra("SERVICE_LEVEL", 0));
	}
}

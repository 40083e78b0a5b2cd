package com.cydarel.app.ui;

import static com.cydarel.app.Member.account;
import static com.cydarel.app.Member.confirm;
import static com.cydarel.app.Member.menu;
import static com.cydarel.app.Member.names;
import static com.cydarel.app.Member.path;
import static com.cydarel.app.Member.row;
import static com.cydarel.app.Member.rowMenu;
import static com.cydarel.app.Member.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.Member;
import com.cydarel.app.data.ContentItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The user's own lists under NavList's My Cydarel: J28 favourites, J29 queue, J30 history. */
public class MyListsTest extends AppTestBase {
	@Test
	public void favoritesAddListRemoveClear() throws Exception {
		NavList nav = Member.start();
		path(nav, "Video", "Nature");
		menu(nav, 16); // MENU_ADD_FAV on the category
		rowMenu(nav, "Nature Show", 16);
		waitFor(() -> account().favorites.size() == 2 && update("300") == 1);
		path(nav, "My Cydarel", "Favorites", "Video programs");
		assertEquals("[Nature Show]", names(nav).toString());
		rowMenu(nav, "Nature Show", 17); // MENU_REMOVE_FAV
		waitFor(() -> account().favorites.size() == 1);
		path(nav, "My Cydarel", "Favorites", "Favorite categories");
		assertEquals("[Nature]", names(nav).toString());
		menu(nav, 25); // MENU_CLEAR_FAVORITE
		confirm();
		waitFor(() -> account().favorites.isEmpty());
	}

	@Test
	public void queueAddPlayWatchedClear() throws Exception {
		NavList nav = Member.start();
		queue(nav);
		shadowOf(nav.getListView()).performItemClick(0);
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(400, play.getIntExtra("CONTENT_ITEM", 0));
		((ContentItem) row(nav, "Forest Life")).recordViewingCompleted(nav); // the player's end of play
		waitFor(() -> account().favorites.isEmpty() && update(QUEUE_VIDEO) == 4);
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
		waitFor(() -> account().favorites.contains("4:400"));
		path(nav, "My Cydarel", "Queue", "Video queue");
		assertEquals("[Forest Life]", names(nav).toString());
	}

	private static final String QUEUE_VIDEO = "173";

	@Test
	public void historyFilledByViewingCleared() throws Exception {
		NavList nav = Member.start();
		path(nav, "Video", "Nature", "Nature Show");
		((ContentItem) row(nav, "Forest Life")).recordViewing(nav, null); // the player's start of play
		path(nav, "My Cydarel", "History", "Video history");
		assertEquals("[Forest Life]", names(nav).toString());
		menu(nav, 22); // MENU_CLEAR_HISTORY
		confirm();
		waitFor(() -> names(nav).isEmpty());
		path(nav, "My Cydarel", "History", "Video history");
		assertFalse(names(nav).contains("Forest Life"));
	}
}

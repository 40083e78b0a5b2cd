/*
 * Covers NavList's search, saved searches and the login gate on search categories. Searches arrive
 * as ACTION_SEARCH intents, and the tests tap category rows by their visible names and compare the
 * resulting row names. visible() decides menu state by building a fresh RoboMenu through the
 * activity's own create and prepare callbacks. The saved-search test relies on run searches being
 * listed newest first and on the clear action needing a positive confirmation.
 */
package com.cydarel.app.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;

import com.cydarel.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** Search, saved searches, and the login gate of the search categories. */
public class SearchTest extends NavTestBase {
	/**
	 * The tests click and look up NavList's menu items by these raw ids, so they must equal the
	 * ids NavList uses for its add-favourite and clear-search items.
	 */
	private static final int MENU_ADD_FAV = 16, MENU_CLEAR_SEARCH = 26;

	/** The system search box hands the term to NavList. */
	private static NavList search(String term) throws Exception {
		// This is the intent shape the system search box delivers; setClass sends it straight to
		// NavList.
		return open(new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), NavList.class)
				.putExtra(SearchManager.QUERY, term));
	}

	private static boolean visible(NavList nav, int id) {
		// A new menu on each call keeps items from earlier checks from carrying over; prepare runs
		// after create because visibility may change there.
		Menu m = new RoboMenu(nav);
		nav.onCreateOptionsMenu(m);
		nav.onPrepareOptionsMenu(m);
		// False when the item is missing or hidden.
		return m.findItem(id) != null && m.findItem(id).isVisible();
	}

	@Test
	public void searchShowsChannelsAndProgramsOfTheTerm() throws Exception {
		start();
		login();
		NavList nav = search("nature");
		assertTrue(crumbs(nav).toString(), crumbs(nav).contains("Select Search for: nature"));
		tap(nav, nav.getString(R.string.category_favorites_video));
		assertEquals(asList("Nature Show"), rows(nav));
		// Back returns to the search categories, and waitRows waits for them to reload before the
		// next tap.
		nav.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, null);
		waitRows(nav);
		tap(nav, nav.getString(R.string.category_channels));
		assertEquals(asList("Wild Planet"), rows(nav));
	}

	@Test
	public void searchCategoriesNeedALoginWithTheBasicService() throws Exception {
		start();
		NavList nav = search("nature");
		tap(nav, nav.getString(R.string.category_favorites_video));
		// Without a login the tap leaves the categories on screen, so Channels is still a row, and
		// the activation dialog appears instead.
		assertTrue(rows(nav).contains(nav.getString(R.string.category_channels)));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(nav.getString(R.string.activation_title), shadowOf(d).getTitle().toString());
	}

	@Test
	public void savedSearchesListReopenAndClear() throws Exception {
		NavList nav = start();
		login();
		// Each search opens its own NavList; the category list later shows them newest first,
		// "planet" before "nature".
		tap(search("nature"), nav.getString(R.string.category_channels));
		tap(search("planet"), nav.getString(R.string.category_channels));
		shadowOf(nav).clickMenuItem(android.R.id.home);
		waitRows(nav);
		tap(nav, nav.getString(R.string.category_search));
		assertEquals(asList(nav.getString(R.string.category_search_new), "planet", "nature"), rows(nav));
		tap(nav, "nature");
		tap(nav, nav.getString(R.string.category_favorites_video));
		assertEquals(asList("Nature Show"), rows(nav));
		assertFalse(visible(nav, MENU_ADD_FAV)); // searches are saved by running them, not as favourites
		shadowOf(nav).clickMenuItem(android.R.id.home);
		waitRows(nav);
		tap(nav, nav.getString(R.string.category_search));
		assertTrue(visible(nav, MENU_CLEAR_SEARCH));
		shadowOf(nav).clickMenuItem(MENU_CLEAR_SEARCH);
		// Clearing takes a positive answer in the confirmation dialog, and the list is then polled
		// until only the new-search row remains.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(nav).equals(asList(nav.getString(R.string.category_search_new))));
		// Once nothing is saved, the clear item is hidden.
		assertFalse(visible(nav, MENU_CLEAR_SEARCH));
		shadowOf(nav).clickMenuItem(android.R.id.home);
		waitRows(nav);
		// Reopening Search from the top menu checks that the clear lasted, not only that the shown
		// list was emptied.
		tap(nav, nav.getString(R.string.category_search));
		assertEquals(asList(nav.getString(R.string.category_search_new)), rows(nav));
	}
}

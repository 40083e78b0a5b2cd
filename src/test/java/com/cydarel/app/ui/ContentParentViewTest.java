/*
 * Tests the program details screen and the share action, both reached through NavList's context
 * menu. shared() reads the chooser that NavList or the details screen starts and unwraps the
 * ACTION_SEND inside it. The tests compare that text with web links built from
 * Constants.WebAppPath. The favourite button is checked both by its label and by the Store
 * account's favourites.
 */
package com.cydarel.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import com.cydarel.app.R;
import com.cydarel.lib.common.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

import webstub.Store;

/** Program details (description, favourite, share) and sharing titles and channels. */
public class ContentParentViewTest extends NavTestBase {
	/**
	 * Context-menu item ids for viewing details and for sharing, as NavList offers them.
	 */
	private static final int MENU_VIEW = 11, MENU_SHARE = 20;

	/** The text of the ACTION_SEND the chooser just started offers. */
	private static String shared() throws Exception {
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual send intent as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void programDetailsShowTheDescriptionToggleTheFavouriteAndShare() throws Exception {
		NavList nav = start();
		Store.Account a = login();
		tap(nav, "Video");
		tap(nav, "Nature");
		assertTrue(contextMenu(nav, "Nature Show").contains(MENU_VIEW));
		choose(nav, "Nature Show", MENU_VIEW);
		Intent details = nextStarted();
		assertEquals(ContentParentView.class.getName(), details.getComponent().getClassName());
		ContentParentView v = Robolectric.buildActivity(ContentParentView.class, details).setup().get();
		WebView desc = (WebView) v.findViewById(R.id.video_item_desc);
		assertTrue(shadowOf(desc).getLastLoadDataWithBaseURL().data.contains("Wildlife of the world"));
		Button fav = (Button) v.findViewById(R.id.button_item_1);
		assertEquals(v.getString(R.string.menu_add_favorite), fav.getText().toString());
		fav.performClick();
		// The favourite call finishes asynchronously, so wait for the label to flip.
		waitFor(() -> fav.getText().toString().equals(v.getString(R.string.menu_remove_favorite)));
		assertTrue(a.favorites.contains("3:300"));
		fav.performClick();
		waitFor(() -> a.favorites.isEmpty() && fav.getText().toString().equals(v.getString(R.string.menu_add_favorite)));
		// This options item must start the share chooser that shared() reads next.
		shadowOf(v).clickMenuItem(5);
		assertEquals("Watch Nature Show: " + Constants.WebAppPath + "category/0-300/", shared());
	}

	@Test
	public void shareOffersTheWebLinkOfATitleOrChannel() throws Exception {
		NavList nav = start();
		tap(nav, "Video");
		tap(nav, "Nature");
		tap(nav, "Nature Show");
		assertTrue(contextMenu(nav, "Forest Life").contains(MENU_SHARE));
		choose(nav, "Forest Life", MENU_SHARE);
		assertEquals("Watch Forest Life: " + Constants.WebAppPath + "400/cydarel/view.aspx", shared());
		// Back with a null event returns from the programmes to the Nature list.
		nav.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, null);
		waitRows(nav);
		// The channels row label is channels_category formatted with the category name.
		tap(nav, nav.getString(R.string.channels_category, "Nature"));
		assertTrue(contextMenu(nav, "Wild Planet").contains(MENU_SHARE));
		choose(nav, "Wild Planet", MENU_SHARE);
		assertEquals("Watch Wild Planet: " + Constants.WebAppPath + "channel/201/", shared());
	}
}

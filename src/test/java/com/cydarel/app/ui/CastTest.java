/*
 * Plays a title inline, then selects the media-route item from the details screen's options menu.
 * It checks that VideoCastManager received the title's URL and id 400 as remote media info and
 * that the local VideoView stopped. A volume-down key on the activity must then lower the cast
 * volume, which is read by reflection.
 */
package com.cydarel.app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.Menu;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.R;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import org.junit.Test;

import webstub.WebStubServer;

/** The route button of the playing details screen connects the Cast stand-in, which gets the title; volume keys reach it. */
public class CastTest extends AppTestBase {
	@Test
	public void routeButtonCastsTheTitleAndVolumeKeysReachIt() throws Exception {
		ContentItemView v = PlayTestHelper.playing();
		// The route item may be added to the menu only after playback starts, so wait for it.
		waitFor(() -> shadowOf(v).getOptionsMenu().findItem(R.id.media_route_menu_item) != null);
		Menu menu = shadowOf(v).getOptionsMenu();
		assertTrue(menu.performIdentifierAction(R.id.media_route_menu_item, 0));
		VideoCastManager cast = VideoCastManager.getInstance();
		waitFor(() -> cast.getRemoteMediaInformation() != null);
		assertEquals(WebStubServer.baseUrl() + "media/video.mp4", PlayFlow.field(cast.getRemoteMediaInformation(), "mContentId"));
		assertEquals("400", cast.getRemoteMediaInformation().getCustomData().getString("ID"));
		assertFalse(((android.widget.VideoView) v.findViewById(R.id.video_item_view)).isPlaying());
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(0.95, (Double) PlayFlow.field(cast, "mVolume"), 1e-9);
	}
}

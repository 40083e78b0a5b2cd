/*
 * Tests background playback started from a title's details screen, where the details activity
 * hands the title over and finishes. The service's MediaPlayer is read by reflection through
 * PlayFlow and checked through Robolectric's ShadowMediaPlayer. player and playing are shared
 * helpers that wait for that player to reach STARTED on the expected URL. The tests cover the
 * service notification and the intent it reopens, completion marking the title watched on the
 * server, a notification intent arriving before the app has started, and stopping background play
 * from NavList's context menu.
 */
package com.cydarel.app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import webstub.Store;
import webstub.WebStubServer;

/** "Play in background" from the details screen, through BackgroundPlayController's bind to PlayerService. */
public class BackgroundPlayTest extends AppTestBase {
	/**
	 * Reads the private field mp of the running service through PlayFlow.sService, so it only
	 * makes sense once background play has begun.
	 */
	static MediaPlayer player() throws Exception {
		return (MediaPlayer) PlayFlow.field(PlayFlow.sService, "mp");
	}

	static ShadowMediaPlayer playing(String url) throws Exception {
		// Robolectric's ShadowMediaPlayer only accepts data sources with registered media info; a
		// 10000 ms duration and a preparation delay of 0 let the player start without waiting.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
		ShadowMediaPlayer s = shadowOf(player());
		// The service starts the player asynchronously, so poll until a source is set and the
		// state reaches STARTED before comparing the URL.
		waitFor(() -> s.getDataSource() != null && s.getState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(DataSource.toDataSource(url), s.getDataSource());
		return s;
	}

	/** Forest Life played in the background from its details screen; NavList shows its program. */
	static ShadowMediaPlayer playForestInBackground(NavList n) throws Exception {
		ContentItemView v = PlayFlow.details(n, ContentItemViewTest.FOREST);
		ContentItemViewTest.video(v, R.id.video_item_view);
		v.findViewById(R.id.play_in_background).performClick();
		// The details screen must finish itself once playback has moved to the background.
		assertTrue(v.isFinishing());
		return playing(WebStubServer.baseUrl() + "media/video.mp4");
	}

	@Test
	public void playInBackgroundReachesPlayerServiceWithNotification() throws Exception {
		NavList n = PlayFlow.start();
		Store.Account a = PlayFlow.login();
		ShadowMediaPlayer s = playForestInBackground(n);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The first posted notification is taken to be the player's.
		Notification note = shadowOf(nm).getAllNotifications().get(0);
		// The content intent must reopen ContentItemView for title 400 with CALL_FROM_SERVICE set,
		// which is the intent the second test replays before startup.
		Intent open = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(ContentItemView.class.getName(), open.getComponent().getClassName());
		assertEquals(400, open.getIntExtra("CONTENT_ITEM", 0));
		assertTrue(open.getBooleanExtra("CALL_FROM_SERVICE", false));
		// Ending the track must report title 400 as watched on the server account.
		s.invokeCompletionListener();
		waitFor(() -> a.watched.contains(400));
	}

	@Test
	public void notificationBeforeStartGoesThroughLaunchActivityOnly() throws Exception {
		// Builds the notification's intent directly, without NavList, so ContentItemView is
		// created as the first screen of the app.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ContentItemView.class).putExtra("CONTENT_ITEM", 400).putExtra("CALL_FROM_SERVICE", true);
		ActivityController<ContentItemView> c = Robolectric.buildActivity(ContentItemView.class, i).create();
		// ContentItemView must pass the content id on to LaunchActivity and finish without
		// building its video view.
		Intent next = nextStarted();
		assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(400, next.getIntExtra("CONTENT_ITEM", 0));
		assertTrue(c.get().isFinishing());
		assertNull(c.get().findViewById(R.id.video_item_view));
		c.destroy();
	}

	@Test
	public void listOffersStopForTheTitlePlayingInBackground() throws Exception {
		NavList n = PlayFlow.start();
		PlayFlow.login();
		ShadowMediaPlayer s = playForestInBackground(n);
		assertTrue(NavTestBase.contextMenu(n, "Forest Life").contains(28)); // MENU_STOP_BACKGROUND
		NavTestBase.choose(n, "Forest Life", 28);
		// Stopping must clear the application's background-play flag and leave the player out of
		// STARTED.
		waitFor(() -> !CydarelApplication.getInstance().isBackgroundPlayOn() && s.getState() != ShadowMediaPlayer.State.STARTED);
		ContentItemView v = PlayFlow.details(n, "Forest Life"); // played again after the stop
		ContentItemViewTest.video(v, R.id.video_item_view);
		v.findViewById(R.id.play_in_background).performClick();
		// A second background start must reach STARTED again on the same URL, so a stop leaves the
		// service usable.
		playing(WebStubServer.baseUrl() + "media/video.mp4");
	}
}

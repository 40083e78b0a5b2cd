/*
 * Checks VideoPlayerView opened from the details screen and the result codes it returns.
 * fullScreen logs in, opens the FOREST details, and fires the details video's prepared callback by
 * hand. It then clicks menu item 1, checks that the started intent targets VideoPlayerView with
 * CALL_FROM_VIEW set, and builds that activity. The details screen and the account are kept in
 * fields so that results can be delivered back to the details screen and server-side watch records
 * can be checked.
 */
package com.cydarel.app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import webstub.Store;
import webstub.WebStubServer;

/** Full screen from the details screen's "Play full", and its result codes. */
public class VideoPlayerViewTest extends AppTestBase {
	/**
	 * Set by fullScreen; each call replaces both fields, so they always refer to the latest run.
	 */
	private ContentItemView mDetails;
	private Store.Account mUser;

	private VideoPlayerView fullScreen() throws Exception {
		NavList n = PlayFlow.start();
		mUser = PlayFlow.login();
		mDetails = PlayFlow.details(n, ContentItemViewTest.FOREST);
		// The menu item is clicked only after the prepared callback, which the test fires itself.
		ContentItemViewTest.video(mDetails, R.id.video_item_view).getOnPreparedListener().onPrepared(null);
		shadowOf(mDetails).clickMenuItem(1);
		Intent i = nextStarted();
		assertEquals(VideoPlayerView.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("CALL_FROM_VIEW", false));
		return Robolectric.buildActivity(VideoPlayerView.class, i).setup().get();
	}

	@Test
	public void playFullPlaysServerUrlAndEndsOk() throws Exception {
		VideoPlayerView p = fullScreen();
		ShadowVideoView s = ContentItemViewTest.video(p, R.id.video_view);
		// The player must get the server's media path, not a local file.
		assertEquals(WebStubServer.baseUrl() + "media/video.mp4", s.getVideoURIString());
		s.getOnPreparedListener().onPrepared(null);
		s.getOnCompletionListener().onCompletion(null);
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertTrue(p.isFinishing());
		// The watched record is written asynchronously, so it is polled for item 400.
		waitFor(() -> mUser.watched.contains(400));
	}

	@Test
	public void browseAndErrorResultsCloseTheDetails() throws Exception {
		VideoPlayerView p = fullScreen();
		shadowOf(p).clickMenuItem(1);
		assertEquals(VideoPlayerView.RESULT_BROWSE, shadowOf(p).getResultCode());
		// The RESULT_BROWSE is delivered to the details screen by hand, and that result must make
		// the details screen finish.
		shadowOf(mDetails).receiveResult(shadowOf(mDetails).getNextStartedActivityForResult().intent, VideoPlayerView.RESULT_BROWSE, null);
		assertTrue(mDetails.isFinishing());

		p = fullScreen();
		ShadowVideoView s = ContentItemViewTest.video(p, R.id.video_view);
		// The reset makes getLatestAlertDialog return only a dialog raised by this error.
		ShadowAlertDialog.reset();
		s.getOnErrorListener().onError(null, 1, -1004);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// q is an effectively final copy for the lambda, because p is reassigned.
		VideoPlayerView q = p;
		waitFor(() -> shadowOf(q).getResultCode() == VideoPlayerView.RESULT_ERROR && q.isFinishing());
	}
}

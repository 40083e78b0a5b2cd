/*
 * Checks a paid title on the details screen. A rented one plays from the stub's video URL, gets a
 * tracking token and a prompt, and keeps playing once the prompt is accepted. An unpaid one has a
 * preview timer; once that is shown, playback stops and a rent dialog appears. Screens are reached
 * through PlayFlow, and ContentItemView's private state is read with PlayFlow.field.
 */
package com.cydarel.app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.VideoView;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.R;
import com.cydarel.app.service.CommerceService;
import com.cydarel.app.util.ContentTracker;
import com.cydarel.app.util.MessageWithTimer;
import com.cydarel.lib.data.BaseItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import webstub.Commerce;
import webstub.Store;
import webstub.WebStubServer;

/** A paid title's cost, its 60 s preview timer and prompt (with or without rights), and play-time tracking. */
public class PaidGateTest extends AppTestBase {
	/**
	 * Row names clicked in turn from NavList's top level to the paid title.
	 */
	static final String[] OCEAN = { "Video", "Nature", "Nature Show", "Ocean Deep" };

	@Test
	public void rentedTitlePlaysTrackedAndOnceStartedPastTheTimer() throws Exception {
		NavList n = PlayFlow.start();
		Store.Account a = PlayFlow.login();
		// Gives the account service 12; its id, as a string, goes to the rental call.
		String service = Integer.toString(Store.get().addService(a, 12).id);
		Commerce.paid = true;
		try {
			CydarelApplication app = CydarelApplication.getInstance();
			// The rental runs on its own thread, and the join waits for it, so it is complete
			// before the screen opens.
			Thread t = new Thread(() -> new CommerceService(null, RuntimeEnvironment.getApplication())
					.CompleteContentRental(a.id, "401", app.getSessionId(), service));
			t.start();
			t.join();
		} finally {
			// Reset in finally so the stub is unpaid again even if the rental throws.
			Commerce.paid = false;
		}
		ContentItemView v = PlayFlow.details(n, OCEAN);
		ShadowVideoView s = ContentItemViewTest.video(v, R.id.video_item_view);
		assertEquals(WebStubServer.baseUrl() + "media/video.mp4", s.getVideoURIString());
		BaseItem item = (BaseItem) PlayFlow.field(v, "mSelectedItem");
		// The item loads asynchronously; PayPerView turns true once its rental state is known.
		waitFor(() -> item.PayPerView);
		// Fires the prepared callback the player would, which starts the screen's play handling.
		s.getOnPreparedListener().onPrepared(null);
		ContentTracker tracker = (ContentTracker) PlayFlow.field(v, "mContentTracker");
		// The stub's tracking tokens begin with "trk".
		waitFor(() -> tracker.isValid() && tracker.mContentTracker.Token.startsWith("trk"));
		// Even with a rental, the timer object is set before the prompt is answered.
		assertNotNull(PlayFlow.field(v, "mMessageWithTimer"));
		AlertDialog prompt = alert();
		assertEquals(v.getString(R.string.msg_rent_now_title_rented), shadowOf(prompt).getTitle().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting fills in the rental end date and clears the timer.
		waitFor(() -> item.PayPerViewDateEnd != null && PlayFlow.field(v, "mMessageWithTimer") == null);
		assertTrue(((VideoView) v.findViewById(R.id.video_item_view)).isPlaying());
	}

	@Test
	public void unpaidTitlePlaysThePreviewUnderTheTimerThenPrompts() throws Exception {
		NavList n = PlayFlow.start();
		PlayFlow.login();
		ContentItemView v = PlayFlow.details(n, OCEAN);
		ShadowVideoView s = ContentItemViewTest.video(v, R.id.video_item_view);
		assertEquals(WebStubServer.baseUrl() + "media/video.mp4", s.getVideoURIString());
		s.getOnPreparedListener().onPrepared(null);
		MessageWithTimer timer = (MessageWithTimer) PlayFlow.field(v, "mMessageWithTimer");
		assertNotNull(timer);
		BaseItem item = (BaseItem) PlayFlow.field(v, "mSelectedItem");
		assertTrue(item.getContentCost().ForRent);
		// Cleared so the latest dialog afterwards can only come from the timer.
		ShadowDialog.reset();
		// The timer is killed and then shown rather than waited out; after that the video stops
		// and a dialog with the rent button appears.
		timer.kill();
		timer.show();
		assertFalse(((VideoView) v.findViewById(R.id.video_item_view)).isPlaying());
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.buttonRent) != null);
	}
}

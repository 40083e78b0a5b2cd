/*
 * Tests ContentItemView opened from NavList against the web stub. The intent NavList starts is fed
 * to a Robolectric-built activity, and the ShadowVideoView's listeners are called by hand to
 * simulate prepare, completion and errors. Server effects are checked on the Store account:
 * watched titles and saved positions. Other cases cover the resume dialog, a title that only has a
 * source, a CONTENT_UPDATE broadcast driving the progress bar, and
 * PlayerUtils.selectContentSourceToPlay called directly.
 */
package com.cydarel.app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.R;
import com.cydarel.app.data.ContentItem;
import com.cydarel.lib.data.ContentSourceItem;
import com.cydarel.app.util.PlayerUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;

import webstub.Store;
import webstub.WebStubServer;

/** A title's details screen from NavList, inline play, resume, viewing state, errors, CONTENT_UPDATE. */
public class ContentItemViewTest extends AppTestBase {
	/**
	 * Row names from the top menu down to Forest Life, used here and by BackgroundPlayTest.
	 */
	static final String[] FOREST = { "Video", "Nature", "Nature Show", "Forest Life" };

	static ShadowVideoView video(android.app.Activity v, int id) throws Exception {
		ShadowVideoView s = shadowOf((VideoView) v.findViewById(id));
		// The video view gets its URI or path asynchronously, so poll until either one is set.
		waitFor(() -> s.getVideoURIString() != null || s.getVideoPath() != null);
		return s;
	}

	@Test
	public void titleFromNavListPlaysServerUrlAndRecordsCompletion() throws Exception {
		NavList n = PlayFlow.start();
		Store.Account a = PlayFlow.login();
		PlayFlow.open(n, FOREST);
		Intent i = nextStarted();
		assertEquals(ContentItem.class.getName(), i.getStringExtra("CONTENT_ITEM_TYPE"));
		ContentItemView v = Robolectric.buildActivity(ContentItemView.class, i).setup().get();
		ShadowVideoView s = video(v, R.id.video_item_view);
		assertEquals(WebStubServer.baseUrl() + "media/video.mp4", s.getVideoURIString());
		// The shadow does not fire listeners itself, so prepare and then completion are simulated;
		// completion must report title 400 as watched.
		s.getOnPreparedListener().onPrepared(null);
		s.getOnCompletionListener().onCompletion(null);
		waitFor(() -> a.watched.contains(400));
	}

	@Test
	public void serverPositionIsOfferedAndPausedPositionSaved() throws Exception {
		NavList n = PlayFlow.start();
		Store.Account a = PlayFlow.login();
		// A saved server position of 3000 for title 400 makes the screen offer to resume there.
		a.positions.put(400, 3000);
		PlayFlow.open(n, FOREST);
		ActivityController<ContentItemView> c = Robolectric.buildActivity(ContentItemView.class, nextStarted()).setup();
		VideoView vv = (VideoView) c.get().findViewById(R.id.video_item_view);
		video(c.get(), R.id.video_item_view).getOnPreparedListener().onPrepared(null);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Accepting the dialog seeks to the saved position, which the next assertion reads back.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(3000, vv.getCurrentPosition());
		vv.seekTo(5000);
		// Pausing the activity must push the current position, 5000 after the seek, to the server.
		c.pause();
		waitFor(() -> Integer.valueOf(5000).equals(a.positions.get(400)));
	}

	@Test
	public void sourceOnlyTitlePlaysItsSourceThenReportsTheError() throws Exception {
		NavList n = PlayFlow.start();
		PlayFlow.login();
		ContentItemView v = PlayFlow.details(n, "Featured", "Tech Talk", "Episode 1: Phones");
		ShadowVideoView s = video(v, R.id.video_item_view);
		// This title has no main video, so the player falls back to its source, the audio file.
		assertEquals(WebStubServer.baseUrl() + "media/audio.mp3", s.getVideoURIString());
		// Clears earlier dialogs so that the one raised by the error is the latest.
		ShadowAlertDialog.reset();
		// What 1 and extra -1004 are MediaPlayer's unknown-error and I/O-error codes.
		s.getOnErrorListener().onError(null, 1, -1004);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(v.getString(R.string.media_player_error_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void downloadProgressBroadcastUpdatesTheScreen() throws Exception {
		NavList n = PlayFlow.start();
		ContentItemView v = PlayFlow.details(n, FOREST);
		video(v, R.id.video_item_view);
		// The action is suffixed with the title id 400; with progress 40 the screen's progress bar
		// must show 40 and the loading indicator must be visible.
		Intent u = new Intent("CONTENT_UPDATE400").putExtra("CONTENT_UPDATE_MESSAGE", 2)
				.putExtra("DownloadService_download_result", 1).putExtra("DownloadService_download_result_progress", 40);
		RuntimeEnvironment.getApplication().sendBroadcast(u);
		waitFor(() -> ((ProgressBar) v.findViewById(R.id.status_progress)).getProgress() == 40);
		assertEquals(View.VISIBLE, v.findViewById(R.id.loading_indicator).getVisibility());
	}

	@Test
	public void sourceSelectionPrefersSubTypeAndSkipsFailed() {
		ArrayList<ContentSourceItem> l = new ArrayList<ContentSourceItem>();
		// Each pair is a source id and its ContentSubType.
		int[][] src = { { 1, 10 }, { 2, 7 }, { 3, 5 }, { 4, 1 } };
		for (int[] x : src) {
			ContentSourceItem cs = new ContentSourceItem();
			cs.Id = Integer.toString(x[0]);
			cs.ContentSubType = x[1];
			l.add(cs);
		}
		// Worked cases: for type 1 with nothing excluded, index 1 (id 2) is chosen; excluding
		// ",2," moves the choice to index 2 (id 3); excluding 2 and 3 falls back to index 0; type
		// 2 picks index 3 (id 4), and -1 is returned once id 4 is excluded.
		assertEquals(1, PlayerUtils.selectContentSourceToPlay(1, l, ""));
		assertEquals(2, PlayerUtils.selectContentSourceToPlay(1, l, ",2,"));
		assertEquals(0, PlayerUtils.selectContentSourceToPlay(1, l, ",2,3,"));
		assertEquals(3, PlayerUtils.selectContentSourceToPlay(2, l, ""));
		assertEquals(-1, PlayerUtils.selectContentSourceToPlay(2, l, ",4,"));
	}
}

/*
 * Checks that playback of a playing details screen reacts to outside events. A media pause key, a
 * noisy-audio broadcast and a ringing call each pause the video. An audio-focus gain or the return
 * to an idle call resumes it. Each step waits for the new state before the next event is sent. A
 * second test checks that the app's manifest registers PlaybackManager as a receiver of media
 * button broadcasts.
 */
package com.cydarel.app.ui.controllers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.VideoView;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.R;
import com.cydarel.app.ui.ContentItemView;
import com.cydarel.app.ui.PlayTestHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Media keys, audio focus, headset unplug and phone calls reach the playing details screen. */
public class PlaybackManagerTest extends AppTestBase {
	@Test
	public void keysFocusUnplugAndCallsPauseAndResume() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Returns a details view whose video is already playing.
		ContentItemView v = PlayTestHelper.playing();
		VideoView vv = (VideoView) v.findViewById(R.id.video_item_view);
		assertTrue(vv.isPlaying());
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE)));
		waitFor(() -> !vv.isPlaying());
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Resumes through the listener of the last audio focus request, giving it a focus gain.
		shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		waitFor(vv::isPlaying);
		app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		waitFor(() -> !vv.isPlaying());
		shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		waitFor(vv::isPlaying);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing must pause playback, and returning to idle must resume it.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		waitFor(() -> !vv.isPlaying());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		waitFor(vv::isPlaying);
	}

	@Test
	public void manifestReceivesMediaButtons() {
		Application app = RuntimeEnvironment.getApplication();
		boolean found = false;
		// Looks only at this package's receivers for media buttons; the test passes if any of them
		// is PlaybackManager.
		for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName()), 0))
			found |= PlaybackManager.class.getName().equals(r.activityInfo.name);
		assertTrue(found);
	}
}

/*
 * Dispatches media button broadcasts to a PlaybackManager with the same key mapping as
 * PlaybackManager.onReceive, but on key down rather than key up.
 */
package com.cydarel.app.ui.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Maps media key codes to PlaybackManager actions. It acts only on key down, so one press
 * acts once. playbackManager must not be null.
 */
public class RemoteControlReceiverNoUsed extends BroadcastReceiver {

	/**
	 * Receives every dispatched command; it is set only in the constructor.
	 */
	PlaybackManager mPlaybackManager;

	/**
	 * The only constructor, so an instance must be created and registered in code together with
	 * its PlaybackManager.
	 */
	public RemoteControlReceiverNoUsed(PlaybackManager playbackManager) {
		super();
		mPlaybackManager = playbackManager;
	}

		
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// Next and previous key codes are not mapped here, and like any other unlisted code
			// they are dropped.
			int keyCode = event.getKeyCode();
			if (event.getAction() != KeyEvent.ACTION_DOWN) {
				return;
			}
	        if ( KeyEvent.KEYCODE_MEDIA_PLAY == keyCode ) {
	        	mPlaybackManager.play();
	        } else if (KeyEvent.KEYCODE_MEDIA_PAUSE == keyCode) {
	        	mPlaybackManager.pause();
	        } else  if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode) {
	        	mPlaybackManager.playPause();
	        }  else if (KeyEvent.KEYCODE_MEDIA_FAST_FORWARD == keyCode) {
	        	mPlaybackManager.fastForwad();
	        }  else if (KeyEvent.KEYCODE_MEDIA_REWIND == keyCode) {
	        	mPlaybackManager.rewind();
	        } else if (KeyEvent.KEYCODE_MEDIA_STOP == keyCode) {
	        	mPlaybackManager.stop();
	        } 
	    }
	}

	
}

/*
 * Routes media commands to an IPlaybackManagerConsumer from three sources: media button broadcasts
 * received by this receiver, the becoming-noisy broadcast, and audio focus changes. The
 * constructor registers both receivers with the given context, and destroy() must be called to
 * unregister them and drop any media button registration. requestAudioFocus() obtains focus and,
 * on API 8 and up, registers this class as the media button component. The focus listener can undo
 * that registration on a permanent loss. Every command funnels through the public forwarding
 * methods, which do nothing while the consumer is null.
 */
package com.cydarel.app.ui.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.view.KeyEvent;

public class PlaybackManager extends BroadcastReceiver {

	private Context mContext;
	private IPlaybackManagerConsumer mConsumer;
	private ComponentName mRemoteControlReceiver = null;
	/**
	 * Set once both receivers are registered. destroy() clears it first, so a second destroy()
	 * skips unregistering this receiver.
	 */
	private Boolean mUnregReceiver = false;
	private NoisyAudioStreamReceiver myNoisyAudioStreamReceiver;
	private IntentFilter mIntentFilterNoice;
	/**
	 * Built during field initialization, before the constructor body runs. It is held as Object
	 * and cast at each use. It is null below API 8, where every use sits behind the same version
	 * check.
	 */
	Object afChangeListener = getAudioFocusChangeListener();
	private Activity mActivity;

	/**
	 * Leaves context and consumer null, so on an instance built this way every forwarding command
	 * method returns without effect.
	 */
	public PlaybackManager() {
		super();

	};

	public PlaybackManager(Context c, IPlaybackManagerConsumer consumer,
			Activity activity) {
		super();
		mConsumer = consumer;
		mContext = c;
		mActivity = activity;

		if (mActivity != null) {
			// Hardware volume keys then adjust the music stream while this activity is in front.
			mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
		mIntentFilterNoice = new IntentFilter(
				AudioManager.ACTION_AUDIO_BECOMING_NOISY);

		myNoisyAudioStreamReceiver = new NoisyAudioStreamReceiver();
		// Becoming-noisy is broadcast when output is about to switch to the speaker, for example
		// when headphones are unplugged.
		mContext.registerReceiver(myNoisyAudioStreamReceiver, mIntentFilterNoice);

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.MEDIA_BUTTON");

		// Dynamic registration for media button broadcasts, which onReceive dispatches.
		mContext.registerReceiver(this, filter);
		mUnregReceiver = true;

	}

	public void destroy() {
		if (mUnregReceiver) {

			mUnregReceiver = false;
			try {
				mContext.unregisterReceiver(this);
			} catch (Exception ee) {

			}
		}

		if (myNoisyAudioStreamReceiver != null) {
			// Nulled after unregistering so that a repeated destroy() does not unregister it
			// twice.
			mContext.unregisterReceiver(myNoisyAudioStreamReceiver);
			myNoisyAudioStreamReceiver = null;
		}
		unregisterMediaButtonEventReceiver();

	}

	@SuppressLint("NewApi")
	private void unregisterMediaButtonEventReceiver() {
		if (android.os.Build.VERSION.SDK_INT >= 8) {
			AudioManager am = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			// Focus is abandoned only while a media button registration exists, and
			// requestAudioFocus makes one only after focus is granted. Resetting to null lets a
			// later request register again.
			if (mRemoteControlReceiver != null) {
				am.unregisterMediaButtonEventReceiver(mRemoteControlReceiver);
				mRemoteControlReceiver = null;

				am.abandonAudioFocus((AudioManager.OnAudioFocusChangeListener) afChangeListener);
			}
		}

	}

	@SuppressLint("NewApi")
	public Boolean requestAudioFocus() {
		Boolean success = false;

		AudioManager am = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		// Below API 8 no focus is requested and the result is true. On a granted request the
		// component is registered only if none is held, so two granted calls register once and
		// both return true. A denied request returns false and registers nothing.
		if (android.os.Build.VERSION.SDK_INT >= 8) {

			// Request audio focus for playback
			int result = am.requestAudioFocus(
					(AudioManager.OnAudioFocusChangeListener) afChangeListener,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);

			if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				if (mRemoteControlReceiver == null) {

					mRemoteControlReceiver = new ComponentName(mContext,
							PlaybackManager.class.getName());
					am.registerMediaButtonEventReceiver(mRemoteControlReceiver);
				}
				success = true;
			}
		} else {
			success = true;
		}
		return success;

	}

	public void playPause() {
		if (mConsumer != null) {
			mConsumer.onMediaPlayPause();
		}

	}

	public void play() {
		if (mConsumer != null) {
			mConsumer.onMediaPlay();
		}

	}

	public void playNext() {
		if (mConsumer != null) {
			mConsumer.onMediaPlayNext();
		}

	}

	public void playPrevious() {
		if (mConsumer != null) {
			mConsumer.onMediaPlayPrevious();
		}
	}

	public void pause() {
		if (mConsumer != null) {
			mConsumer.onMediaPause();
		}
	}

	public void stop() {
		if (mConsumer != null) {
			mConsumer.onMediaStop();
		}
	}

	public void fastForwad() {
		if (mConsumer != null) {
			mConsumer.onMediaFastForwad();
		}
	}

	public void rewind() {
		if (mConsumer != null) {
			mConsumer.onMediaRewind();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only key-up events dispatch, so one press (down then up) acts once. Next and previous
		// keys are not mapped here, so playNext() and playPrevious() are reached only by direct
		// calls, and other codes are ignored.
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			KeyEvent event = (KeyEvent) intent
					.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (event.getAction() == KeyEvent.ACTION_UP) {
				int keyCode = event.getKeyCode();
				if (KeyEvent.KEYCODE_MEDIA_PLAY == keyCode) {
					play();
				} else if (KeyEvent.KEYCODE_MEDIA_PAUSE == keyCode) {
					pause();
				} else if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode) {
					playPause();
				} else if (KeyEvent.KEYCODE_MEDIA_FAST_FORWARD == keyCode) {
					fastForwad();
				} else if (KeyEvent.KEYCODE_MEDIA_REWIND == keyCode) {
					rewind();
				} else if (KeyEvent.KEYCODE_MEDIA_STOP == keyCode) {
					stop();
				}
			}
		}
	}

	@SuppressLint("NewApi")
	private Object getAudioFocusChangeListener() {
		if (android.os.Build.VERSION.SDK_INT >= 8) {
			return new AudioManager.OnAudioFocusChangeListener() {

				@Override
				public void onAudioFocusChange(int focusChange) {
					// Transient loss pauses and regained focus plays. Permanent loss stops
					// playback and drops the media button registration, but only while the
					// consumer reports content playing. Other focus values, such as loss that
					// allows ducking, are ignored.
					if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {

						pause();

					} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
						play();

					} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS
							&& (mConsumer.isContentPlaying())) {
						unregisterMediaButtonEventReceiver();
						stop();

					}

				}
			};
		}
		return null;
	}

	/**
	 * Pauses on the becoming-noisy broadcast. It is registered in the constructor and unregistered
	 * in destroy().
	 */
	private class NoisyAudioStreamReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent
					.getAction())) {

				pause();
			}
		}
	}

}

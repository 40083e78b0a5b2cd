// Stand-in for Cast SDK RemoteMediaPlayer (not served by any registry): the media channel of a connected receiver.
package com.google.android.gms.cast;

public class RemoteMediaPlayer {
	private final MediaStatus mStatus;

	public RemoteMediaPlayer(MediaStatus status) {
		mStatus = status;
	}

	public MediaStatus getMediaStatus() {
		return mStatus;
	}
}

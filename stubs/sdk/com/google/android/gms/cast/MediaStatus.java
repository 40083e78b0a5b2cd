// Stand-in for Cast SDK MediaStatus (not served by any registry): the player state of the receiver.
package com.google.android.gms.cast;

public class MediaStatus {
	public static final int PLAYER_STATE_IDLE = 1;
	public static final int PLAYER_STATE_PLAYING = 2;
	public static final int PLAYER_STATE_PAUSED = 3;
	private final int mPlayerState;

	public MediaStatus(int playerState) {
		mPlayerState = playerState;
	}

	public int getPlayerState() {
		return mPlayerState;
	}
}

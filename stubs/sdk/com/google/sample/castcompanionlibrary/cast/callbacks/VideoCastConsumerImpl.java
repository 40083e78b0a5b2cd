// Stand-in for Cast Companion Library VideoCastConsumerImpl (not served by any registry): ignores every cast event.
package com.google.sample.castcompanionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;

public class VideoCastConsumerImpl implements IVideoCastConsumer {
	public void onCastAvailabilityChanged(boolean castPresent) {
	}

	public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
	}

	public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
	}

	public void onApplicationDisconnected(int errorCode) {
	}

	public void onDisconnected() {
	}

	public void onRemoteMediaPlayerMetadataUpdated() {
	}

	public void onRemoteMediaPlayerStatusUpdated() {
	}

	public void onFailed(int resourceId, int statusCode) {
	}

	public void onConnectionSuspended(int cause) {
	}

	public void onConnectivityRecovered() {
	}
}

// Stand-in for Cast Companion Library IVideoCastConsumer (not served by any registry): cast events for the app.
package com.google.sample.castcompanionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;

public interface IVideoCastConsumer {
	void onCastAvailabilityChanged(boolean castPresent);

	void onCastDeviceDetected(MediaRouter.RouteInfo info);

	void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);

	void onApplicationDisconnected(int errorCode);

	void onDisconnected();

	void onRemoteMediaPlayerMetadataUpdated();

	void onRemoteMediaPlayerStatusUpdated();

	void onFailed(int resourceId, int statusCode);

	void onConnectionSuspended(int cause);

	void onConnectivityRecovered();
}

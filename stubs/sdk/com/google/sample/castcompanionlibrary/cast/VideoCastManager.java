// Stand-in for Cast Companion Library VideoCastManager (not served by any registry): offers one stand-in receiver that
// keeps what it is sent (media, position, volume) and renders nothing; the route menu item connects and disconnects it.
package com.google.sample.castcompanionlibrary.cast;

import android.content.Context;
import android.preference.PreferenceScreen;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.media.MediaRouter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.widgets.MiniController;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VideoCastManager {
	private static VideoCastManager sInstance;
	private final Context mContext;
	private final MediaRouter.RouteInfo mRoute = new MediaRouter.RouteInfo("Stand-in receiver");
	private final List<IVideoCastConsumer> mConsumers = new ArrayList<IVideoCastConsumer>();
	private final List<MiniController> mMinis = new ArrayList<MiniController>();
	private boolean mConnected, mStopOnDisconnect;
	private MediaInfo mMedia;
	private long mPosition;
	private int mState = MediaStatus.PLAYER_STATE_IDLE;
	private double mVolume = 1;

	private VideoCastManager(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * The application id, target activity and namespace are ignored; the library uses the
	 * application id to choose the receiver app.
	 */
	public static synchronized VideoCastManager initialize(Context context, String applicationId, Class<?> targetActivity, String dataNamespace) {
		if (sInstance == null) sInstance = new VideoCastManager(context);
		return sInstance;
	}

	public static VideoCastManager getInstance() throws CastException {
		if (sInstance == null) throw new CastException();
		return sInstance;
	}

	public void enableFeatures(int features) {
	}

	public void setContext(Context context) {
	}

	public void clearContext(Context context) {
	}

	public void setStopOnDisconnect(boolean stop) {
		mStopOnDisconnect = stop;
	}

	public void updateCaptionSummary(String captionScreenKey, PreferenceScreen preferenceScreen) {
	}

	public void reconnectSessionIfPossible() {
	}

	public void addVideoCastConsumer(IVideoCastConsumer consumer) {
		if (!mConsumers.contains(consumer)) mConsumers.add(consumer);
	}

	public void removeVideoCastConsumer(IVideoCastConsumer consumer) {
		mConsumers.remove(consumer);
	}

	// a screen became visible: the stand-in receiver is announced to the listening screens
	public void incrementUiCounter() {
		for (IVideoCastConsumer c : consumers()) {
			c.onCastAvailabilityChanged(true);
			c.onCastDeviceDetected(mRoute);
		}
	}

	/**
	 * Discovery is never stopped here, unlike the library, which stops scanning once no screen is
	 * visible.
	 */
	public void decrementUiCounter() {
	}

	public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
		MenuItem item = menu.findItem(menuResourceId);
		if (item != null) {
			MenuItemCompat.setActionProvider(item, new ActionProvider(mContext) {
				@Override
				public View onCreateActionView() {
					return null;
				}

				@Override
				public boolean onPerformDefaultAction() {
					toggleConnection();
					return true;
				}
			});
			item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem menuItem) {
					toggleConnection();
					return true;
				}
			});
		}
		return item;
	}

	private void toggleConnection() {
		mConnected = !mConnected;
		if (!mConnected && mStopOnDisconnect) {
			mMedia = null;
			mPosition = 0;
			mState = MediaStatus.PLAYER_STATE_IDLE;
		}
		String session = UUID.randomUUID().toString();
		for (IVideoCastConsumer c : consumers()) {
			if (mConnected) c.onApplicationConnected(new ApplicationMetadata(), session, true);
			else c.onDisconnected();
		}
		updateMiniControllers();
	}

	public boolean isConnected() {
		return mConnected;
	}

	public void addMiniController(MiniController mini) {
		if (!mMinis.contains(mini)) mMinis.add(mini);
		updateMiniControllers();
	}

	public void removeMiniController(MiniController mini) {
		mMinis.remove(mini);
	}

	private void updateMiniControllers() {
		for (MiniController mini : mMinis) mini.setVisibility(mConnected && mMedia != null ? View.VISIBLE : View.GONE);
	}

	// loads the media onto the stand-in receiver, which keeps it and renders nothing
	public void startCastControllerActivity(Context context, MediaInfo mediaInfo, int position, boolean shouldStart) {
		// No controller activity is opened, unlike the library, which starts its full-screen cast
		// controller with this media.
		if (!mConnected) return;
		mMedia = mediaInfo;
		mPosition = position;
		mState = shouldStart ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
		for (IVideoCastConsumer c : consumers()) {
			c.onRemoteMediaPlayerMetadataUpdated();
			c.onRemoteMediaPlayerStatusUpdated();
		}
		updateMiniControllers();
	}

	public int getPlaybackStatus() {
		return mState;
	}

	public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
		if (!mConnected) throw new NoConnectionException();
		return mMedia;
	}

	/**
	 * The position stays where it was set, while the library reads the receiver's live playback
	 * position.
	 */
	public long getCurrentMediaPosition() throws TransientNetworkDisconnectionException, NoConnectionException {
		if (!mConnected) throw new NoConnectionException();
		return mPosition;
	}

	public RemoteMediaPlayer getRemoteMediaPlayer() {
		return mConnected ? new RemoteMediaPlayer(new MediaStatus(mState)) : null;
	}

	public void incrementVolume(double delta) {
		mVolume = Math.max(0, Math.min(1, mVolume + delta));
	}

	public boolean onDispatchVolumeKeyEvent(KeyEvent event, double volumeDelta) {
		int code = event.getKeyCode();
		if (!mConnected || (code != KeyEvent.KEYCODE_VOLUME_UP && code != KeyEvent.KEYCODE_VOLUME_DOWN)) return false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) incrementVolume(code == KeyEvent.KEYCODE_VOLUME_UP ? volumeDelta : -volumeDelta);
		return true;
	}

	private List<IVideoCastConsumer> consumers() {
		return new ArrayList<IVideoCastConsumer>(mConsumers);
	}
}

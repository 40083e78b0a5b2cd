/*
 * Shows the detail screen for one catalog item, plays it inline in a VideoView, and offers buttons
 * and menu items for favorites, downloads, recordings, full-screen play, preview or background
 * play, a remote TV host and Cast. onCreate builds the layout and a PlaybackManager, then
 * setupActivity finds the item (from the background controller, the preview controller, the
 * catalog or an AsyncTask load) and setupActivityComplete registers listeners and calls startPlay.
 * startPlay resolves the playable path off the main thread into mPath, where an empty string means
 * resolve it again, and startPlayComplete sets the source, seeks and starts. MediaPlayer
 * callbacks, the per-item broadcast receiver, the phone and network listeners and the Cast
 * consumer all drive the shared flags (mIsLoaded, mPath, the resume and error flags) through
 * stopPlay, resumePlay, configureButtons and invalidateOptionsMenu.
 */
package com.cydarel.app.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.utils.Utils;
import com.google.sample.castcompanionlibrary.widgets.MiniController;
import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.ads.AdsUtil;
import com.cydarel.app.data.Catalog;
import com.cydarel.app.data.ContentItem;
import com.cydarel.app.data.ProgramItem;
import com.cydarel.app.ui.controllers.BackgroundPlayController;
import com.cydarel.app.ui.controllers.IPlaybackManagerConsumer;
import com.cydarel.app.ui.controllers.PlaybackController;
import com.cydarel.app.ui.controllers.PlaybackManager;
import com.cydarel.app.ui.controllers.PlayerMediaController;
import com.cydarel.app.ui.controllers.PreviewController;
import com.cydarel.app.ui.remotecontrol.RemoteClientDelegate;
import com.cydarel.app.util.AccountUtil;
import com.cydarel.app.util.ContentTracker;
import com.cydarel.app.util.ExceptionUtil;
import com.cydarel.app.util.PlayerUtils;
import com.cydarel.app.util.ShareUtil;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.common.interfaces.ContentTrackerInterface;
import com.cydarel.lib.common.interfaces.MessageWithTimerInterface;
import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.data.CatalogItemVideoStatusEnum;
import com.cydarel.lib.data.DeviceServiceIds;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.service.interfaces.QueueContentViewedInterface;
import com.cydarel.lib.service.results.ContentCost;
import com.cydarel.lib.service.results.QueueContentViewed;
import com.cydarel.lib.ui.controllers.NetworkConnectionChangeHandler;
import com.cydarel.lib.util.DebugUtil;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.NetworkConnectivityListener;
import com.cydarel.lib.util.NetworkUtil;

/**
 * Detail view for a single item.<br />
 * <br />
 * This view uses a VideoView to play either video or audio depending on the type of media.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ContentItemView extends AppCompatActivity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener,
		DialogInterface.OnClickListener,IPlaybackManagerConsumer {
	/**
	 * Intent extra keys: CALL_FROM_LAUNCHER is read into mCallFromLauncher, which shows the
	 * launch-app menu item; CALL_FROM_SERVICE is read into mCallFromPlayer; CALL_FROM_VIEW is put
	 * on the intent that opens VideoPlayerView.
	 */
	public static final String CALL_FROM_LAUNCHER = "CALL_FROM_LAUNCHER";
	public static final String CALL_FROM_SERVICE = "CALL_FROM_SERVICE";
	public static final String CALL_FROM_VIEW = "CALL_FROM_VIEW";

	/**
	 * Playback state kept for the Cast path; onDisconnected and onPause set it to PAUSED.
	 */
	public enum PlaybackState {
		PLAYING, PAUSED, BUFFERING, IDLE
	}

	/**
	 * Where playback happens; set by updatePlaybackLocation and onDisconnected, and onPause
	 * updates mPlaybackState only while this is LOCAL.
	 */
	public enum PlaybackLocation {
		LOCAL, REMOTE
	}

	/**
	 * User agent string passed to DownloaderActivity.ensureDownloaded in startDownload.
	 */
	private static final String USER_AGENT = "Downloader";
	/**
	 * Request code for the full-screen VideoPlayerView; onActivityResult clears mStartedFullScreen
	 * and mPath when it returns.
	 */
	private static final int VIDEO_VIEW_RESULT = 1;
	/**
	 * Purchase request codes; onActivityResult accepts results for these without doing anything.
	 */
	public static final int CONTENT_PURCHASE_RESULT = 2;
	public static final int CONTENT_RENT_RESULT = 3;
	public static final int CONTENT_ALACARTE_RESULT = 4;

	/**
	 * Menu item ids; onCreateOptionsMenu adds items under them, onPrepareOptionsMenu finds them to
	 * set visibility and onOptionsItemSelected switches on them.
	 */
	private static final int MENU_PLAY = 1;
	private static final int MENU_STOP = 2;
	private static final int MENU_ADD = 3;
	private static final int MENU_REMOVE = 4;
	private static final int MENU_DOWNLOAD_ADD = 5;
	private static final int MENU_DOWNLOAD_DELETE = 6;
	private static final int MENU_DOWNLOAD_STOP = 7;
	private static final int MENU_DOWNLOAD_START = 8;
	private static final int MENU_SHARE = 9;
	private static final int MENU_START_APP = 10;
	private static final int MENU_PLAY_ON_TV = 11;
	private static final int MENU_PLAY_AGAIN = 12;
	private static final int MENU_RECORD = 13;
	private static final int MENU_RECORD_DELETE = 14;
	private static final int MENU_RECORD_STOP = 15;

	/**
	 * Position in milliseconds saved when a call rings or goes off-hook; startPlayPath seeks to it
	 * only when it is greater than zero.
	 */
	private int mResumePos = 0;
	/**
	 * True from the moment a call pauses playback until the call goes idle; onResume and onPause
	 * skip their own resume and stop logic while it is set.
	 */
	private Boolean mResumePlay = false;
	/**
	 * Set when the call ends and playback is restarted, so onResume does not start a second
	 * resume; onPrepared clears it again.
	 */
	private Boolean mResumePlayDone = false;

	protected Activity mActivity = null;
	private ActionBar mActionBar = null;
	/**
	 * Set when playback is handed to the full-screen player and cleared when that activity
	 * returns.
	 */
	private Boolean mStartedFullScreen = false;

	/**
	 * Resolved file path or stream URL of the item; an empty string means startPlay must call
	 * getFilePath again before playing, so every path that clears it forces a fresh lookup.
	 */
	private String mPath = "";
	/**
	 * Step used for Cast volume keys when the "volume-increment" preference comes back as
	 * Float.MIN_VALUE.
	 */
	public static final float DEFAULT_VOLUME_INCREMENT = 0.05f;

	/**
	 * Item shown by this view; it stays null until setupActivity resolves it, possibly later on an
	 * AsyncTask, so code that runs before setupActivityComplete must not rely on it.
	 */
	public BaseItem mSelectedItem = null;
	/**
	 * Passed to startPlay as notcompleted by resumePlay; true skips the completed screen when
	 * playback is prepared without starting.
	 */
	private Boolean mPlaybackOnResume = false;

	private NetworkConnectivityListener mNetworkConnectivityListener = null;
	/**
	 * True once mServiceIntentReceiver has been registered, so onDestroy unregisters it only in
	 * that case.
	 */
	private Boolean mServiceIntentReceiverIntent = false;
	private PlayerMediaController mMediaController = null;

	private LinearLayout mPlayChoices = null;
	private Button mShowInPreview = null;
	private Button mPlayInBackground = null;

	private FrameLayout mVideoViewFrame = null;
	private ProgressBar mVideoLoadingProgress = null;
	private VideoView mVideoView = null;
	/**
	 * True when focus was moved onto the video deliberately; the VideoView focus listener then
	 * leaves it there instead of sending it to the button row.
	 */
	private Boolean mVideoViewFocus = false;

	private AdLayout mAmazonAd = null;
	/**
	 * Created once by startTracking; while it is non-null, later startTracking calls only resume
	 * it.
	 */
	private ContentTrackerInterface mContentTracker = null;
	/**
	 * Created by startTracking; isMessageTimerOn kills it and sets it to null once the item is
	 * paid for or a service is found.
	 */
	private MessageWithTimerInterface mMessageWithTimer = null;

	private ImageView mVideoViewCoverArt = null;
	private ImageView mVideoViewImage = null;
	private TextView mVideoViewTitle = null;
	private TextView mVideoItemStatus = null;
	private WebView mVideoViewDesc = null;
	private Button mButton0 = null;
	private Button mButton1 = null;
	private Button mButton2 = null;
	private Button mButton3 = null;

	private Button mPlayOnChromeStick = null;
	private Button mPlayOnTV = null;

	private Button mStopDownloadButton;
	/**
	 * Width and height in pixels for the item icon, read from Utils.getPictureSize in setupViews.
	 */
	private int mPictureSize = 0;

	private LinearLayout mButtonView = null;
	private LinearLayout mDownloadProgress = null;
	private ProgressBar mProgressBar = null;
	private TextView mProgressText = null;
	private ImageView mProgressDivider = null;
	
	private PreviewController mPreviewController = null;
	private BackgroundPlayController mBackgroundPlayController = null;

	/**
	 * True while the network listener reports the network down; onError then neither tries another
	 * source nor shows its error dialog.
	 */
	private Boolean mErrorOnConnection = false;
	/**
	 * True while a playback error dialog is open; both error dialog listeners clear it, and
	 * onError shows no second dialog while it is set.
	 */
	private Boolean mErrorDialogUp = false;
	/**
	 * Set by the error dialog listeners; playInPreviewOrBack then skips every preview and
	 * background hand-off and only finishes.
	 */
	private Boolean mErrorToPlayback = false;
	private Boolean mCallFromLauncher = false;
	/**
	 * Read from CALL_FROM_SERVICE; it forces the startup flow when the application is not
	 * initialized and makes the viewed-content result only store the position.
	 */
	private Boolean mCallFromPlayer = false;
	/**
	 * Ensures recordViewing runs at most once per view; it starts true when the item was taken
	 * from the background or preview controller.
	 */
	private Boolean mSkipRecordViewing = false;
	/**
	 * Item id from the "CONTENT_ITEM" extra, 0 when absent; it is compared with BaseItem.Id as a
	 * string, so 42 matches an Id of "42".
	 */
	private int mCatalogItemId = 0;
	/**
	 * Class name that picks the loader in setupActivity; defaults to the ContentItem class name
	 * when the extra is missing.
	 */
	private String mCatalogItemType = "";

	private RemoteClientDelegate mRemoteClient = null;
	/**
	 * Set when the remote control chooser opens; onResume does not resume local playback until
	 * onActivityResult clears it.
	 */
	private Boolean mConnectingToHost = false;
	private CydarelApplication mApp = null;

	/**
	 * Set by onPrepared or when the path could not be resolved; it gates menus, the rebuild in
	 * onConfigurationChanged and the resume or stop in onResume and onPause.
	 */
	private Boolean mIsLoaded = false;

	// Chromecast
	private MiniController mMini;
	/**
	 * Cast route button added in onCreateOptionsMenu; its visibility is what isChromecastConnected
	 * and configureChromecastButtons treat as a device being available.
	 */
	private MenuItem mediaRouteMenuItem;
	private VideoCastManager mCastManager;
	private VideoCastConsumerImpl mCastConsumer;
	private PlaybackState mPlaybackState;
	private PlaybackLocation mLocation;
	protected MediaInfo mRemoteMediaInformation;
	/**
	 * Volume step handed to the Cast manager in dispatchKeyEvent.
	 */
	private float mVolumeIncrement;
	
	// Version passed to the downloader
    private static final String CONFIG_VERSION ="1.0";
    
	/**
	 * Builds the Cast callback object; onResume registers it with the manager and onPause removes
	 * it, so these callbacks arrive only while the activity is in the foreground.
	 */
	private void setupCastListener() {
		mCastConsumer = new VideoCastConsumerImpl() {

			@Override
			public void onCastAvailabilityChanged(boolean castPresent) {
				// The route menu item is null until onCreateOptionsMenu has run, so availability
				// changes before then are ignored.
				if (mediaRouteMenuItem != null) 
				{
					mediaRouteMenuItem.setVisible(castPresent);
				}
			}

			// On connect, refreshes the cast buttons and, if the item is playing locally, moves it
			// to the Cast device unless the remote player is already playing or already has this
			// content; if nothing plays locally it only marks the location REMOTE.
			@Override
			public void onApplicationConnected(
					ApplicationMetadata appMetadata, String sessionId,
					boolean wasLaunched) {
				configureChromecastButtons();

                DebugUtil.LogD(this, "onApplicationLaunched() is reached",null);
				
				if (mSelectedItem != null) {
					if (isPlaying())
					{
						// Auto play video on chromecast
						try {
							if (mCastManager != null)
							{
								// Both checks keep a reconnect from loading the same media again
								// while the receiver is already playing.
								if (mCastManager.getPlaybackStatus() != MediaStatus.PLAYER_STATE_PLAYING)
								{
									if (!PlaybackController.isPlayingRemotely(mCastManager,mSelectedItem.getMediaInfoContentId(),true,mSelectedItem))
									{
										loadRemoteMedia(true);
									}
								}
							}
						} catch (Exception e) {
							// Any failure while moving playback to Cast is passed to ExceptionUtil
							// rather than thrown out of the callback.
							ExceptionUtil.handleException(ContentItemView.this, e);
						}
					} else {
						updatePlaybackLocation(PlaybackLocation.REMOTE);
					}
				}
			}

			@Override
			public void onApplicationDisconnected(int errorCode) {
                DebugUtil.LogD(this, "onApplicationDisconnected() is reached with errorCode: " + errorCode,null);
				
				configureChromecastButtons();
				// Moving back to LOCAL also clears the action bar title in updatePlaybackLocation.
				updatePlaybackLocation(PlaybackLocation.LOCAL);
			}

			@Override
			public void onDisconnected() {
                DebugUtil.LogD(this, "onDisconnected() is reached",null);
				// A dropped connection leaves the state PAUSED and LOCAL without touching the
				// local VideoView.
				mPlaybackState = PlaybackState.PAUSED;
				mLocation = PlaybackLocation.LOCAL;
				
				configureChromecastButtons();
			}

			@Override
			public void onRemoteMediaPlayerMetadataUpdated() {
				try {
					// Failures are ignored here, so mRemoteMediaInformation keeps its previous
					// value.
					if (mCastManager != null) mRemoteMediaInformation = mCastManager.getRemoteMediaInformation();
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailed(int resourceId, int statusCode) {
				configureChromecastButtons();
			}

			@Override
			public void onConnectionSuspended(int cause) {
				configureChromecastButtons();
				
				// Only the cast buttons and a toast change on suspension; local playback is left
				// as it is.
				com.cydarel.lib.util.Utils.showToast(ContentItemView.this,R.string.connection_temp_lost);
			}

			@Override
			public void onConnectivityRecovered() {
				configureChromecastButtons();

                com.cydarel.lib.util.Utils.showToast(ContentItemView.this, R.string.connection_recovered);
			}
			
		    @Override
		    public void onCastDeviceDetected(final MediaRouter.RouteInfo info) 
		    {
		        // Runs once per install: the flag is set before the delayed check, so later
		        // detections skip this block.
		        if (!CydarelUserPreferences.isFtuShown(ContentItemView.this)) 
		        {
		        	CydarelUserPreferences.setFtuShown(ContentItemView.this);
                    DebugUtil.LogD(this, "Route is visible: " + info,null);

                    // After 1000 ms the route button is checked again, and showFtu runs only if it
                    // is visible by then.
                    new Handler().postDelayed(new Runnable() 
		            {
		                @Override
		                public void run() {
		                	if ((mediaRouteMenuItem != null) && (mediaRouteMenuItem.isVisible())) {
                                DebugUtil.LogD(this, "Cast Icon is visible: " + info.getName(),null);
		                    	showFtu();
		                    }
		                }
		            }, 1000);
		        }
		    }			

			@Override
			public void onRemoteMediaPlayerStatusUpdated() {
				// Reads the remote player's status; when the remote player is playing this item,
				// local playback is paused and the tracker resumed, then the remote position is
				// copied into the item and recorded.
				MediaStatus status = null;
				
				if (mCastManager != null)
				{
					RemoteMediaPlayer rmp = mCastManager.getRemoteMediaPlayer();
					if (rmp != null) status = rmp.getMediaStatus();
				}
				if (status != null) {
					if (status.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
				
						if (mSelectedItem != null) {
							// Stop playing locally
							if (PlaybackController.isPlayingRemotely(mCastManager,mSelectedItem.getMediaInfoContentId(),true,mSelectedItem))
							{
								pausePlay();
							}

							if (mContentTracker != null) mContentTracker.resume();
						}
					}

					if (mSelectedItem != null)
					{
						try {
							// The remote position is a long in milliseconds and is cast to int; on
							// a network or connection exception the previous CurrentPosition is
							// kept.
							if (mCastManager != null) mSelectedItem.CurrentPosition = (int) mCastManager.getCurrentMediaPosition();
						} catch (TransientNetworkDisconnectionException e) {
						} catch (NoConnectionException e) {
						}
						// Recorded even when the position fetch failed, in which case the old
						// value is stored again.
						mSelectedItem.recordViewingPosition(getApplicationContext(),mSelectedItem.CurrentPosition);
					}
					// Refreshes the menu so the local play and stop items reflect remote playback.
					invalidateOptionsMenu();
				}
			}
			
		};
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		mApp = CydarelApplication.getInstance();

		// requestWindowFeature has to come before setContentView in initUI or the platform throws.
		if (DeviceUtil.fullDisplayMode()) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			setTheme(R.style.CustomThemeNotFull_Blue);
			if (DeviceUtil.fullDisplayMode()) {
			}
		}
		super.onCreate(icicle);
		
		//Chromecast
	    mCastManager  = mApp.getCastManager(this);
	    // -- Start Chromecast Stuff
		if (mCastManager != null) 
		{
			// Float.MIN_VALUE is the value treated as a missing preference, so the default step of
			// 0.05 is used then.
			mVolumeIncrement = Utils.getFloatFromPreference(this,"volume-increment");
			if (mVolumeIncrement == Float.MIN_VALUE) 
			{
				mVolumeIncrement = DEFAULT_VOLUME_INCREMENT;
			}
			
			try {
				// Replaced by the library singleton; on CastException the manager from the
				// application is kept.
				mCastManager = VideoCastManager.getInstance();
			} catch (CastException e) {
			}
		}
		
        // The consumer exists only when a manager does; with no manager mCastConsumer stays null
        // and the Cast code in onResume and onPause is skipped.
        if (mCastManager != null) {
            setupCastListener();
        }
		// -- End Chromecast Stuff
		
		mRemoteClient = new RemoteClientDelegate(this);
		// The remote control delegate sees the same saved state as the activity.
		mRemoteClient.onCreate(icicle);

		mActivity = this;
		
		// Registered here and released in onDestroy via unregisterPhoneListener.
		registerPhoneListener();
		
		// Without extras the defaults stay: id 0, type "", and neither launcher nor service flag.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mCallFromLauncher = extras.getBoolean(CALL_FROM_LAUNCHER, false);
			mCallFromPlayer = extras.getBoolean(CALL_FROM_SERVICE, false);
			mCatalogItemId = extras.getInt("CONTENT_ITEM", 0);
			mCatalogItemType = extras.getString("CONTENT_ITEM_TYPE");
			if (mCatalogItemType == null) {
				mCatalogItemType = ContentItem.class.getName();
			}
		}
		
        CydarelApplication app = CydarelApplication.getInstance();
        
        //If the app was not initialized, go through startup
        if (mCallFromPlayer && !app.IsInitialized) {
            // Hands the id to the startup flow and closes this view; the return keeps the rest of
            // onCreate from running on an uninitialized application.
            app.launchStartup(this,mCatalogItemId);
    	    finish();
    	    return;
        }
        
		// initUI runs before PlaybackManager and setupActivity because both use the views it looks
		// up.
		initUI();
		
	    // The activity is passed for all three arguments; play, pause, seek and stop requests come
	    // back through the IPlaybackManagerConsumer methods below.
	    mPlaybackManager = new PlaybackManager(this, this,this);

	    setupActivity();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only after loading: the path is cleared, stopPlay with resume true stores Playing or
		// Paused on the item, the layout is rebuilt and rebound, and resumePlay starts again with
		// start true only when isPlayingState holds.
		super.onConfigurationChanged(newConfig);
		// if we got here after initialization, rebuild
		// the layout
		if (mIsLoaded) {
			mPath = "";
			stopPlay(true,false,false);
			initUI();
			setupViews();
			resumePlay(false);
		}
	}

	/**
	 * Resolves the item in this order: the background controller's item with the same id, the
	 * preview controller's item, the catalog's current item, then an AsyncTask load chosen by
	 * type; with no id it uses the catalog's current item.
	 */
	private void setupActivity() {
	    setupMiniController();
			
		mPreviewController = PreviewController.getInstance();
		final Catalog c = Catalog.getInstance();
		mBackgroundPlayController = BackgroundPlayController.getInstance();
		// Binds the background play service before its current item and position are read.
		mBackgroundPlayController.bindService();
		
		BaseItem currentBackground = mBackgroundPlayController.getCurrentItem();
		// Ids are compared as strings, so a background item with Id "42" is reused only when
		// mCatalogItemId is 42.
		if ((currentBackground != null) && (currentBackground.Id.compareTo(Integer.toString(mCatalogItemId)) == 0)) {
			
			mSelectedItem = currentBackground;
			c.setCurrentItem(mSelectedItem);
			// The item is already being viewed elsewhere, so recordViewing is skipped for it.
			mSkipRecordViewing = true;
			
			int pos = mBackgroundPlayController.getCurrentPosition();
			// Only a positive background position replaces the item's own position, so 0 keeps
			// whatever position the item had.
			if (pos > 0) {
				mSelectedItem.CurrentPosition = pos;
			}
		}

		if (mSelectedItem == null) {
			//Get this from the preview controller
			BaseItem current = mPreviewController.getCurrentItem();

			// if equal so active and we can skip playing monitored on
			// continued play
			if (current != null
					&& current.Id.compareTo(Integer.toString(mCatalogItemId)) == 0) {
				mSelectedItem = current;
				c.setCurrentItem(mSelectedItem);
				mSkipRecordViewing = true;
			} 
		}
		
		// Stays true when the item was found synchronously; the async branches set it false and
		// call setupActivityComplete from onPostExecute instead.
		Boolean complete = true;
		if (mSelectedItem == null) {
			// A positive id that matches the catalog's current item needs no load.
			if (mCatalogItemId > 0) {
				BaseItem current = c.getCurrentItem();
				if (current != null && current.Id.compareTo(Integer.toString(mCatalogItemId)) == 0) {
					mSelectedItem = current;
				} else if (mCatalogItemType.indexOf(ContentItem.class.getName()) >= 0) {
					complete = false;
					//Load the item in the background
			        final ContentItemView view = this;
			        // doInBackground writes mSelectedItem from a worker thread; onPostExecute runs
			        // on the main thread and falls back to the catalog's current item when the
			        // load returned null.
			        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			        	@Override
			        	protected Void doInBackground(final Void... args) {
			        		mSelectedItem = ContentItem.getContentItem(mCatalogItemId, view);
			        		return null;
			        	}
			        	
			        	@SuppressWarnings("synthetic-access")
			        	@Override
			    		protected void onPostExecute(final Void result) {
			        		if (mSelectedItem != null) {    	
			        			c.setCurrentItem(mSelectedItem);
			        		} else {
			        			mSelectedItem = c.getCurrentItem();
			        		}
			        		// Setup continues here only after the load finished, whatever its
			        		// result.
			        		setupActivityComplete();
			    	    }
			    	 };
			    	 task.execute((Void[]) null);			        		
			    	 
				} else if (mCatalogItemType.indexOf(ProgramItem.class.getName()) >= 0) {
					// Same flow as the ContentItem branch, loading a ProgramItem. A type naming
					// neither class leaves complete true and mSelectedItem null, so
					// setupActivityComplete skips the item-specific setup and canStartPlay returns
					// false.
					complete = false;
					//Load the item in the background
			        final ContentItemView view = this;
			        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			        	@Override
			        	protected Void doInBackground(final Void... args) {
			        		mSelectedItem = ProgramItem.getProgramItem(mCatalogItemId, view);
			        		return null;
			        	}
			        	
			        	@SuppressWarnings("synthetic-access")
			        	@Override
			    		protected void onPostExecute(final Void result) {
			        		if (mSelectedItem != null) {    	
			        			c.setCurrentItem(mSelectedItem);
			        		} else {
			        			mSelectedItem = c.getCurrentItem();
			        		}
			        		setupActivityComplete();
			    	    }
			    	 };
			    	 task.execute((Void[]) null);	
				}
			} else {
				// An id of 0 means the view shows the catalog's current item.
				mSelectedItem = c.getCurrentItem();
			}
		}		

		if (complete) {
			setupActivityComplete();
		}
	}
	
	/**
	 * Final setup once the item is known: registers the per-item receiver, pauses background play
	 * of this item, starts network listening, then builds the views and starts playback.
	 */
	private void setupActivityComplete() {
		if (mSelectedItem != null) {
			// Integer.parseInt throws on a non-numeric Id, so the item Id must be a decimal
			// integer string.
			mCatalogItemId = Integer.parseInt(mSelectedItem.Id);
			// Passes the item's current play id, parsed as an int, to the background controller's
			// pausePlay.
			mBackgroundPlayController.pausePlay(Integer.parseInt(mSelectedItem.getCurrentPlayId()));
			
			final IntentFilter filter2 = new IntentFilter();
			// The action is "CONTENT_UPDATE" plus the item Id, the same scheme
			// sendParentUpdateRemove uses with the parent's Id.
			filter2.addAction("CONTENT_UPDATE" + mSelectedItem.Id);
			registerReceiver(mServiceIntentReceiver, filter2);
			mServiceIntentReceiverIntent = true;
			CydarelApplication app = CydarelApplication.getInstance();
			app.trackEvent("Media", "Play Details", mSelectedItem.Name, 0);
		}

		// Network listening is optional; without it mNetworkConnectivityListener stays null and
		// onDestroy skips stopping it.
		if (NetworkUtil.ListenToNetworkConnection()) {
			mNetworkConnectivityListener = new NetworkConnectivityListener();
			mNetworkConnectivityListener.startListening(this);
			// Messages arrive with what 0, the only value mNetworkConnectionChangeHandler accepts
			// without throwing.
			mNetworkConnectivityListener.registerHandler(mNetworkConnectionChangeHandler,0);
		}

		resetVideoStatus();
		
		setupViews();
		
		// Starts playback with start true and notcompleted false.
		startPlay(true,false);
	}

	@TargetApi(14)
	private void setupViews() {
		mPictureSize = com.cydarel.lib.util.Utils.getPictureSize(this);
		
		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display.getOrientation();

			BaseItem thisItem = mSelectedItem;

			// The controller is created once and reused across layout rebuilds.
			if (mMediaController == null) {
				mMediaController = new PlayerMediaController(null,
						this, mVideoView,false,mVideoViewControlsHandler);
			}
			mVideoView.setMediaController(mMediaController);
			
			mVideoView.setKeepScreenOn(true);
			mVideoView.setWillNotCacheDrawing(false);
			// The activity receives error, completion and prepared callbacks from the VideoView.
			mVideoView.setOnErrorListener(this);
			mVideoView.setOnCompletionListener(this);
			mVideoView.setOnPreparedListener(this);			

			if (thisItem != null) {
				// Paid items cannot be sent to background play, so that button is hidden.
				if (thisItem.isPaid()) {
					mPlayInBackground.setVisibility(View.GONE);
				}
				
				if (mActionBar != null) {
					mActionBar.setTitle(thisItem.Name);
				}
				mVideoViewTitle.setText(thisItem.Name);
				String desc = thisItem.Description;
				// The description is shown as HTML in the WebView unless it is empty or the item
				// is viewed in an embedded web view.
				if (desc != null && desc.length() > 0 && !thisItem.viewInWebViewEmbed()) {
					mVideoViewDesc.loadDataWithBaseURL(null, thisItem.getDescription(), "text/html", "utf-8", null);
				} else {
					mVideoViewDesc.setVisibility(View.GONE);
				}

				// Requests the icon at size 40 and hands over mUpdateHandler and mUpdateResults;
				// mUpdateResults re-reads the icon and shows or hides mVideoViewImage.
				Bitmap b = thisItem.getIcon(this, mUpdateHandler,mUpdateResults,40);

				if (b != null) {
					mVideoViewImage.setImageBitmap(b);
					mVideoViewImage.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams p = mVideoViewImage.getLayoutParams();
					// The icon is made square at mPictureSize pixels.
					p.width = mPictureSize;
					p.height = mPictureSize;
					mVideoViewImage.setLayoutParams(p);
				} else {
					mVideoViewImage.setVisibility(View.GONE);
				}

				AdsUtil.configureAds(this, null, thisItem.Name);
			}
			// Passing true updates play-choice visibility without invalidating the menu.
			isMessageTimerOn(true);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setupActionBar(ActionBar actionBar) {
		if (android.os.Build.VERSION.SDK_INT >= 11 && mActionBar != null && android.os.Build.VERSION.SDK_INT >= 14) {
		}
		if (mActionBar != null) {
			mActionBar.setHomeAsUpIndicator(R.drawable.ic_logo);
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	private void initUI() {
		// Inflates the layout and looks up every view; it runs again after a configuration change,
		// so all view fields then point at the new layout.
		setContentView(R.layout.content_view);
		
		//Chromecast
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_toolbar);
        // The toolbar is optional; without it the default support action bar is used.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mAmazonAd = (AdLayout) findViewById(R.id.ad_view_amazon);

		// The action bar is only configured on API 11 and above.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			mActionBar = getSupportActionBar();
			setupActionBar(mActionBar);
		}

		mShowInPreview = (Button) findViewById(R.id.show_in_preview);
		// Both buttons hand playback to the preview or background controller, and
		// playInPreviewOrBack always finishes this activity.
		mShowInPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playInPreviewOrBack(true,false);
			}
		});
		mPlayInBackground = (Button) findViewById(R.id.play_in_background);
		mPlayInBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playInPreviewOrBack(false,true);
			}
		});

		mButtonView = ((LinearLayout) findViewById(R.id.button_view));
		mPlayChoices = (LinearLayout) findViewById(R.id.play_choices);
		mVideoView = (VideoView) findViewById(R.id.video_item_view);
		// In non-touch mode, focus landing on the video is pushed to the button row unless
		// mVideoViewFocus marks the move as deliberate.
		mVideoView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View viewChange, boolean hasFocus) {
				if (mVideoView.getId() == viewChange.getId()) {
					if (hasFocus) {
						if ((mButtonView != null) && (!DeviceUtil.isTouchMode(viewChange)) && (!mVideoViewFocus)) {
							mButtonView.requestFocus();
						}
					}
				}
			}
		});
		// After a rebuild the existing tracker is pointed at the new VideoView.
		if (mContentTracker != null)
			mContentTracker.setVideoView(mVideoView);

		mVideoViewFrame = (FrameLayout) findViewById(R.id.video_item_view_frame);
		mVideoLoadingProgress = (ProgressBar) findViewById(R.id.loadingVideoProgress);
		mVideoViewCoverArt = (ImageView) findViewById(R.id.video_item_view_image);
		
		mVideoViewImage = (ImageView) findViewById(R.id.video_item_image);
		// Hidden until setupViews has an icon to show.
		mVideoViewImage.setVisibility(View.GONE);

		mVideoViewTitle = (TextView) findViewById(R.id.video_item_title);
		mVideoViewDesc = (WebView) findViewById(R.id.video_item_desc);
		
		mVideoItemStatus = (TextView) findViewById(R.id.video_item_status);
		
		mButton0 = (Button) findViewById(R.id.button_item_0);
		mButton1 = (Button) findViewById(R.id.button_item_1);
		mButton2 = (Button) findViewById(R.id.button_item_2);
		mButton3 = (Button) findViewById(R.id.button_item_3);
		mPlayOnChromeStick = (Button) findViewById(R.id.button_play_chromestick);
		if (mPlayOnChromeStick != null)
		{
			// Both remote buttons start hidden; configureChromecastButtons and configureButtons
			// decide their visibility later.
			mPlayOnChromeStick.setVisibility(View.GONE);
		}
		mPlayOnTV = (Button) findViewById(R.id.button_play_tv);
		if (mPlayOnTV != null)
		{
			mPlayOnTV.setVisibility(View.GONE);
		}
		mStopDownloadButton = (Button) findViewById(R.id.button_stop_download);

		mButtonView = ((LinearLayout) findViewById(R.id.button_view));
		mDownloadProgress = ((LinearLayout) findViewById(R.id.loading_indicator));
		mProgressDivider = ((ImageView) findViewById(R.id.loading_divider));
		mProgressBar = ((ProgressBar) findViewById(R.id.status_progress));
		mProgressText = ((TextView) findViewById(R.id.time_remaining));
	}

	private Boolean isChromecastConnected()
	{
		// Returns true when a manager exists and the route menu item is visible; it does not query
		// the Cast session itself.
		Boolean connected = false;
		
		if (mCastManager == null)
		{
			connected = false;
		} else
		{
			if ((mediaRouteMenuItem != null) && (mediaRouteMenuItem.isVisible())) {
				connected = true;
			}
		}
		
		return connected;
	}
	
	private void configureChromecastButtons()
	{
		if (mCastManager == null)
		{
			mPlayOnChromeStick.setVisibility(View.GONE);
		} else
		{
			Boolean showCastButton = false;
			
			if ((mediaRouteMenuItem != null) && (mediaRouteMenuItem.isVisible())) {
				if (mCastManager.isConnected())
				{
					// Passing true keeps this check from invalidating the menu; it may still kill
					// the timer and change play-choice visibility.
					if (!isMessageTimerOn(true)) {
						// Show cast button
						if (mSelectedItem != null && !PlaybackController.isPlayingRemotely(mCastManager,mSelectedItem.getMediaInfoContentId(),true,mSelectedItem)) {
							showCastButton = true;
								
							Drawable imgConnectChromecast = getResources().getDrawable(R.drawable.mr_ic_media_route_mono_dark);
							// setCompoundDrawables uses the drawable's bounds as given, so each
							// icon is sized to 30 by 30 pixels first.
							imgConnectChromecast.setBounds(0, 0, 30, 30);
							mPlayOnChromeStick.setCompoundDrawables(imgConnectChromecast, null, null, null);			
							mPlayOnChromeStick.setText(R.string.media_route_menu_title);
							mPlayOnChromeStick.setOnClickListener(mPlayOnChromeCastListener);
						}
					}
				} else
				{
					// Show connect button to open cast dialog
					showCastButton = true;
					
					Drawable imgConnectChromecast = getResources().getDrawable(R.drawable.mr_ic_media_route_mono_dark);
					imgConnectChromecast.setBounds(0, 0, 30, 30);
					mPlayOnChromeStick.setCompoundDrawables(imgConnectChromecast, null, null, null);			
					mPlayOnChromeStick.setText(R.string.connect_route_menu_title);
					// The connect button opens the route chooser through mOpenChromeCastListener.
					mPlayOnChromeStick.setOnClickListener(mOpenChromeCastListener);
				}
			}   
			if (showCastButton)
			{
				mPlayOnChromeStick.setVisibility(View.VISIBLE);
			} else
			{
				mPlayOnChromeStick.setVisibility(View.GONE);
			}
		}
	}
	
	private void configureButtons() {
		// Rebuilds the button row from the item's state: while the item plays remotely the local
		// play buttons are hidden and the TV remote is disabled; otherwise play again and full
		// screen are set up, then favorites and one action for downloads or recordings.
		if (mSelectedItem != null) {
			Boolean enableRemote = true;

			configureChromecastButtons();
			Boolean playOnChromestick = PlaybackController.isPlayingRemotely(mCastManager,mSelectedItem.getMediaInfoContentId(),true,mSelectedItem);
			if (playOnChromestick) {
				enableRemote = false;
				mButton0.setVisibility(View.GONE);
				mButton1.setVisibility(View.GONE);
				mPlayInBackground.setVisibility(View.GONE);
				mShowInPreview.setVisibility(View.GONE);
			} else {
				mButton0.setText(R.string.play_again);
				mButton0.setOnClickListener(mPlayAgainListener);
				// Play again is shown here only for pay-per-view items with an expiry or end date;
				// showVideoCompleted and playAgain set it in the other cases.
				if ((mSelectedItem != null)	&& (mSelectedItem.PayPerViewExpired != null || mSelectedItem.PayPerViewDateEnd != null)) {
					mButton0.setVisibility(View.VISIBLE);
					mButton0.requestFocus();
				}
				Drawable imgPlay = getResources().getDrawable(R.drawable.ic_media_play);
				imgPlay.setBounds(0, 0, 30, 30);
				mButton0.setCompoundDrawables(imgPlay, null, null, null);

				mButton1.setText(R.string.button_play_full);
				mButton1.setVisibility(View.VISIBLE);
				mButton1.setOnClickListener(mPlayClickListener);
				// mButton1 requests focus after mButton0, so focus ends on the full-screen button.
				mButton1.requestFocus();
				Drawable imgFlip = getResources().getDrawable(R.drawable.ic_media_fullscreen);
				imgFlip.setBounds(0, 0, 30, 30);
				mButton1.setCompoundDrawables(imgFlip, null, null, null);
			}
			Drawable imgPlus = getResources().getDrawable(R.drawable.ic_input_add);
			imgPlus.setBounds(0, 0, 30, 30);

			Drawable imgMinus = getResources().getDrawable(R.drawable.ic_delete);
			imgMinus.setBounds(0, 0, 30, 30);

			Drawable imgDownloadPlus = getResources().getDrawable(R.drawable.ic_menu_download);
			imgDownloadPlus.setBounds(0, 0, 30, 30);

			Drawable imgDownloadMinus = getResources().getDrawable(R.drawable.ic_menu_delete);
			imgDownloadMinus.setBounds(0, 0, 30, 30);
			// Radio and live TV only get favorite labels; mButton3 and the download branches are
			// left untouched for them.
			if (!mSelectedItem.isRadio() && !mSelectedItem.isLiveTV()) {
				// We hide or show buttons
				if (mSelectedItem.isFavorite()) {
					mButton2.setCompoundDrawables(imgMinus, null, null, null);
					mButton2.setText(R.string.button_remove_queue);
					mButton2.setOnClickListener(mRemoveFavClickListener);
				} else {
					mButton2.setCompoundDrawables(imgPlus, null, null, null);
					mButton2.setText(R.string.button_add_queue);
					mButton2.setOnClickListener(mAddToFavClickListener);
				}
				mButton2.setVisibility(View.VISIBLE);

				// Now deal with options
				if (mSelectedItem.canDownload()) {
					// 0: not downloaded
					if (mSelectedItem.DownloadStatus != 0) {
						// Remove
						String downloadText = String.format(getString(R.string.button_delete_downloads),	mSelectedItem.getDownloadTitle(this));
						// A non-zero DownloadStatus offers deletion, with the download title
						// formatted into the label, and shows the item's status message.
						mButton3.setCompoundDrawables(imgDownloadMinus,null, null, null);
						mButton3.setText(downloadText);
						mButton3.setOnClickListener(mDeleteDownloadClickListener);

						mVideoItemStatus.setText(mSelectedItem.StatusMessage);
					} else {
						// Add
						mButton3.setCompoundDrawables(imgDownloadPlus, null,null, null);
						// Status 0 means not downloaded, so the button adds a download.
						mButton3.setText(R.string.button_add_download);
						mButton3.setOnClickListener(mAddToDownloadClickListener);
					}
					mButton3.setVisibility(View.VISIBLE);
				} else if (mSelectedItem.canRecord()) {
					// Record
					Drawable img = getResources().getDrawable(R.drawable.recording_start);
					// The record, delete and stop branches below set the label and listener but
					// leave mButton3's visibility as it was.
					img.setBounds(0, 0, 30, 30);
					mButton3.setCompoundDrawables(img, null, null, null);
					mButton3.setText(R.string.menu_add_record);
					mButton3.setOnClickListener(mRecordClickListener);
				} else if (mSelectedItem.canDelete()) {
					// Delete
					Drawable img = getResources().getDrawable(R.drawable.recording_delete);
					img.setBounds(0, 0, 30, 30);
					mButton3.setCompoundDrawables(img, null, null, null);
					mButton3.setText(R.string.menu_delete);
					mButton3.setOnClickListener(mDeleteRecordClickListener);
				} else if (mSelectedItem.canStop()) {
					// Stop recording
					Drawable img = getResources().getDrawable(R.drawable.recording_stop);
					img.setBounds(0, 0, 30, 30);
					mButton3.setCompoundDrawables(img, null, null, null);
					mButton3.setText(R.string.menu_record_stop);
					mButton3.setOnClickListener(mStopRecordClickListener);
				} else {
					mButton3.setVisibility(View.GONE);
				}
			} else {
				// We hide or show buttons
				if (mSelectedItem.isFavorite()) {
					mButton2.setCompoundDrawables(imgMinus, null, null, null);
					mButton2.setText(R.string.button_remove_favorite);
					mButton2.setOnClickListener(mRemoveFavClickListener);
				} else {
					mButton2.setCompoundDrawables(imgPlus, null, null, null);
					mButton2.setText(R.string.button_add_favorite);
					mButton2.setOnClickListener(mAddToFavClickListener);
				}
				mButton2.setVisibility(View.VISIBLE);
			}

			// The TV button needs remote control enabled and no Cast playback; it stays hidden
			// when this device is itself the remote host.
			if (mApp.enableRemoteControl(mButton1) && enableRemote) {	
				Drawable imgPlayRemote = getResources().getDrawable(R.drawable.ic_menu_directions);
				imgPlayRemote.setBounds(0, 0, 30, 30);
				mPlayOnTV.setCompoundDrawables(imgPlayRemote, null, null, null);			
				mPlayOnTV.setOnClickListener(mPlayOnTvListener);
				
				if (mApp.isRemoteHost()) {
					mPlayOnTV.setVisibility(View.GONE);
				} else {
					mPlayOnTV.setVisibility(View.VISIBLE);
				}
			
				// We hide the stop button unless a download is running
				if (mSelectedItem.canDownload()) {
					// The stop-download button appears only for status 1, a download in progress.
					if (mSelectedItem.DownloadStatus == 1) {
						mStopDownloadButton.setVisibility(View.VISIBLE);
						mStopDownloadButton.setOnClickListener(mStopDownloadListener);
					} else {
						mStopDownloadButton.setVisibility(View.GONE);
					}
				} else {
					mStopDownloadButton.setVisibility(View.GONE);
				}
			} else {
				mPlayOnTV.setVisibility(View.GONE);
			}
		}
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		// On devices where DeviceUtil.isHisense() holds, no items are added at all.
		if (DeviceUtil.isHisense()) {
			return true;
		}
		
	    if (mCastManager != null) {
	        getMenuInflater().inflate(R.menu.chromecast_main, menu);
	        // The route button is added from a menu resource and kept so its visibility can be
	        // read later.
	        mediaRouteMenuItem = mCastManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
	    }
	    
		Boolean playOnChromestick = false;
		if (mSelectedItem != null) {
			// Counts as Cast playback when this item plays remotely or the route button is
			// visible.
			playOnChromestick = PlaybackController.isPlayingRemotely(mCastManager,mSelectedItem.getMediaInfoContentId(),true,mSelectedItem) || isChromecastConnected();
		}
		
		if (mApp.enableRemoteControl(mButton1)) {
			mRemoteClient.onCreateOptionsMenu(menu);
		}
		MenuItem item;

		item = menu.add(Menu.NONE, MENU_PLAY_AGAIN, Menu.NONE, R.string.play_again);
		item.setIcon(R.drawable.ic_media_play);
		item.setVisible(false);
		// Play, stop, play again, share, launch and play-on-TV pass true to
		// showActionAlwaysCompat; the favorite, download and recording items pass
		// Constants.AllButtons.
		com.cydarel.lib.util.Utils.showActionAlwaysCompat(item, true);

		item = menu.add(Menu.NONE, MENU_PLAY, Menu.NONE, R.string.menu_play_full);
		item.setIcon(R.drawable.ic_media_fullscreen);
		item.setVisible(false);
		com.cydarel.lib.util.Utils.showActionAlwaysCompat(item, true);

		MenuItem itemStop = menu.add(Menu.NONE, MENU_STOP, Menu.NONE,R.string.menu_stop);
		itemStop.setIcon(R.drawable.pause_button);
		itemStop.setVisible(false);
		com.cydarel.lib.util.Utils.showActionAlwaysCompat(itemStop, true);

        if ((mSelectedItem != null) && (mSelectedItem.isRadio() || mSelectedItem.isLiveTV())) {			
			item = menu.add(Menu.NONE, MENU_REMOVE, Menu.NONE,R.string.menu_remove_favorite);
			item.setIcon(R.drawable.ic_delete);
			item.setVisible(false);
			com.cydarel.lib.util.Utils.showActionAlwaysCompat(item,Constants.AllButtons);

			item = menu.add(Menu.NONE, MENU_ADD, Menu.NONE, R.string.menu_add_favorite);
			item.setIcon(R.drawable.ic_input_add);
			item.setVisible(false);
			com.cydarel.lib.util.Utils.showActionAlwaysCompat(item,Constants.AllButtons);
		} else {

			MenuItem menuItem = menu.add(Menu.NONE, MENU_REMOVE, Menu.NONE,R.string.menu_remove_queue);
			menuItem.setIcon(R.drawable.ic_delete);
			menuItem.setVisible(false);
			com.cydarel.lib.util.Utils.showActionAlwaysCompat(menuItem, Constants.AllButtons);

			menuItem = menu.add(Menu.NONE, MENU_ADD, Menu.NONE, R.string.menu_add_queue);
			menuItem.setIcon(R.drawable.ic_input_add);
			menuItem.setVisible(false);
			com.cydarel.lib.util.Utils.showActionAlwaysCompat(menuItem, Constants.AllButtons);

			menuItem = menu.add(Menu.NONE, MENU_DOWNLOAD_DELETE, Menu.NONE,	R.string.menu_delete_downloads_simple);
			menuItem.setIcon(R.drawable.ic_menu_delete);
			menuItem.setVisible(false);
			com.cydarel.lib.util.Utils.showActionAlwaysCompat(menuItem, Constants.AllButtons);

			menuItem = menu.add(Menu.NONE, MENU_DOWNLOAD_ADD, Menu.NONE,R.string.menu_add_download);
			menuItem.setIcon(R.drawable.ic_menu_download);
			menuItem.setVisible(false);
			com.cydarel.lib.util.Utils.showActionAlwaysCompat(menuItem, Constants.AllButtons);

			menuItem = menu.add(Menu.NONE, MENU_DOWNLOAD_START, Menu.NONE,	R.string.menu_download_start);
			menuItem.setIcon(R.drawable.download_all);					
			menuItem.setVisible(false);
			com.cydarel.lib.util.Utils.showActionAlwaysCompat(menuItem, Constants.AllButtons);

			menuItem = menu.add(Menu.NONE, MENU_DOWNLOAD_STOP, Menu.NONE,R.string.menu_download_stop);
			menuItem.setIcon(R.drawable.stop_button);					
			menuItem.setVisible(false);
			com.cydarel.lib.util.Utils.showActionAlwaysCompat(menuItem, Constants.AllButtons);
		}


		if (mSelectedItem != null) {
			if (mSelectedItem.canRecord()) {
				item = menu.add(Menu.NONE, MENU_RECORD, Menu.NONE,R.string.menu_add_record);
				item.setIcon(R.drawable.recording_start);
				item.setVisible(false);
				com.cydarel.lib.util.Utils.showActionAlwaysCompat(item,Constants.AllButtons);
			}
			if (mSelectedItem.canDelete()) {
				item = menu.add(Menu.NONE, MENU_RECORD_DELETE, Menu.NONE,R.string.menu_delete);
				item.setIcon(R.drawable.recording_delete);
				item.setVisible(false);
				com.cydarel.lib.util.Utils.showActionAlwaysCompat(item,Constants.AllButtons);
			}
			if (mSelectedItem.canStop()) {
				item = menu.add(Menu.NONE, MENU_RECORD_STOP, Menu.NONE,R.string.menu_record_stop);
				item.setIcon(R.drawable.recording_stop);
				item.setVisible(false);
				com.cydarel.lib.util.Utils.showActionAlwaysCompat(item,	Constants.AllButtons);
			}
		}
        if (mSelectedItem != null && mSelectedItem.isShareableContent() && !DeviceUtil.isAmazonFireTV()) {
			item = menu.add(Menu.NONE, MENU_SHARE, Menu.NONE,	R.string.share_title);
			item.setIcon(R.drawable.ic_menu_share);
			item.setVisible(true);
			com.cydarel.lib.util.Utils.showActionAlwaysCompat(item, true);
		}

		item = menu.add(Menu.NONE, MENU_START_APP, Menu.NONE,R.string.launch_app);
		item.setIcon(R.drawable.ic_logo);
		item.setVisible(false);
		com.cydarel.lib.util.Utils.showActionAlwaysCompat(item, true);

		// Play-on-TV is only added while no Cast playback is detected.
		if (mApp.enableRemoteControl(mButton1) && !playOnChromestick) {
			item = menu.add(Menu.NONE, MENU_PLAY_ON_TV, Menu.NONE, R.string.remote_control_play);
			item.setIcon(R.drawable.ic_menu_directions);
			item.setVisible(true);
			com.cydarel.lib.util.Utils.showActionAlwaysCompat(item, true);
		}

		return true;
	}

	@Override
	public void invalidateOptionsMenu() {
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				super.invalidateOptionsMenu();
			} catch (Exception e) {
                DebugUtil.LogE(this, "invalidateOptionsMenu", e);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		if (mIsLoaded) {
			super.onOptionsItemSelected(item);
			
			if (mApp.enableRemoteControl(mButton1)) {
				mRemoteClient.onOptionsItemSelected(item);
			}
			
			switch (item.getItemId()) {
			case MENU_PLAY:				
				startPlayFullScreen();
				handled = true;
				break;
				
			case MENU_STOP:
				// A full stop: resume false hides the video and closePreview turns the catalog
				// preview off.
				stopPlay(false, true, false);
				invalidateOptionsMenu();
				handled = true;
				break;

			case MENU_ADD:
				addToFavorites();
				invalidateOptionsMenu();
				handled = true;
				break;

			case MENU_REMOVE:
				removeFromFavorites();
				invalidateOptionsMenu();
				handled = true;
				break;

			case MENU_DOWNLOAD_ADD:
				addToDownloads();
				invalidateOptionsMenu();
				handled = true;
				break;

			case MENU_DOWNLOAD_DELETE:
				deleteFromDownloads();
				invalidateOptionsMenu();
				handled = true;
				break;

			case MENU_DOWNLOAD_STOP:
				stopDownloadService();
				invalidateOptionsMenu();
				handled = true;
				break;

			case MENU_DOWNLOAD_START:
				startDownloadService();
				invalidateOptionsMenu();
				handled = true;
				break;

            case MENU_SHARE:
                if(mSelectedItem != null) {
                    ShareUtil.share(this, mSelectedItem);
                }
                handled = true;
                break;

			case MENU_START_APP:
				startApp();
				invalidateOptionsMenu();
				handled = true;
				break;

			case MENU_PLAY_ON_TV:
				playOnTV();
				handled = true;
				break;

			case MENU_PLAY_AGAIN:
				playAgain();
				handled = true;
				break;

			case MENU_RECORD:
				record();
				invalidateOptionsMenu();
				handled = true;
				break;

			case MENU_RECORD_DELETE:
				deleteRecord();
				invalidateOptionsMenu();
				handled = true;
				break;

			case MENU_RECORD_STOP:
				stopRecord();
				invalidateOptionsMenu();
				handled = true;
				break;

			// The home button closes this view.
			case android.R.id.home:
				finish();
				handled = true;
				break;
			}
		}
		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

        if (!mIsLoaded) {
			return false;
		}
		
		super.onPrepareOptionsMenu(menu);
		
		Boolean playOnChromestick = false;
		if (mSelectedItem != null) {
			playOnChromestick = PlaybackController.isPlayingRemotely(mCastManager,mSelectedItem.getMediaInfoContentId(),true,mSelectedItem) || isChromecastConnected();
		}
		
		// The remote control delegate adjusts its items only while nothing plays on Cast.
		if (!playOnChromestick) {
			mRemoteClient.onPrepareOptionsMenu(menu);
		}

		MenuItem itemPlayAgain = menu.findItem(MENU_PLAY_AGAIN);
		
		if ((itemPlayAgain != null) && (!playOnChromestick)) {
			// Play again is visible once the media controller marks playback completed.
			if (mMediaController.IsCompleted) {
				itemPlayAgain.setVisible(true);
			} else {
				itemPlayAgain.setVisible(false);
			}
		}		
		
		MenuItem itemPlay = menu.findItem(MENU_PLAY);
		if (itemPlay != null) {
			itemPlay.setVisible(false);
		}

		MenuItem itemStop = menu.findItem(MENU_STOP);
		if (itemStop != null) {
			itemStop.setVisible(false);
		}

		MenuItem itemRemove = menu.findItem(MENU_REMOVE);
		if (itemRemove != null) {
			itemRemove.setVisible(false);
		}

		MenuItem itemAdd = menu.findItem(MENU_ADD);
		if (itemAdd != null) {
			itemAdd.setVisible(false);
		}

		MenuItem item = menu.findItem(MENU_RECORD);
		if (item != null) {
			item.setVisible(false);
		}

		item = menu.findItem(MENU_RECORD_DELETE);
		if (item != null) {
			item.setVisible(false);
		}
		item = menu.findItem(MENU_RECORD_STOP);
		if (item != null) {
			item.setVisible(false);
		}

		MenuItem itemDownloadDelete = menu.findItem(MENU_DOWNLOAD_DELETE);
		if (itemDownloadDelete != null) {
			itemDownloadDelete.setVisible(false);
		}

		MenuItem itemDownloadStop = menu.findItem(MENU_DOWNLOAD_STOP);
		if (itemDownloadStop != null) {
			itemDownloadStop.setVisible(false);
		}

		MenuItem itemDownloadStart = menu.findItem(MENU_DOWNLOAD_START);
		if (itemDownloadStart != null) {
			itemDownloadStart.setVisible(false);
		}

		MenuItem itemDownloadAdd = menu.findItem(MENU_DOWNLOAD_ADD);
		if (itemDownloadAdd != null) {
			itemDownloadAdd.setVisible(false);
		}

		MenuItem itemStartApp = menu.findItem(MENU_START_APP);
		if (itemStartApp != null) {
			if (mCallFromLauncher) {
				itemStartApp.setVisible(true);
			} else {
				itemStartApp.setVisible(false);
			}
		}

		if (mSelectedItem != null) {
			// A blocking message timer hides play; otherwise, outside Cast, play is always shown
			// and stop only while the video is playing.
			if (isMessageTimerOn(true)) {
				if (itemPlay != null) {
					itemPlay.setVisible(false);
				}
			} else if (!playOnChromestick) {
				if (mVideoView.isPlaying()) {
					if (itemPlay != null) {
						itemPlay.setVisible(true);
					}
					if (itemStop != null) {
						itemStop.setVisible(true);
					}
				} else {
					if (itemPlay != null) {
						itemPlay.setVisible(true);
					}
					if (itemStop != null) {
						itemStop.setVisible(false);
					}
				}
			}
			if (mSelectedItem.isFavorite()) {
				if (itemRemove != null) {
					itemRemove.setVisible(true);
				}
			} else {
				if (itemAdd != null) {
					itemAdd.setVisible(true);
				}
			}
			if (mSelectedItem.canDownload()) {
				// 0: not downloaded, 1: downloading, 2: complete
				if (mSelectedItem.DownloadStatus != 0) {
					// Status 1 (downloading) adds stop, 2 (complete) shows delete only, and any
					// other non-zero value, such as 5 from the receiver, adds start next to
					// delete.
					if (itemDownloadDelete != null) {
						itemDownloadDelete.setVisible(true);
					}
	
					if (mSelectedItem.DownloadStatus == 1) {
						if (itemDownloadStop != null) {
							itemDownloadStop.setVisible(true);
						}
					} else {
						if (mSelectedItem.DownloadStatus != 2) {
							if (itemDownloadStart != null) {
								itemDownloadStart.setVisible(true);
							}
						}
					}
				} else {
					if (itemDownloadAdd != null) {
						itemDownloadAdd.setVisible(true);
					}
				}
			} else {
				if (itemDownloadAdd != null) {
					itemDownloadAdd.setVisible(false);
				}
			}
		}
		
		// Keeps the button row in step with the menu.
		configureButtons();

		return true;
	}


	/**
	 * Returns true only for a loaded item that is not blocked by the message timer, has finished
	 * transcoding and is not geo-blocked; the transcode and geo checks show their own messages
	 * whose OK closes the view.
	 */
	private Boolean canStartPlay() {
		Boolean canStart = false;
		if (mSelectedItem != null) {
			if (isMessageTimerOn(false)) {
				// Whatever show() returns, canStart stays false.
				if (mMessageWithTimer.show()) {
					// Playback stays blocked while the message is up
				} else {
					canStart = false;
				}
			} else if (!mSelectedItem.transcodeCompleted()) {
				String status = mSelectedItem.transcodeStatus(this);
				String descr = String.format(getString(R.string.transcode_status_message),status);
				com.cydarel.lib.util.Utils.AlertOkH(this, this.mKillClick,getString(R.string.transcode_status_title), descr);
			} else if (mSelectedItem.isGeoBlocked(this, this.mKillClick).booleanValue()) {
				// We error out
			} else {
				canStart = true;			
			} 
		}		
		return canStart;
	}
	
	/**
	 * Playback is gated by canStartPlay; when the item already plays on Cast the local view is
	 * prepared without starting; an empty mPath is resolved on an AsyncTask behind a progress
	 * handler before startPlayComplete.
	 */
	private void startPlay(Boolean start, final Boolean notcompleted) {
		if (canStartPlay()) {
			if (mSelectedItem != null) {
				if (PlaybackController.isPlayingRemotely(mCastManager,mSelectedItem.getMediaInfoContentId(),true,mSelectedItem)) {
					start = false;
				}
				if (mPath.length() == 0) {
					String msgStatus = getString(R.string.loading_navigation);
					final DefaultServiceHandler handler = new DefaultServiceHandler(this, msgStatus,true);
					handler.show(true);
					
					// Copied into final locals because start is reassigned above and anonymous
					// classes may only capture final locals.
					final Boolean startNow = start;
					final Context view = this;
					AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(final Void... args) {
							// Runs on a worker thread; the handler is passed so getFilePath can
							// report progress, and onPostExecute reads mPath back on the main
							// thread.
							mPath = mSelectedItem.getFilePath(view,handler);
							
							return null;
						}

						@Override
						protected void onPostExecute(final Void result) {
							handler.show(false);
							
							startPlayComplete(startNow,notcompleted);
						}
					};
					task.execute((Void[]) null);
				} else {
					startPlayComplete(start,notcompleted);
				}
			}
		}
	}

	/**
	 * Records viewing once, then either reports a missing path or loads the source, seeks to the
	 * saved position and starts or shows the completed screen.
	 */
	private void startPlayComplete(Boolean start, Boolean notcompleted) {
		Boolean playAgain = true;

		// The result arrives in mQueueContentViewedInterface, which may seek the video to the
		// server's position.
		if (!mSkipRecordViewing) {
			mSkipRecordViewing = true;
			mSelectedItem.recordViewing(this,mQueueContentViewedInterface);
		}

		// No path: a playback issue is reported with codes 0 and 0, and mIsLoaded is set so the
		// menu works even though onPrepared will never fire.
		if (mPath.length() == 0) {
			PlayerUtils.reportPlaybackIssue(this, mPlayErrorClickListener,
					mPlayErrorNotRegisteredClickListener, mSelectedItem, 0, 0);
			mIsLoaded = true;
			invalidateOptionsMenu();
		} else {
			if (playAgain) {
				DebugUtil.LogI(this, "About to play: " + mPath, null);
				try {
					if (mVideoView.isPlaying()) {
						mVideoView.stopPlayback();
					}
					// Streaming paths go through setVideoURI, others through setVideoPath;
					// failures are only logged and the flow continues.
					if (PlayerUtils.isStreamingPath(mPath)) {
						mVideoView.setVideoURI(Uri.parse(mPath));
					} else {
						mVideoView.setVideoPath(mPath);
					}
				} catch (Exception e) {
					DebugUtil.LogI(this, "Fatiled  to set play: " + mPath, e);
				}
				mVideoView.requestFocus();

				// Set the cover to show while loading if mp3
				if (mSelectedItem.isMP3()) {
					// MP3 items shrink the video to 1 by 1 pixel and show cover art instead.
					setVideoCoverArt(true);
				} else {
					mVideoViewCoverArt.setVisibility(View.GONE);
				}

				mVideoView.setVisibility(View.VISIBLE);
				mVideoViewFrame.setVisibility(View.VISIBLE);
				// Start the movie at a particular position.
				
				if ((mSelectedItem.CurrentPosition > 0) && (mSelectedItem.canResume())) {
					// Seeks before start, so playback begins at the saved position in
					// milliseconds, but only for items that allow resuming.
					mVideoView.seekTo(mSelectedItem.CurrentPosition);
				}

				mSelectedItem.mVideoStatus = CatalogItemVideoStatusEnum.Playing;
								
				if (start) {
					// Audio focus must be granted; if refused, the issue is reported with 100000
					// as the code, the view is marked loaded and playback is not started.
					if (!mPlaybackManager.requestAudioFocus()) {
						PlayerUtils.reportPlaybackIssue(this, mPlayErrorClickListener,mPlayErrorNotRegisteredClickListener, mSelectedItem, 100000, 0);
						mIsLoaded = true;
						invalidateOptionsMenu();
						
						checkPlaybackMessage();
						
						return;
					}					
					// The spinner stays until onPrepared, onSeekComplete or a buffering update of
					// 100 percent hides it.
					mVideoLoadingProgress.setVisibility(View.VISIBLE);
					mVideoView.start();
					mMediaController.IsCompleted = false;
					
				} else {
					// Not starting and notcompleted false shows the completed screen, for example
					// when the item already plays on Cast.
					if (!notcompleted) {
						showVideoCompleted();
					}
					mVideoLoadingProgress.setVisibility(View.GONE);
				}
				
				checkPlaybackMessage();
			} else {
				// Restart the play?
				if (start) {
					mVideoView.resume();
					mMediaController.IsCompleted = false;
				}
			}
			invalidateOptionsMenu();
		}		
	}
	
	private void checkPlaybackMessage() {
		//check for play back message and show
		if ((mSelectedItem != null) && (mSelectedItem.MediaObject != null)) {
			// A non-empty user message on the media object is shown in an alert titled with the
			// media object's title.
			String msg = mSelectedItem.MediaObject.getUserMessage();
			if (msg.length() > 0) {
				com.cydarel.lib.util.Utils.AlertOk(this,	mSelectedItem.MediaObject.Title, msg);
			}
		}
	}
	
	private void setVideoCoverArt(Boolean hidePlayview) {
		
		if (hidePlayview) {
			ViewGroup.LayoutParams p = mVideoView.getLayoutParams();
			p.width = 1;
			p.height = 1;
			mVideoView.setLayoutParams(p);
		}

		mVideoViewCoverArt.setVisibility(View.VISIBLE);
		// Set the image to avoid empty image
		Bitmap b = mSelectedItem.getIcon(getApplicationContext(),mUpdateHandler, mUpdateCoverArtResults,180);

		if (b != null) {
			mVideoViewCoverArt.setImageBitmap(b);
		} else {
			mVideoViewCoverArt.setImageBitmap(CydarelApplication.getDefaultLogo(this));
		}
		mVideoViewCoverArt.setVisibility(View.VISIBLE);

		mVideoViewCoverArt.setOnClickListener(mCoverArtClickListener);
	}

	private void showVideoCompleted() {
		// Marks playback completed, which shows play again in the menu, then stops tracking and
		// makes mButton0 visible.
		mMediaController.IsCompleted = true;
		if ((mSelectedItem.MediaId != null)	&& (mSelectedItem.MediaId.length() > 0)) {
			// Items with a MediaId show cover art without shrinking the video; others start and
			// immediately pause the VideoView.
			setVideoCoverArt(false);
		} else {
			mVideoView.start();
			mVideoView.pause();
		}

		stopTracking();

		mButton0.setVisibility(View.VISIBLE);
	}

	private void resumePlay(Boolean force) {
		// Works only after loading; force or a playing state starts playback, otherwise the video
		// is prepared paused and mPlaybackOnResume decides whether the completed screen appears.
		if (mIsLoaded && mSelectedItem != null) {
			if (mSelectedItem.isPlayingState() || force) {
				startPlay(true, mPlaybackOnResume);
			} else {
				startPlay(false, mPlaybackOnResume);
			}
		}
	}

	private void setPreview(Boolean set) {
		Catalog c = Catalog.getInstance();
		// Sets the catalog singleton's preview flag.
		c.mPreviewOn = set;
	}

	/**
	 * Skips ahead 10 seconds; only seeks when changePos is set.
	 */
	public void fastForward(Boolean changePos) {
		int pos;
		if (isPlaying()) {
			mVideoView.requestFocus();
			if (!DeviceUtil.isKindle()) {
				mMediaController.show(20000);
			}
			// Example: at 65000 ms the target is 75000 ms; there is no upper clamp. onKeyUp passes
			// false, so media keys only show the controller for 20000 ms, while onMediaFastForwad
			// passes true and seeks.
			pos = PlayerUtils.getCurrentPosition(mVideoView);

			// 10s
			pos += 10000;
			if (changePos) {
				mVideoView.seekTo(pos);
			}
		}
	}

	/**
	 * Skips back 10 seconds; only seeks when changePos is set.
	 */
	public void rewind(Boolean changePos) {
		int pos;
		if (isPlaying()) {
			mVideoView.requestFocus();
			pos = PlayerUtils.getCurrentPosition(mVideoView);
			if (!DeviceUtil.isKindle()) {
				mMediaController.show(20000);
			}
			// 10s
			pos -= 10000;
			// Example: at 4000 ms the target is -6000 ms, clamped to 0.
			if (pos < 0) {
				pos = 0;
			}
			if (changePos) {
				mVideoView.seekTo(pos);
			}
		}
	}

	/**
	 * resume true keeps mVideoStatus at Playing or Paused, so resumePlay can restart
	 * later. resume false marks Stopped and hides the video. completed marks Stopped, records the completion
	 * and keeps mPath, so play again reuses the path. In all other cases mPath is cleared and a
	 * positive position is recorded. closePreview also turns the catalog preview off.
	 */
	private void stopPlay(Boolean resume, Boolean closePreview, Boolean completed) {
		if (mSelectedItem != null) {
			// The position is read first so every branch below records the current position.
			mSelectedItem.CurrentPosition = PlayerUtils.getCurrentPosition(mVideoView);

			if (closePreview) {
				setPreview(false);
			}

			if (completed) {
				mSelectedItem.mVideoStatus = CatalogItemVideoStatusEnum.Stopped;
			} else if (!resume) {
				mSelectedItem.mVideoStatus = CatalogItemVideoStatusEnum.Stopped;
				mVideoView.setVisibility(View.GONE);
			} else {
				captureVideoStatus();
			}		
			
			// Only a non-completed stop pauses the video and clears mPath; a completed stop keeps
			// the path so play again can reuse it.
			if (!completed) {
				try {
					if (mVideoView.isPlaying()) {
						mVideoView.pause();
					}
				} catch (Exception e) {
				}

				mPath = "";
			}

			// Completion is recorded as finished; otherwise a position is recorded only when
			// greater than zero.
			if (completed) {
				mSelectedItem.recordViewingCompleted(this);
			} else if (mSelectedItem.CurrentPosition > 0) {
				mSelectedItem.recordViewingPosition(this,mSelectedItem.CurrentPosition);
			}

			if (!completed) {
				CydarelApplication app = CydarelApplication.getInstance();
				app.trackEvent("Media","Stop Details", mSelectedItem.Name, 0);
			}
			// Tracking stops in every case, except while the item plays on Cast.
			stopTracking();
		}
	}

	public Boolean isPlaying() {
		Boolean ret;
		try {
			// A null view or any exception from isPlaying counts as not playing.
			ret = (mVideoView != null && mVideoView.isPlaying());
		} catch (Exception e) {
			ret = false;
		}

		return ret;
	}

	public void resetVideoStatus() {
		if (mSelectedItem != null) {
			mSelectedItem.mVideoStatus = CatalogItemVideoStatusEnum.Stopped;
		}
	}

	public void captureVideoStatus() {
		// Requires mSelectedItem to be set; stopPlay calls this only after its own null check.
		if (isPlaying() ) {
			mSelectedItem.mVideoStatus = CatalogItemVideoStatusEnum.Playing;
		} else {
			mSelectedItem.mVideoStatus = CatalogItemVideoStatusEnum.Paused;
		}
	}

	/**
	 * Stops with resume true, so the item keeps Playing or Paused, then opens VideoPlayerView with
	 * CALL_FROM_VIEW; the result returns to onActivityResult under VIDEO_VIEW_RESULT.
	 */
	private void startPlayFullScreen() {
		if (mSelectedItem != null) {
			stopPlay(true, false, false);
			mPath = "";
			mStartedFullScreen = true;
			Intent startIntent = new Intent(this, VideoPlayerView.class);
			startIntent.putExtra(CALL_FROM_VIEW, true);
			startActivityForResult(startIntent, VIDEO_VIEW_RESULT);
		}
	}

    private void startApp() {
        // Opens the navigation list with an empty argument and closes this view.
        CydarelApplication app = CydarelApplication.getInstance();
        app.launchNavList(this, "");
        finish();
    }
	
	private void addEpisode() {
		BaseItem thisItem = mSelectedItem;
	}

	private void deleteEpisode(Boolean delete) {
		// Stops the item if it is playing, shows a deleted toast with the item name and refreshes
		// the buttons.
		BaseItem thisItem = mSelectedItem;
		if (thisItem != null) {
			if (thisItem.isPlaying()) {
				stopPlay(false, true, false);
			}
			
			Catalog.getInstance();
			String msg = String.format(getString(R.string.ui_status_deleted), thisItem.Name);
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			configureButtons();
		}
	}

	private void setSelectedItem(BaseItem item) {
		// Stops the previous item if it is playing, turning the preview off only when the new item
		// is null, then stores the item here and as the catalog's current item.
		if (mSelectedItem != null && mSelectedItem.isPlaying()) {
			if (item == null) {
				stopPlay(false, true, false);
			} else {
				stopPlay(false, false, false);
			}
		}
		mSelectedItem = (ContentItem) item;
		Catalog c = Catalog.getInstance();
		c.setCurrentItem(item);
	}

	void playAgain() {
		// Clears the completed mark, keeps mButton0 only for expired pay-per-view items and starts
		// again; after a completed stop mPath is still set, so the path is not resolved again.
		mMediaController.IsCompleted = false;
		if ((mSelectedItem != null)	&& (mSelectedItem.PayPerViewExpired != null)) {
			mButton0.setVisibility(View.VISIBLE);
		} else {
			mButton0.setVisibility(View.GONE);
		}
		startPlay(true, false);
	}

	/**
	 * Each button listener below runs its action and then invalidates the menu, which also
	 * refreshes the buttons through onPrepareOptionsMenu.
	 */
	private final View.OnClickListener mStopDownloadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			stopDownloadService();
			invalidateOptionsMenu();
		}
	};		
	
	private final View.OnClickListener mPlayClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startPlayFullScreen();
			invalidateOptionsMenu();
		}
	};

	private final View.OnClickListener mPlayAgainListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			playAgain();
			invalidateOptionsMenu();
		}

	};

	private final View.OnClickListener mRemoveFavClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			removeFromFavorites();
			invalidateOptionsMenu();
		}
	};

	private final View.OnClickListener mAddToFavClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			addToFavorites();
			invalidateOptionsMenu();
		}
	};

	private final View.OnClickListener mDeleteDownloadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			deleteFromDownloads();
			invalidateOptionsMenu();
		}
	};

	private final View.OnClickListener mAddToDownloadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			addToDownloads();
			invalidateOptionsMenu();
		}
	};

	private final View.OnClickListener mRecordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			record();
			invalidateOptionsMenu();
		}
	};

	private final View.OnClickListener mStopRecordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			stopRecord();
			invalidateOptionsMenu();
		}
	};

	private final View.OnClickListener mDeleteRecordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			deleteRecord();
			invalidateOptionsMenu();
		}
	};

	private void removeFromFavorites() {
		// Favorites, downloads and recordings are delegated to the item, which assumes
		// mSelectedItem is set.
		mSelectedItem.removeFromFavorites(this);
	}

	private void addToFavorites() {
		mSelectedItem.addToFavorites(this);
	}

	private void deleteFromDownloads() {
		mSelectedItem.deleteFromDownloads(this);
	}

	private void addToDownloads() {
		mSelectedItem.addToDownloads(this);
	}

	private void record() {
		mSelectedItem.addToRecord(this);
	}

	private void stopRecord() {
		// Stops as completed first, which records the viewing as finished and keeps mPath, before
		// the recording is stopped.
		stopPlay(false, true, true);
		mSelectedItem.stopRecording(this);
	}

	private void deleteRecord() {
		// Same completed stop as stopRecord before the recording is deleted.
		stopPlay(false, true, true);
		mSelectedItem.deleteRecording(this);
	}

	private void sendParentUpdateRemove() {
		// Tells the parent's detail receiver that this item was removed, with message 4 and the
		// item Id parsed as an int.
		if ((mSelectedItem != null) && (mSelectedItem.Parent != null)) {
			Intent result = new Intent("CONTENT_UPDATE" + mSelectedItem.Parent.Id);
			// 4: item removed
			result.putExtra("CONTENT_UPDATE_MESSAGE", 4);
			result.putExtra("CONTENT_UPDATE_ITEM",Integer.parseInt(mSelectedItem.Id));

			sendBroadcast(result);
		}
	}

	private void startDownload() {
		// Checks the network with a user prompt, then calls DownloaderActivity.ensureDownloaded
		// with the item's URL, file name, id, CONFIG_VERSION, folder and USER_AGENT.
		if (mSelectedItem != null	&& NetworkUtil.IsNetworkUp2(this, true,	getString(R.string.download_network_setting), true)
				&& !DownloaderActivity.ensureDownloaded(this,
						mSelectedItem.Name, mSelectedItem.getFileNameUrl(),
						mSelectedItem.getFileName(),
						Integer.parseInt(mSelectedItem.Id), CONFIG_VERSION,
						mSelectedItem.getDownloadDir(), USER_AGENT)) {
			// Nothing to do here
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Only logs; returning false leaves the info event to the default handling.
        DebugUtil.LogI(this, "MediaPlayer.OnInfoListener: " + Integer.toString(what),null);
		return false;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mVideoLoadingProgress.setVisibility(View.GONE);
		if (mSelectedItem != null) {
			CydarelApplication app = CydarelApplication.getInstance();
			app.trackEvent("Media","Playback Error", mSelectedItem.Name, what);
		}
		if (!mErrorOnConnection && !mErrorDialogUp) {
			// Try another source for the item first
			if (mSelectedItem.playAnother(this)) {
				// A new source is resolved from scratch because the old path is cleared; returning
				// true here tells MediaPlayer the error was handled, so onCompletion is not
				// called.
				mPath = "";
				startPlay(true, false);
				return true;
			}
			
			PlayerUtils.reportPlaybackIssue(this, mPlayErrorClickListener,mPlayErrorNotRegisteredClickListener, mSelectedItem,what, extra);
			// Stops further dialogs until a dialog listener clears the flag.
			mErrorDialogUp = true;
		}
		// resume false hides the video, and the preview is turned off.
		stopPlay(false, true, false);
		mVideoView.setVisibility(View.GONE);
		invalidateOptionsMenu();
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		showVideoCompleted();
		com.cydarel.lib.util.Utils.Toast(getString(R.string.media_player_completed),this);
		stopPlay(false, false, true);

		if (mSelectedItem != null)
		{
			CydarelApplication app = CydarelApplication.getInstance();
			app.trackEvent("Media","Completed Details", mSelectedItem.Name, 0);
		}
		configureButtons();
		invalidateOptionsMenu();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Do nothing for now
	}

	private void downloadMovieError(String msg, String title) {
		// Retry restarts the download service and OK only dismisses; a BadTokenException, thrown
		// when the window is gone, is ignored.
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle(title == null ? getString(R.string.download_error): title);
		alert.setMessage(msg);
		alert.setButton(getString(R.string.ui_retry),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				Toast.makeText(ContentItemView.this,getString(R.string.download_info_downloading),Toast.LENGTH_LONG).show();
				startDownloadService();
			}
		});
		alert.setButton2(getString(R.string.ui_ok),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
			}
		});
		try {
			alert.show();
		} catch (WindowManager.BadTokenException e) {
			// quit
		}
	}

	private void startDownloadService() {
		// Both download service calls do nothing when no item is set.
		if (mSelectedItem != null) {
			mSelectedItem.startDownloadService(this);
		}
	}

	private void stopDownloadService() {
		if (mSelectedItem != null) {
			mSelectedItem.stopDownloadService(this);
		}
	}

	// Callbacks for video view
	@Override
	public void onPrepared(MediaPlayer mp) {
		mIsLoaded = true;
		invalidateOptionsMenu();
		mResumePlayDone = false;

		mVideoLoadingProgress.setVisibility(View.GONE);

		// Creates the tracker on first preparation, or resumes it afterwards.
		startTracking();
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Hides the spinner and resumes tracking after a seek.
		mVideoLoadingProgress.setVisibility(View.GONE);
		
		startTracking();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Only a full buffer, 100 percent, hides the spinner and resumes tracking.
		if (percent == 100) {
			mVideoLoadingProgress.setVisibility(View.GONE);
			
			startTracking();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		//For Chromecast
        mCastManager  = mApp.getCastManager(this);
		if (mCastManager != null) {
			mCastManager.addVideoCastConsumer(mCastConsumer);
			if (mMini != null) mMini.setOnMiniControllerChangedListener(mCastManager);
			mCastManager.incrementUiCounter();
		}
		
		mRemoteClient.onResume();

		if (mIsLoaded && !mResumePlay && !mResumePlayDone && !mConnectingToHost && !mApp.isBackgroundPlayOn()) {
			resumePlay(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		//Chromecast
        if (mCastManager != null) {
			mCastManager.removeVideoCastConsumer(mCastConsumer);
			if (mMini != null) mMini.removeOnMiniControllerChangedListener(mCastManager);
            mCastManager.decrementUiCounter();
        }

        
		mRemoteClient.onPause();

		if (mIsLoaded && !mResumePlay && !mResumePlayDone) {
			if (isPlaying()) {
				// resume true keeps Playing on the item, so onResume can restart it.
				stopPlay(true, false, false);
			}

			if (mSelectedItem != null) {
				mSelectedItem.updateCurrentPosition(this);

				if (!mStartedFullScreen) {
				}
			}
			if (mLocation == PlaybackLocation.LOCAL) {
				mPlaybackState = PlaybackState.PAUSED;				
			}		
		}
	}

	/**
	 * Handles the preview and background buttons. For preview, a new or different item goes to the
	 * preview controller and background play stops; turning preview off clears it when it holds
	 * this item. For background, a new item is handed over and a matching item resumes at this
	 * view's position. The view always finishes.
	 */
	private void playInPreviewOrBack(Boolean inPreview, Boolean inBackground) {
		Boolean showCurrent = false;
		Boolean forceResume = false;

		BaseItem current = mPreviewController.getCurrentItem();

		if (inPreview && !mErrorToPlayback) {
			CydarelApplication.getInstance().setPreview(true);
			if (current == null) {
				// Set
				showCurrent = true;
			} else if (mSelectedItem != null && current.Id.compareTo(mSelectedItem.Id) != 0) {
				showCurrent = true;
			}

			//Make sure the background is stopped.
			if (showCurrent && (mSelectedItem != null)) {
				// Setting a new preview item also stops background play, so only one plays.
				mPreviewController.SetCurrentItem(mSelectedItem, true);
				mBackgroundPlayController.stopPlay(true);
			}
		} else if (current != null && (mSelectedItem != null) && current.Id.compareTo(mSelectedItem.Id) == 0) {
			CydarelApplication.getInstance().setPreview(false);

			mPreviewController.turnOffPreview();

			// Set selection to null
			mPreviewController.SetCurrentItem(null, false);
		}
		// Stays 0 unless background play already holds this item, in which case it resumes at this
		// view's position.
		int position = 0;
		
		BaseItem currentBackground = mBackgroundPlayController.getCurrentItem();
		if (inBackground && !mErrorToPlayback) {
			CydarelApplication.getInstance().setBackgroundPlay(true);
			
			Boolean playCurrent = false;
			if (currentBackground == null) {
				// Set
				playCurrent = true;
			} else if ((mSelectedItem != null) && (currentBackground.Id.compareTo(mSelectedItem.Id) != 0)) {
				playCurrent = true;
			}
		
			if (playCurrent && (mSelectedItem != null)) {
				// A new background item is handed over with play set to true.
				mBackgroundPlayController.setCurrentItem(mSelectedItem,true,null);
			} else
			{
				//If it is just switching on the background, resume at the current position
				if (mSelectedItem != null)
				{
					position = mSelectedItem.CurrentPosition;
					forceResume = true;
				}				
			}
		} else if ((currentBackground != null) && (mSelectedItem != null) && (currentBackground.Id.compareTo(mSelectedItem.Id) == 0)) {
			// Background is turned off and cleared only when it holds this item.
			CydarelApplication.getInstance().setBackgroundPlay(false);
			mBackgroundPlayController.setCurrentItem(null,true,null);
		}

		if (!showCurrent && !mErrorToPlayback) {
			// Background play resumes unless a new preview item took over or an error dialog sent
			// the user back; forceResume with the position continues where this view stopped.
			mBackgroundPlayController.resumePlay(forceResume,position);
		}
		
		finish();
	}

	private void pausePlay() {
		// Pauses, saves the position in the item and shows the controller for 20000 ms.
		if (isPlaying()) {
			mVideoView.pause();
			mSelectedItem.CurrentPosition = PlayerUtils
					.getCurrentPosition(mVideoView);
			mMediaController.show(20000);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
	    if (mPlaybackManager != null) {
	        mPlaybackManager.destroy();
	    }
	    if (mCastManager != null) {
	    	
	        if (mMini != null) mMini.removeOnMiniControllerChangedListener(mCastManager);
	        if (mMini != null) mCastManager.removeMiniController(mMini);
	        mCastManager.clearContext(this);
	        mCastConsumer = null;
	    }	    
		mActivity = null;

		try {
			if (mServiceIntentReceiverIntent) {
				unregisterReceiver(mServiceIntentReceiver);
			}
		} catch (Exception e) {
		}

		if (mNetworkConnectivityListener != null) {
			mNetworkConnectivityListener.stopListening();
		}
		
		unregisterPhoneListener();
		
		if (mMessageWithTimer != null) {
			mMessageWithTimer.kill();
		}

		stopTracking();

		super.onDestroy();
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CONTENT_ALACARTE_RESULT
		|| requestCode == CONTENT_RENT_RESULT
		|| requestCode == CONTENT_PURCHASE_RESULT) {
			// Purchase results need no handling here
		} else if (requestCode == VIDEO_VIEW_RESULT) {
			// Returning from the full screen player
			mStartedFullScreen = false;
			mPath = "";
			// RESULT_OK: mPlaybackOnResume becomes false, so a resume that does not start
			// playback shows the completed screen. RESULT_CANCELED: it becomes true, so the
			// completed screen is skipped. RESULT_BROWSE and RESULT_ERROR close this view as well.
			// mPath was cleared above, so the path is resolved again.
			switch (resultCode) {
            case RESULT_OK:
            	mPlaybackOnResume = false;
                break;
                
            case RESULT_CANCELED:
            	mPlaybackOnResume = true;
            	break;
            	
            case VideoPlayerView.RESULT_BROWSE:
            	finish();
            	break;
            	
            case VideoPlayerView.RESULT_ERROR:
            	finish();
            	break;

            default:
                break;
            }
		} else if (requestCode == RemoteClientDelegate.REMOTE_CONTROL_CHOICE) {
			// Returning from the remote control view
			switch (resultCode) {
	            // REMOTE_CONTROL_CHOICE_OK_CONTROLLER goes straight to playOnTV. Any other result clears
	            // mConnectingToHost so onResume may resume local playback.
	            case RemoteClientDelegate.REMOTE_CONTROL_CHOICE_OK_CONTROLLER:
		    		playOnTV();
	            	break; 		
	            	
				default:
					mConnectingToHost = false;
					break;
				}
		}
	}

	/**
	 * Same source choice as startPlayComplete; any exception is ignored.
	 */
	void setVideoPath() {
		try {
			if (PlayerUtils.isStreamingPath(mPath)) {
				mVideoView.setVideoURI(Uri.parse(mPath));
			} else {
				mVideoView.setVideoPath(mPath);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Seeks to the position saved when the call began, when it is positive, then starts.
	 */
	void startPlayPath() {
		if (mResumePos > 0) {
			mVideoView.seekTo(mResumePos);
		}
		mVideoView.start();
	}

	/**
	 * LISTEN_NONE removes every subscription of this listener.
	 */
	void unregisterPhoneListener() {
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
	}
	
	/**
	 * Subscribes to call state only; the listener is removed in onDestroy.
	 */
	void registerPhoneListener() {
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(mPhoneStateListener,	PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
	
	/**
	 * A ringing or off-hook call pauses a playing video and saves its position; items with a
	 * MediaId clear mPath so the path is resolved again. When the call goes idle after such a
	 * pause, playback resumes at the saved position, for example seeking back to 125000 ms.
	 */
	PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				if (mVideoView.isPlaying()) {
					// We need to stop
					mResumePlay = true;
					// mResumePlayDone false lets the idle branch resume later.
					mResumePlayDone = false;
					mVideoView.pause();
					mResumePos = PlayerUtils.getCurrentPosition(mVideoView);
					if ((mSelectedItem.MediaId != null)	&& (mSelectedItem.MediaId.length() > 0)) {
						mPath = "";
					}
				}
			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				if (mResumePlay) {
					// mResumePlayDone true keeps onResume from resuming a second time until
					// onPrepared clears it.
					mResumePlay = false;
					mResumePlayDone = true;
					if (mPath.length() == 0) 
					{
						String msgStatus = getString(R.string.loading_navigation);
						final DefaultServiceHandler handler = new DefaultServiceHandler(ContentItemView.this, msgStatus,true);
						handler.show(true);
						
						final Context c = ContentItemView.this;
						AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(final Void... args) {
								mPath = mSelectedItem.getFilePath(c,handler);
								
								return null;
							}

							@Override
							protected void onPostExecute(final Void result) {
								// Now we can call
								handler.show(false);

								// The resolved path is loaded into the view before seeking and
								// starting.
								setVideoPath();
								startPlayPath();
							}
						};
						task.execute((Void[]) null);
					} else {
						// Without a path reset the view still holds its source, so it only seeks
						// and starts.
						startPlayPath();
					}
				}
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				if (mVideoView.isPlaying()) {
					// We need to stop
					mResumePlay = true;
					mResumePlayDone = false;
					mVideoView.pause();
					mResumePos = PlayerUtils.getCurrentPosition(mVideoView);
					if ((mSelectedItem.MediaId != null) && (mSelectedItem.MediaId.length() > 0)) {
						mPath = "";
					}
				}
			}
			// The base listener is still notified after the playback changes.
			super.onCallStateChanged(state, incomingNumber);
		}
	};
	
	/////////////////////////////////////////////////////
	// View On TV
	
	private final View.OnClickListener mPlayOnTvListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			playOnTV();
		}
	};
	
    private final DialogInterface.OnClickListener mNoToServiceListener = new DialogInterface.OnClickListener() {
		// Given to the tracker and message timer; it stops the video, hides it and the full-screen
		// button, and finishes only when which is AccountUtil.CLOSE.
		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			if (mVideoView.isPlaying()) {
				mVideoView.stopPlayback();
			}
			mVideoView.setVisibility(View.GONE);
			mButton1.setVisibility(View.GONE);
			if (which == AccountUtil.CLOSE) {
				finish();
			}
		}
	};
	
	/**
	 * Closes the view; used by the transcode and geo-block alerts in canStartPlay.
	 */
	DialogInterface.OnClickListener mKillClick =new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		};
		
		private final View.OnClickListener mOpenChromeCastListener = new View.OnClickListener() {
			// Runs the route button's action provider default action to open the device chooser;
			// it does nothing when the button is hidden, and failures are ignored.
			@Override
			public void onClick(View v) {
					if (mediaRouteMenuItem != null)
					{
						if (mediaRouteMenuItem.isVisible())
						{
							//We need to open the widget and force a connection
							try
							{
								ActionProvider action = MenuItemCompat.getActionProvider(mediaRouteMenuItem);
								if (action != null) {
									action.onPerformDefaultAction();
								}
							} catch (Exception e)
							{
							}
						}
					}			
			}
		};
		
		/**
		 * Playing in Cast on ChromeCast
		 */		
		private final View.OnClickListener mPlayOnChromeCastListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCastManager != null)
				{
					if (mCastManager.isConnected()) {
						loadRemoteMedia(true);
					}
				}
			}
		};		
		
		/**
		 * Handler for focus messages from the media controller
		 */
		private Handler mVideoViewControlsHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// FADE_OUT: focus left the media controller. SHOW_PROGRESS: focus stays on the video,
				// and the move is marked as intended so the focus listener leaves it there.
				switch (msg.what) {
					//Key focus lost on mediaController
					// for keyup/keydown
					case PlayerMediaController.FADE_OUT: {
						// Focus left the controller, so the focus listener may move focus to the
						// buttons again.
						mVideoViewFocus = false;
						}
						break;
						
					case PlayerMediaController.SHOW_PROGRESS: {
						// Only when the video already has focus.
						if (isViewFocused()) {
							mVideoViewFocus = true;
							mVideoView.requestFocus();
						}
						break;
					}
				}
			}
		};

	///////////////////////////////////////////////////////////////////////////////
	//Update control Handlers
	
	final Handler mUpdateHandler = new Handler();
	
	// Show the item icon once it is loaded
	final Runnable mUpdateResults = new Runnable() {
		// Re-reads the icon at size 40 with no handler or callback and shows it, or hides the
		// image when still missing.
		public void run() {
			BaseItem thisItem = mSelectedItem;
			Bitmap b = null;

			b = thisItem.getIcon(getApplicationContext(),null,null,40);

			if (b != null) {
				mVideoViewImage.setImageBitmap(b);
				mVideoViewImage.setVisibility(View.VISIBLE);
			} else {
				mVideoViewImage.setVisibility(View.GONE);
			}
		}
	};

	// Show the cover art once it is loaded
	final Runnable mUpdateCoverArtResults = new Runnable() {
		// Re-reads the cover art at size 180; unlike setVideoCoverArt it hides the image when
		// still missing instead of showing the logo.
		public void run() {
			BaseItem thisItem = mSelectedItem;
			Bitmap b = null;

			b = thisItem.getIcon(getApplicationContext(),null,null,180);

			if (b != null) {
				mVideoViewCoverArt.setImageBitmap(b);
			} else {
				mVideoViewCoverArt.setVisibility(View.GONE);
			}
		}
	};

	private final View.OnClickListener mCoverArtClickListener = new View.OnClickListener() {
		// Shows the controller on tap unless DeviceUtil.isKindle() holds.
		@Override
		public void onClick(View v) {
			if (!DeviceUtil.isKindle()) {
				mMediaController.show();
			}
		}
	};

	/**
	 * Handles message 0 from the network listener, where arg1 1 means up; any other message id
	 * throws IllegalArgumentException.
	 */
	private final Handler mNetworkConnectionChangeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Connectivity changed
			case 0:
				int state = msg.arg1;
				// Stop playback when the network is not up
				if (state != 1) {
					// On loss, playback stops keeping its Playing or Paused state, onError is told
					// to stay quiet, and the connection handler prompts the user with replies
					// going to mNetworkConnectionMessageHandler.
					stopPlay(true,false,false);
					mErrorOnConnection = true;

					NetworkConnectionChangeHandler.handleConnectionChange(
							(Context) msg.obj,mNetworkConnectionMessageHandler);
				} else if (state == 1) {
					// On recovery, playback resumes only if IsNetworkUp2 confirms the network
					// without prompting.
					mErrorOnConnection = false;
					if (NetworkUtil.IsNetworkUp2((Context) msg.obj, false,null, true)) {
						resumePlay(false);
					}
				}

				break;
			default:
				throw new IllegalArgumentException("Unknown message id "+ msg.what);
			}
		}
	};
	
	private final Handler mNetworkConnectionMessageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// The user answered No to opening the network settings
			case NetworkConnectionChangeHandler.MSG_NO:
				// No ends playback fully; resume false also hides the video.
				stopPlay(false,false,false);				
				// Other message ids throw IllegalArgumentException, as in the connectivity
				// handler.
				break;

			// The user answered Yes and the network settings were opened
			case NetworkConnectionChangeHandler.MSG_YES:
				break;

			default:
				throw new IllegalArgumentException("Unknown message id "+ msg.what);
			}
		}
	};
		
	
	private final DialogInterface.OnClickListener mPlayErrorClickListener = new DialogInterface.OnClickListener() {
		// Any button lets new error dialogs appear; the positive button also marks the error and
		// closes the view.
		@Override
		public void onClick(DialogInterface dialog, int which) {
			mErrorDialogUp = false;
			if (which == DialogInterface.BUTTON_POSITIVE) {
				mErrorToPlayback = true;
				finish();
			}
		}
	};

	private final DialogInterface.OnClickListener mPlayErrorNotRegisteredClickListener = new DialogInterface.OnClickListener() {
		// Always marks the error; the positive button, with the activity still alive, asks for an
		// upgrade or starts device activation with 5 and an empty string, depending on
		// Constants.SendForUpgrade.
		@Override
		public void onClick(DialogInterface dialog, int which) {
			mErrorDialogUp = false;
			mErrorToPlayback = true;

			if (which == DialogInterface.BUTTON_POSITIVE && mActivity != null) {
				if (Constants.SendForUpgrade) {
					AccountUtil.AskUserForUpgrade(mActivity);
				} else {
					AccountUtil.startDeviceActivation(mActivity,			
					5, "");
				}
			}
		}
	};

	/**
	 * Receives "CONTENT_UPDATE" plus the item Id: message 1 refreshes buttons and menu, 2 updates
	 * download progress and status, 5 restarts a stopped video after a preview; other messages and
	 * a missing item are ignored.
	 */
	private BroadcastReceiver mServiceIntentReceiver = new BroadcastReceiver() {
		// Handle intents for updates
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mSelectedItem != null) {
				// A missing message extra reads as 0 and matches no branch.
				int messageId = intent.getIntExtra("CONTENT_UPDATE_MESSAGE", 0);

				if (messageId == 1) {
					// Buttons changed
					configureButtons();
					invalidateOptionsMenu();

				} else if (messageId == 2) {
					// Download status changed
					int status = intent.getIntExtra("DownloadService_download_result", 0);
					// A status of 0 or missing is ignored; otherwise it is stored on the item so
					// the buttons and menu reflect it.
					if (status > 0) {
						mSelectedItem.DownloadStatus = status;
						String msg;
						switch (mSelectedItem.DownloadStatus) {
						// Verifying
						case 5:

							// Status 5 shows the progress area with the verifying text.
							mDownloadProgress.setVisibility(View.VISIBLE);
							mProgressDivider.setVisibility(View.VISIBLE);
							mProgressText
									.setText(getString(R.string.download_info_verifying));
							break;

						// Downloading
						case 1:
							// Status 1 shows the progress area; for example, a progress extra of
							// 40 sets the bar to 40 and the message replaces the text when
							// present.
							mDownloadProgress.setVisibility(View.VISIBLE);
							mProgressDivider.setVisibility(View.VISIBLE);

							int DownloadProgress = intent
									.getIntExtra(
											"DownloadService_download_result_progress",
											0);
							mProgressBar.setProgress(DownloadProgress);
							msg = intent
									.getStringExtra("DownloadService_download_result_message");
							if (msg != null) {
								mProgressText.setText(msg);
							}
							break;

						// Complete
						case 2:
							// Status 2 hides the progress area.
							mDownloadProgress.setVisibility(View.GONE);
							mProgressDivider.setVisibility(View.GONE);
							break;

						// Error
						case 4:
							// Status 4 hides the progress area and, when a message came with it,
							// stores it and shows the retry dialog.
							mDownloadProgress.setVisibility(View.GONE);
							mProgressDivider.setVisibility(View.GONE);
							msg = intent
									.getStringExtra("DownloadService_download_result_message");
							if (msg != null) {
								mSelectedItem.StatusMessage = msg;
								downloadMovieError(msg, null);
							}
							break;

						default:
							mDownloadProgress.setVisibility(View.GONE);
							mProgressDivider.setVisibility(View.GONE);
							break;
						}

						configureButtons();
						invalidateOptionsMenu();
					}

				} else if (messageId == 5) {
					// Preview done
					if (!mVideoView.isPlaying() ) {
						// Clears the path so resumePlay resolves it again, forcing a start.
						mPath = "";
						resumePlay(true);
					}
					// Also while playing: preparing the menu kills the timer of a started rental.
					configureButtons();
					// Runs in both cases, so the menu preparation also re-evaluates the message
					// timer.
					invalidateOptionsMenu();
				}
			}
		}
	};
	
	//Content Interface Handler
    private QueueContentViewedInterface mQueueContentViewedInterface = new QueueContentViewedInterface() {
		@Override
		public void onResults(QueueContentViewed result, Context c) {
    		// Result of recordViewing: when opened from the player or while casting only the
    		// server position is stored; otherwise a positive position seeks the local video for
    		// items that allow resuming.
    		if (result != null) {
    			if (mCallFromPlayer
					|| PlaybackController.isPlayingRemotely(mCastManager,mSelectedItem.getMediaInfoContentId(),true,mSelectedItem)) {
    				mSelectedItem.CurrentPosition = result.Position;
    			} else {
    				if ((result.Position > 0) && (mSelectedItem.canResume())) {
    					PlaybackController.resumePlayback(c, mVideoView,result.Position,mSelectedItem.CurrentPosition);
    				}
    			}
    		}
        }
      };

	// Returns true while the message timer blocks playback
	private Boolean isMessageTimerOn(Boolean doNotCallInvalidate) {
		// With no timer nothing is blocked. Paid items kill and drop the timer; otherwise the live
		// service or the item's package service decides: with none, the play choices, full-screen
		// and cast buttons are hidden and playback is blocked; with one, they are shown and the
		// timer is dropped.
		Boolean ret = false;
		if (mMessageWithTimer != null) {
			if (mSelectedItem != null) {
				if (mSelectedItem.PayPerView) {
					// Pay-per-view counts as paid once it has an end date and no expiry.
					if (mSelectedItem.PayPerViewExpired == null && mSelectedItem.PayPerViewDateEnd != null) {
						mMessageWithTimer.kill();
						mMessageWithTimer = null;
						return false;
					}
				} else if (mSelectedItem.PayPurchased
						|| (mSelectedItem.PaySubscribed && ContentCost.isActive(mSelectedItem.PaySubscribedStatus))) {
					mMessageWithTimer.kill();
					mMessageWithTimer = null;
					return false;
				}
			}

			DeviceServiceIds service = mApp.isLiveService();
			// With no live service, an item listed in a package looks for that package's service.
			if (service == null && mSelectedItem.InPackage.length() > 0) {
				CydarelApplication app = CydarelApplication.getInstance();
				service = app.isPackageService(mSelectedItem.InPackage);
			}

			if (service == null) {
				if (mPlayChoices != null) {
					mPlayChoices.setVisibility(View.GONE);
				}
				if (mButton1 != null) {
					mButton1.setVisibility(View.GONE);
				}
				if (mPlayOnChromeStick != null) {
					mPlayOnChromeStick.setVisibility(View.GONE);
				}
				ret = true;
			} else {
				if (mPlayChoices != null) {
					mPlayChoices.setVisibility(View.VISIBLE);
				}
				if (mButton1 != null) {
					mButton1.setVisibility(View.VISIBLE);
				}
				mMessageWithTimer.kill();
				mMessageWithTimer = null;
				ret = false;
			}

			// Callers inside menu preparation pass true, so evaluating the timer there does not
			// invalidate the menu again.
			if (!doNotCallInvalidate) {
				invalidateOptionsMenu();
			}
		}
		return ret;
	}

	private void startTracking() {
		// The first call with an item creates the tracker, gives it the Cast manager when it is a
		// ContentTracker, and creates the message timer if none exists; later calls resume the
		// tracker and show the timer.
		if (mSelectedItem != null && mContentTracker == null) {
			mContentTracker = mSelectedItem.startTracking(mVideoView, null, this, mNoToServiceListener);
			try {
				((ContentTracker) mContentTracker).setCastManager(mCastManager);
			} catch (Exception e) {
			}

			// A timer dropped by isMessageTimerOn is recreated only here, when no tracker exists
			// yet.
			if (mMessageWithTimer == null) {
				mMessageWithTimer = mSelectedItem.startMessageTimer(mVideoView, this, mNoToServiceListener);
			}
			isMessageTimerOn(true);
		} else {
			if (mContentTracker != null) {
				mContentTracker.resume();
			}
			if (mMessageWithTimer != null) {
				mMessageWithTimer.show();
			}
		}
	}

	private void stopTracking() {
		// Keep tracking while the item plays on Chromecast
		if (mContentTracker != null
				&& !PlaybackController.isPlayingRemotely(mCastManager,mSelectedItem.getMediaInfoContentId(),true,mSelectedItem)) {
			// The tracker stays assigned after stop, so the next startTracking resumes it.
			mContentTracker.stop();
		}
	}

	private void resumeTracking() {
		if (mContentTracker != null) {
			mContentTracker.resume();
		}
	}

	private void playOnTV() {
		// Without remote enabled, the chooser opens and mConnectingToHost blocks local resume
		// until onActivityResult; with it, local playback pauses and the item goes to the remote
		// host.
		if (!mApp.isRemoteEnabled()) {
			if (mRemoteClient.chooseRemoteControl()) {
				mConnectingToHost = true;
			}			
		} else {
			pausePlay();
			mRemoteClient.goPlayOnRemoteHost(mSelectedItem);
		}
	}

	//////////////////////////////////////////////////////////////////////////
	//Chromecast and general Playback control interface
	
	private void updateControlersVisibility(final boolean show) {
	}

    private void setupMiniController() {
        if (mCastManager != null) {
            // The mini controller from the layout is registered with the manager and removed in
            // onDestroy.
            mMini = (MiniController) findViewById(R.id.miniController1);
            mCastManager.addMiniController(mMini);
        }
        
    }		
    
    private void updatePlaybackLocation(final PlaybackLocation location) {
        // LOCAL clears the action bar title; REMOTE calls updateControlersVisibility.
        mLocation = location;
        if (location == PlaybackLocation.LOCAL) {
            if ((mPlaybackState != PlaybackState.PLAYING) && (mPlaybackState == PlaybackState.BUFFERING)) {
            }
            this.getSupportActionBar().setTitle("");
            
            
        } else {
            updateControlersVisibility(true);
        }
    }
    
    /**
     * Cast the video to the ChromeCast.
     * Called on 'Play on Chromecast' button press!
     */
    private void loadRemoteMedia(boolean autoPlay) {
		// With an empty path it resolves the path on an AsyncTask and casts from onPostExecute;
		// otherwise it builds the media info at once. The local position in milliseconds is the
		// start point.
		if (canStartPlay()) {
			Object selectedMedia = null;
			
			if (mPath.length() == 0) 
			{
				String msgStatus = getString(R.string.loading_navigation);
				final DefaultServiceHandler handler = new DefaultServiceHandler(this, msgStatus,true);
				handler.show(true);
				
				final ContentItemView view = this;
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(final Void... args) {
						mPath = mSelectedItem.getFilePath(view,handler);
						
						return null;
					}

					@Override
					protected void onPostExecute(final Void result) {
						// Now we can call
						handler.show(false);

						// A null or empty path skips casting without any message.
						if (mPath != null && mPath.length() > 0) {
				        	  Object thisSelectedMedia = mSelectedItem.getMediaInfo(mPath);

				              playRemoteMedia(thisSelectedMedia, getCurrentPosition(), autoPlay);
							}
					}
				};
				task.execute((Void[]) null);
			} else
			{
				selectedMedia = mSelectedItem.getMediaInfo(mPath);
			}
			
			if (selectedMedia != null) {
	              playRemoteMedia(selectedMedia, getCurrentPosition(), autoPlay);
			}
		}
    }
    
    /**
     * Local playback is paused before the cast controller opens. selectedMedia must be a
     * MediaInfo; any failure is reported.
     */
    private void playRemoteMedia(Object selectedMedia, int position, boolean autoPlay) {
        // Send to Chromecast
        if (selectedMedia != null) {
        	// The item is paused locally before the cast controller opens.
        	pausePlay();
        	
            if (mCastManager != null) {
                try {
                    // The media info is cast to MediaInfo and sent with the start position and
                    // autoplay; the play is logged as an event, and any exception goes to
                    // ExceptionUtil.
                    mCastManager.startCastControllerActivity(this, (MediaInfo) selectedMedia, position, autoPlay);
        			
        			CydarelApplication app = CydarelApplication.getInstance();
        			app.trackEvent("Media","ChromecastPlay", mSelectedItem.Name, 0);
                } catch (Exception e) {
                	ExceptionUtil.handleException(this, e);
                }
            }
        }
    }    
    
    private int getCurrentPosition() {
    	try {
    		// Returns 0 for a missing view or any exception.
    		if (mVideoView != null) return PlayerUtils.getCurrentPosition(mVideoView);
    	} catch (Exception e)
    	{
    	}
        
        return 0;
    }	    
    
	/**
	 * Created in onCreate and destroyed in onDestroy; startPlayComplete asks it for audio focus
	 * before starting.
	 */
	private PlaybackManager mPlaybackManager;

    @Override
	public void onMediaPlayPause()
    {
		if (isPlaying()) {
			pausePlay();
		} else {
			startPlay(true,true);
		}
    }
    
	@Override
	public boolean isContentPlaying()
	{
		return isPlaying();
	}

	@Override
	public void onMediaPlay ()
	{
		startPlay(true,true);
	}
	
	@Override
	public void onMediaPlayNext ()
	{
		// Next and previous close this view.
		finish();
	}	
	
	@Override
	public void onMediaPlayPrevious ()
	{
		finish();
	}		

	@Override
	public void onMediaFastForwad ()
	{
		// Unlike the media key path, this seeks.
		fastForward(true);
	}		

	@Override
	public void onMediaRewind ()
	{
		rewind(true);
	}			

	@Override
	public void onMediaPause ()
	{
        pausePlay();
	}	
	
	@Override
	public void onMediaStop ()
	{
		// Stops with resume true, so the item keeps its Playing or Paused state.
		stopPlay(true, false, false);
	}		
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Volume keys go to the Cast manager first with mVolumeIncrement; if it consumes them the
		// event stops here.
		if (mCastManager != null) {
	        if ( mCastManager.onDispatchVolumeKeyEvent(event, mVolumeIncrement) ) {
	            return true;
	        }
	    }
	    return super.dispatchKeyEvent(event);
	}        
	
    private void setupActionBar() {
    	// Hides the home, logo and title of the support action bar and gives it a transparent
    	// background.
    	getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    	getSupportActionBar().setDisplayUseLogoEnabled(false);
    	getSupportActionBar().setDisplayShowHomeEnabled(false);
    	getSupportActionBar().setDisplayShowTitleEnabled(false);
    	getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_transparent_democastoverlay));
    }        
    
    private void showFtu() {
    	configureChromecastButtons();
    }    

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumed = false;
		boolean handled = false;
		
		switch (keyCode) {			
		
        case KeyEvent.KEYCODE_DPAD_LEFT: {
			// Left from any button or from the video lands on the video.
			if (isListFocused()) {
				mVideoViewFocus = true;
				mVideoView.requestFocus();
				handled = true;
			}
			if (isViewFocused()) {
				mVideoViewFocus = true;
				mVideoView.requestFocus();
				handled = true;
			}
        	break;
        }
        case KeyEvent.KEYCODE_DPAD_RIGHT: {
    		if (isViewFocused()) {
				mVideoViewFocus = false;
 				// Right from the video goes to the first visible button.
 				buttonViewRequestFocus();
				handled = true;
			}
        	break;
        }       
        
        case KeyEvent.KEYCODE_DPAD_DOWN: {
    		// Down switches between the video and the description; up from either returns to the
    		// video.
    		if (isViewFocused()) {
    			mVideoViewFocus = true;
    			mVideoViewDesc.requestFocus();    			
 				handled = true;
			} else if (isViewDescFocused()) {
    			mVideoViewFocus = true;
    			mVideoView.requestFocus(); 	        		
 				handled = true;
			}
        	break;
        }        
 
        case KeyEvent.KEYCODE_DPAD_UP: {
    		if (isViewFocused()) {
    			mVideoViewFocus = true;
    			mVideoView.requestFocus(); 	        		
 				handled = true;
			} else if (isViewDescFocused()) {
    			mVideoViewFocus = true;
    			mVideoView.requestFocus(); 	        		
 				handled = true;
			}
        	break;
        } 
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE : {
			if (isPlaying()) {
				pausePlay();
			} else {
				// resumePlay with force starts playback, but only once the view is loaded.
				resumePlay(true);
			}
			handled = true;
			break;
        }
        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD : {
			if (isPlaying()) {
				handled = true;
				fastForward(false);
			}
        	break;
        }
        case KeyEvent.KEYCODE_MEDIA_REWIND : {
			if (isPlaying()) {
				handled = true;
				rewind(false);
			}
        	break;
        }

        case KeyEvent.KEYCODE_BUTTON_B:
        case KeyEvent.KEYCODE_BACK : {
        	finish();
        	handled = true;
        	break;
        }
		}
		
		// Unhandled keys fall through to the default handling.
		return handled || super.onKeyUp(keyCode, event) || consumed;
	}
	
	public Boolean isViewFocused() {
		Boolean isFocused = false;
		
		// Each focus test compares the focused view's id with the target view's id.
		View v = getCurrentFocus();
		if (v != null) {
			if (v.getId() == mVideoView.getId()) {
				isFocused = true;
			}
		}
		
		return isFocused;
	}
	
	public Boolean isViewDescFocused() {
		Boolean isFocused = false;
		
		View v = getCurrentFocus();
		if (v != null) {
			if (v.getId() == mVideoViewDesc.getId()) {
				isFocused = true;
			}
		}
		
		return isFocused;
	}
	
	public Boolean isAdFocused() {
		Boolean isFocused = false;
		
		View v = getCurrentFocus();
		if (v != null) {
			if (v.getId() == mAmazonAd.getId()) {
				isFocused = true;
			}
		}
		
		return isFocused;
	}
	
	public Boolean isListFocused() {
		Boolean isFocused = false;
		
		View v = getCurrentFocus();
		if (v != null) {
			// True when any of the four row buttons has focus.
			if (v.getId() == mButton0.getId()) {
				isFocused = true;
			} else if (v.getId() == mButton1.getId()) {
				isFocused = true;					
			} else if (v.getId() == mButton2.getId()) {
				isFocused = true;
			} else if (v.getId() == mButton3.getId()) {
				isFocused = true;
			}
		}
		
		return isFocused;
	}	
	
	public void buttonViewRequestFocus() {
		// Picks the first visible button in the order 0 to 3; with none visible focus stays where
		// it was.
		if (mButton0.getVisibility() == View.VISIBLE) {
 			mButton0.requestFocus();
		} else if (mButton1.getVisibility() == View.VISIBLE) {
			mButton1.requestFocus();
		} else if (mButton2.getVisibility() == View.VISIBLE) {
			mButton2.requestFocus();
		} else if (mButton3.getVisibility() == View.VISIBLE) {
			mButton3.requestFocus();
		}
	}
}

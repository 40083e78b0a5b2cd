/*
 * Plays one media item full screen in a VideoView, taking the path from the launching intent's
 * "Media" extra or, if that is absent, resolving it off the main thread from the catalog's current
 * item. onCreate gathers the path and flags, then hands off to onCreateComplete, which pauses
 * background audio, wires listeners, checks transcoding and geo blocking, and either starts
 * playback or falls back to another source. Media listeners, keys, menu items, playback manager
 * callbacks and network messages all go through startPlay, stopPlay and resumePlay. Those three
 * share mCurrentPosition, the item's status and the content tracker. The result code set on finish
 * tells the caller whether to browse, report an error or treat playback as done.
 */
package com.cydarel.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.data.Catalog;
import com.cydarel.app.ui.controllers.BackgroundPlayController;
import com.cydarel.app.ui.controllers.IPlaybackManagerConsumer;
import com.cydarel.app.ui.controllers.PlaybackController;
import com.cydarel.app.ui.controllers.PlaybackManager;
import com.cydarel.app.ui.controllers.PlayerMediaController;
import com.cydarel.app.util.AccountUtil;
import com.cydarel.app.util.PlayerUtils;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.common.interfaces.ContentTrackerInterface;
import com.cydarel.lib.common.interfaces.MessageWithTimerInterface;
import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.data.CatalogItemVideoStatusEnum;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.service.interfaces.QueueContentViewedInterface;
import com.cydarel.lib.service.results.QueueContentViewed;
import com.cydarel.lib.ui.controllers.NetworkConnectionChangeHandler;
import com.cydarel.lib.util.DebugUtil;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.NetworkConnectivityListener;
import com.cydarel.lib.util.NetworkUtil;
import com.cydarel.lib.util.Utils;

/**
 * The activity is both the media listener and the playback manager's consumer, so VideoView events
 * and external transport commands reach the same instance and its shared playback state.
 */
public class VideoPlayerView extends Activity implements
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnBufferingUpdateListener,
        IPlaybackManagerConsumer {

    private VideoView mVideoView = null;
    private BackgroundPlayController mBackgroundPlayController = null;
    /**
     * This is either a streaming URI or a local file path; startPlay picks setVideoURI or
     * setVideoPath through PlayerUtils.isStreamingPath. An empty string sends onCreateComplete to
     * the fallback source chain.
     */
    private String mPath = null;

    /**
     * Position in milliseconds, as VideoView.seekTo expects. It is seeded from the item's
     * CurrentPosition, may be filled from the queue result, is refreshed by stopPlay and is used
     * by startPlay to seek before starting.
     */
    private int mCurrentPosition = 0;
    /**
     * Set while the network is down. While it is set, onError neither changes the item status nor
     * opens dialogs, and mPlayErrorClickListener does not finish the activity.
     */
    private Boolean mErrorOnConnection = false;
    /**
     * Keeps error dialogs from stacking when errors repeat. Showing an error dialog sets it, and
     * the two playback issue listeners clear it when the user answers.
     */
    private Boolean mErrorDialogUp = false;

    public static final String CHECK_FOR_RESUME = "CHECK_FOR_RESUME";
    /**
     * Activity.RESULT_OK is -1 and RESULT_CANCELED is 0, so the codes 1 and 2 stay distinct from
     * them in the caller's onActivityResult.
     */
    public static final int RESULT_BROWSE = 1;
    public static final int RESULT_ERROR = 2;

    private ImageView mVideoViewCoverArt = null;
    private BaseItem mSelectedItem = null;
    /**
     * Stays 0 when a path is given directly. It is passed to BackgroundPlayController.pausePlay
     * either way.
     */
    private int mCatalogItemId = 0;
    private String mCatalogItemType = "";
    private PlayerMediaController mMediaController = null;
    private ProgressBar mVideoLoadingProgress = null;
    private NetworkConnectivityListener mNetworkConnectivityListener = null;
    /**
     * Read from the CALL_FROM_VIEW extra. When true, recordViewing is skipped and onDestroy does
     * not resume background audio.
     */
    private Boolean mCallFromView = false;
    /**
     * Cleared in onDestroy so that mPlayErrorNotRegisteredClickListener does not start account
     * flows once the activity is gone.
     */
    protected Activity mActivity = null;
    private ContentTrackerInterface mContentTracker = null;
    /**
     * While this is non-null, startPlay only shows the message and loads nothing.
     */
    private MessageWithTimerInterface mMessageWithTimer = null;

    /**
     * Defaults to true. onCreateComplete replaces it with the intent's CHECK_FOR_RESUME flag only
     * when the activity was not started with CALL_FROM_VIEW.
     */
    private Boolean mCheckForResume = true;
    /**
     * Set as the last step of onCreateComplete, which may run later from an AsyncTask. onResume
     * and onPause ignore the lifecycle until then. The transcode and geo block early returns leave
     * it false.
     */
    private Boolean mIsLoaded = false;
    private PlaybackManager mPlaybackManager;

    /**
     * Result of recordViewing. A server position is used only when it is positive, resume checking
     * is on and the item can resume. A locally known position wins: with a local 0 and a server
     * 90000, mCurrentPosition becomes 90000. With a local 30000 it stays 30000, yet resumePlayback
     * still gets both the server and the item positions.
     */
    private QueueContentViewedInterface mQueueContentViewedInterface = new QueueContentViewedInterface() {

        @Override
        public void onResults(QueueContentViewed result, Context c) {

            if (null != result && result.Position > 0 && mCheckForResume && mSelectedItem.canResume()) {
                if (mCurrentPosition == 0) {
                    mCurrentPosition = result.Position;
                }
                PlaybackController.resumePlayback(c, mVideoView,
                        result.Position,
                        mSelectedItem.CurrentPosition);
            }
        }
    };

    // async call backs
    final Runnable mUpdateCoverArtResults = new Runnable() {
        // Given with mUpdateHandler to getIcon in startPlay as the cover art callback. It calls
        // getIcon again without a handler and shows the bitmap, or hides the image view if none
        // comes back.
        public void run() {
            Bitmap b = mSelectedItem.getIcon(getApplicationContext(), null, null, 180);

            if (null != b) {
                mVideoViewCoverArt.setImageBitmap(b);
                mVideoViewCoverArt.setVisibility(View.VISIBLE);
            } else {
                mVideoViewCoverArt.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Created without a Looper argument while the activity is built, so it posts to the main
     * thread and the runnable may touch views.
     */
    final Handler mUpdateHandler = new Handler();

    /**
     * For audio items the video view shrinks to one pixel, so tapping the cover art is how the
     * controller is brought up. Kindle devices never show it.
     */
    private final View.OnClickListener mCoverArtClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (DeviceUtil.isKindle() != true) {
                mMediaController.show();
            }

        }
    };

    /**
     * Passed to the content tracker and the message timer. Choosing it ends the activity with
     * RESULT_BROWSE.
     */
    private final DialogInterface.OnClickListener mNoToServiceListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            setResult(RESULT_BROWSE);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mActivity = this;
        setContentView(R.layout.player);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        if (null != mContentTracker) {
            mContentTracker.setVideoView(mVideoView);
        }

        mVideoViewCoverArt = (ImageView) findViewById(R.id.video_item_view_image);
        mVideoLoadingProgress = (ProgressBar) findViewById(R.id.loadingVideoProgress);

        // Defaults to false when there are no extras, unlike mCheckForResume, which defaults to
        // true.
        Boolean checkForResume = false;
        Intent intent = getIntent();
        Bundle extras = null;

        if (null != intent) {
            extras = intent.getExtras();
        }

        if (null != extras) {
            mPath = extras.getString("Media");
            checkForResume = extras.getBoolean(CHECK_FOR_RESUME, false);
            mCallFromView = extras.getBoolean("CALL_FROM_VIEW", false);
        }

        // With no path supplied, the catalog's current item provides one. getFilePath runs in
        // doInBackground while a DefaultServiceHandler shows a loading message. onCreateComplete
        // then runs from onPostExecute on the main thread, after mPath is assigned.
        if (null == mPath) {
            Catalog catalog = Catalog.getInstance();
            mSelectedItem = catalog.getCurrentItem();

            if (null == mSelectedItem) {
                DebugUtil.LogE(this, "Failed to find current item in catalog", null);
                // finish only schedules the close. onCreate returns without wiring the view or
                // listeners, and onCreateComplete never runs for this instance.
                finish();
            } else {
                // The catalog's saved position becomes the starting point, so startPlay can seek
                // to it unless a later step changes it.
                mCurrentPosition = mSelectedItem.CurrentPosition;

                // Final copies let the anonymous AsyncTask read the flag and context after
                // onCreate has returned.
                final Boolean checkForResumeFinal = checkForResume;
                final Context context = this;

                String msgStatus = mActivity.getString(R.string.loading_navigation);
                final DefaultServiceHandler handler = new DefaultServiceHandler(mActivity, msgStatus, true);
                handler.show(true);

                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {

                        mPath = mSelectedItem.getFilePath(context, handler);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        handler.show(false);

                        onCreateComplete(checkForResumeFinal);
                    }
                };

                task.execute((Void[]) null);
            }
        } else {
            // When a path was supplied, mSelectedItem stays null. Every item-specific step later
            // on, including tracking and resumePlay, is then skipped.
            onCreateComplete(checkForResume);
        }
    }

    /**
     * Shared continuation for both onCreate paths. By this point mPath is set and mSelectedItem
     * may be null.
     */
    private void onCreateComplete(Boolean checkForResume) {
        if (null != mSelectedItem) {
            if (mCallFromView != true) {
                mCheckForResume = checkForResume;
                // Check for Queue Items
                mSelectedItem.recordViewing(this, mQueueContentViewedInterface);
            }

            // Id must be a decimal integer string, or Integer.parseInt throws
            // NumberFormatException and the rest of this method does not run.
            mCatalogItemId = Integer.parseInt(mSelectedItem.Id);
            CydarelApplication app = CydarelApplication.getInstance();
            app.trackEvent("Media", "Play Full Screen",
                    mSelectedItem.Name, 0);
        }

        // Make sure audio play is paused
        mBackgroundPlayController = BackgroundPlayController.getInstance();
        // Binding comes before pausePlay, and both happen before the video source is set, so audio
        // playback does not overlap the video.
        mBackgroundPlayController.bindService();
        mBackgroundPlayController.pausePlay(mCatalogItemId);

        // This activity is passed to the manager in all three roles. onDestroy calls destroy on
        // it.
        mPlaybackManager= new PlaybackManager(this, this, this);
        mMediaController = new PlayerMediaController(mSelectedItem, this, mVideoView, true, null);
        mVideoView.setMediaController(mMediaController);
        mVideoView.setKeepScreenOn(true);
        mVideoView.setWillNotCacheDrawing(false);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnPreparedListener(this);

        if (DeviceUtil.isKindle() != true) {
            mMediaController.show();
        }


        // Registered with message code 0, which is the only code mNetworkConnectionChangeHandler
        // accepts.
        if (NetworkUtil.ListenToNetworkConnection() == true) {
            // Listen for network connection changes
            mNetworkConnectivityListener = new NetworkConnectivityListener();
            mNetworkConnectivityListener.startListening(this);
            mNetworkConnectivityListener.registerHandler(mNetworkConnectionChangeHandler, 0);
        }

        // An unfinished transcode or a geo block stops setup with a dialog whose mKillClick button
        // ends with RESULT_ERROR. Both returns skip playback and leave mIsLoaded false.
        if (mSelectedItem != null) {
            if (mSelectedItem.transcodeCompleted() != true) {
                String status = mSelectedItem.transcodeStatus(this);
                String descr = String.format(getString(R.string.transcode_status_message), status);
                Utils.AlertOkH(this, mKillClick, getString(R.string.transcode_status_title),descr);
                return;
            }

            if (mSelectedItem.isGeoBlocked(this, mKillClick)) {
                return;
            }
        }

        // Fallback chain, also used by onError. With no item, a generic error dialog appears. If
        // playAnother finds no other source, the issue is reported with codes 0, 0. Otherwise the
        // new source's path is fetched and played.
        if (mPath.length() == 0) {
            // try to play another one
            if (mSelectedItem == null) {
                aleartDialog();
                mErrorDialogUp = true;
            } else if (mSelectedItem.playAnother(this) != true) {
                PlayerUtils.reportPlaybackIssue(this, mPlayErrorClickListener,
                        mPlayErrorNotRegisteredClickListener,
                        mSelectedItem, 0, 0);
                mErrorDialogUp = true;
            } else {
                playAnotherPath();
            }
        } else {
            startPlay(true);
        }

        mIsLoaded = true;
    }

    // The path of the source that playAnother chose is fetched again before playing.
    private void playAnotherPath() {
        final Context context = this;
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                mPath = mSelectedItem.getFilePath(context, null);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                startPlay(true);
            }
        };
        task.execute((Void[]) null);
    }

    private void aleartDialog() {
        // Shows mPath in the message. Its only button finishes with RESULT_ERROR and does not
        // clear mErrorDialogUp.
        new AlertDialog.Builder(VideoPlayerView.this)
                .setTitle(getString(R.string.player_error_title))
                .setMessage(
                        String.format(
                                getString(R.string.player_error),
                                mPath))
                .setNeutralButton(getString(R.string.ui_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {

                                setResult(RESULT_ERROR);
                                finish();
                            }
                        }).show();
    }

    /**
     * Menu.FIRST offsets keep these IDs apart from the IDs of the platform's own menu items.
     */
    private static final int MENU_BROWSE = Menu.FIRST;
    private static final int MENU_STOP = Menu.FIRST + 1;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.add(0, MENU_BROWSE, 0, R.string.menu_browse).setIcon(
                R.drawable.ic_menu_compass);
        menu.add(0, MENU_STOP, 0, R.string.menu_stop).setIcon(
                R.drawable.pause_button);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        boolean handled = true;

        switch (item.getItemId()) {
            case MENU_BROWSE: {
                // Both menu actions call stopPlay first, so the position and status are saved on
                // the item before the activity closes. They differ only in the result code.
                stopPlay(true);
                setResult(RESULT_BROWSE);
                finish();
                break;
            }

            case MENU_STOP: {
                stopPlay(false);
                setResult(RESULT_CANCELED);
                finish();
                break;
            }

            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Both items are made visible on every menu preparation, whatever the playback state.
        MenuItem itemPlay = menu.findItem(MENU_BROWSE);
        MenuItem itemStop = menu.findItem(MENU_STOP);
        itemPlay.setVisible(true);
        itemStop.setVisible(true);

        return true;
    }

    /**
     * The start flag chooses between starting playback and only loading and positioning the video.
     * When the message timer exists, none of that happens and the message is shown again instead.
     */
    private void startPlay(Boolean start) {
        if (mMessageWithTimer != null) {
            mMessageWithTimer.show();
        } else {
            DebugUtil.LogI(this, "About to play: " + mPath, null);
            try {
                // Stopping first lets a new source from playAnotherPath replace one that is still
                // running.
                if (mVideoView.isPlaying()) {
                    mVideoView.stopPlayback();
                }

                if (PlayerUtils.isStreamingPath(mPath)) {
                    mVideoView.setVideoURI(Uri.parse(mPath));
                } else {
                    mVideoView.setVideoPath(mPath);
                }
            } catch (Exception e) {
                // A failure to set the source is only logged. The method goes on to seek and
                // start, and any later failure surfaces through onError.
                DebugUtil.LogI(this, "Fatiled  to set play: " + mPath,
                        e);
            }

            // For an audio-only item the video view is cut to 1x1 pixels and the cover art takes
            // its place. If getIcon returns nothing right away, the default logo fills in until
            // mUpdateCoverArtResults runs.
            if (mSelectedItem != null && mSelectedItem.isMP3()) {
                // Hide the video player
                ViewGroup.LayoutParams params = mVideoView.getLayoutParams();
                params.width = 1;
                params.height = 1;
                mVideoView.setLayoutParams(params);

                // Show the art work

                mVideoViewCoverArt.setVisibility(View.VISIBLE);

                Bitmap b = mSelectedItem.getIcon(this.getApplicationContext(),
                        mUpdateHandler, mUpdateCoverArtResults, 180);

                if (null != b) {
                    mVideoViewCoverArt.setImageBitmap(b);
                } else {
                    mVideoViewCoverArt.setImageBitmap(CydarelApplication.getDefaultLogo(this));
                }

                mVideoViewCoverArt.setVisibility(View.VISIBLE);
                mVideoViewCoverArt.setOnClickListener(mCoverArtClickListener);
            }

            mVideoView.requestFocus();

            mVideoView.setVisibility(View.VISIBLE);

            // The seek happens before start so playback begins at the saved position. Only
            // positive positions are used, and a selected item must allow resuming.
            if (mCurrentPosition > 0
                    && (mSelectedItem == null || mSelectedItem.canResume())) {
                mVideoView.seekTo(mCurrentPosition);
            }

            // The spinner stays up until onPrepared, onSeekComplete or a 100 percent buffering
            // update hides it. With start false the spinner is hidden at once and the video sits
            // loaded at its position.
            if (start == true) {
                mVideoLoadingProgress.setVisibility(View.VISIBLE);
                mVideoView.start();
                resumeTracking();
            } else {
                mVideoLoadingProgress.setVisibility(View.GONE);
            }

            checkPlaybackMessage();

        }
    }

    /**
     * Called after each start or load. getUserMessage has to return a non-null string, and a
     * non-empty one appears in an OK alert titled with the media object's Title.
     */
    private void checkPlaybackMessage() {
        if (mSelectedItem != null
                && mSelectedItem.MediaObject != null) {
            String msg = mSelectedItem.MediaObject.getUserMessage();

            if (msg.length() > 0) {
                Utils.AlertOk(this, mSelectedItem.MediaObject.Title, msg);
            }
        }
    }

    /**
     * Only acts when an item is selected. The force flag, or an item status of Playing, starts
     * playback; otherwise the video is loaded paused. stopPlay records Playing when it pauses
     * running video, so leaving and returning restarts playback, while a video the user paused
     * comes back paused.
     */
    private void resumePlay(Boolean force) {
        if (mSelectedItem != null) {
            if (mSelectedItem.isPlayingState() == true
                    || force == true) {
                startPlay(true);
            } else {
                startPlay(false);
            }
        }
    }

    private void stopPlay(Boolean resume) {

        // The resume argument is ignored here. Both menu actions and every pause path run the same
        // steps.
        mVideoLoadingProgress.setVisibility(View.GONE);

        // The position is read before pause. The item's status is Playing if it was playing and Paused if
        // not; completion sets Stopped and an error sets Resume.
        mCurrentPosition = PlayerUtils.getCurrentPosition(mVideoView);
        if (mSelectedItem != null) {
            mSelectedItem.CurrentPosition = mCurrentPosition;

            if (mVideoView.isPlaying()) {
                mSelectedItem.mVideoStatus = CatalogItemVideoStatusEnum.Playing;
            } else {
                mSelectedItem.mVideoStatus = CatalogItemVideoStatusEnum.Paused;
            }
        }
        // The pause, the tracker stop and the server position update happen only when something is
        // playing. The position is sent only when it is above 0.
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            stopTracking();
            if (mSelectedItem != null && mSelectedItem.CurrentPosition > 0) {
                mSelectedItem.recordViewingPosition(this,
                        mSelectedItem.CurrentPosition);
            }
        }

    }

    /**
     * A missing view or an exception from the view reads as not playing, so lifecycle and key
     * handling can call this at any time.
     */
    public Boolean isPlaying() {
        Boolean playing;

        try {
            if (null != mVideoView) {
                playing = mVideoView.isPlaying();
            } else {
                playing = false;
            }

        } catch (Exception e) {
            playing = false;
        }

        return playing;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Before onCreateComplete finishes, there is nothing loaded to resume.
        if (mIsLoaded) {
            resumePlay(false);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saves position and status only when video is actually running, so a paused video keeps
        // the Paused status that resumePlay relies on.
        if (isPlaying() && mIsLoaded) {
            stopPlay(true);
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
        // Shuts down the manager, the message timer and the network listener. Audio paused in
        // onCreateComplete is then resumed, unless the activity was started with CALL_FROM_VIEW.
        super.onDestroy();
        if (null != mPlaybackManager) {
            mPlaybackManager.destroy();
        }

        if (mMessageWithTimer != null) {
            mMessageWithTimer.kill();
        }
        mActivity = null;

        if (null != mNetworkConnectivityListener) {
            mNetworkConnectivityListener.stopListening();
        }

        if (mCallFromView != true
                && mBackgroundPlayController != null) {
            mBackgroundPlayController.resumePlay(false, 0);
        }
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call
     * onCompletion. During a network loss only the spinner, the analytics event and the tracker
     * stop take effect. Otherwise the item is marked Resume and the fallback chain runs, unless an
     * error dialog is already showing.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {

        mVideoLoadingProgress.setVisibility(View.GONE);
        if (mSelectedItem != null) {
            CydarelApplication app = CydarelApplication.getInstance();
            app.trackEvent("Media", "Playback Error",
                    mSelectedItem.Name, what);
        }

        stopTracking();

        if (mErrorOnConnection != true) {
            // update content status
            if (null != mSelectedItem) {
                mSelectedItem.mVideoStatus = CatalogItemVideoStatusEnum.Resume;
            }

            if (mErrorDialogUp == false) {

                // try to play another one
                if (mSelectedItem == null) {
                    aleartDialog();
                    mErrorDialogUp = true;
                } else if (mSelectedItem.playAnother(this) != true) {

                    PlayerUtils.reportPlaybackIssue(this, mPlayErrorClickListener,
                            mPlayErrorNotRegisteredClickListener,
                            mSelectedItem, what, extra);
                    mErrorDialogUp = true;
                } else {
                    playAnotherPath();
                }
            }
        }

        return true;

    }

    /**
     * Clears the dialog flag for every button, so the next error can show a dialog again. Only the
     * positive button with the network up finishes with RESULT_ERROR. Any other answer leaves the
     * activity open.
     */
    private final DialogInterface.OnClickListener mPlayErrorClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mErrorDialogUp = false;
            if (which == DialogInterface.BUTTON_POSITIVE
                    && mErrorOnConnection == false) {
                setResult(RESULT_ERROR);
                finish();
            }

        }
    };

    /**
     * The positive button starts an upgrade or a device activation, depending on
     * Constants.SendForUpgrade. The activity stays open either way.
     */
    private final DialogInterface.OnClickListener mPlayErrorNotRegisteredClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mErrorDialogUp = false;
            if (which == DialogInterface.BUTTON_POSITIVE) {

                if (mActivity != null) {
                    if (Constants.SendForUpgrade == true) {
                        AccountUtil.AskUserForUpgrade(mActivity);
                    } else {
                        AccountUtil.startDeviceActivation(mActivity, 5, "");
                    }
                }
            }
        }
    };

    /**
     * Marks the item Stopped and records the completed viewing before finishing with RESULT_OK.
     * With no item, only tracking stops and the activity finishes.
     */
    public void onCompletion(MediaPlayer mp) {

        if (mSelectedItem != null) {
            mVideoLoadingProgress.setVisibility(View.GONE);
            mSelectedItem.mVideoStatus = CatalogItemVideoStatusEnum.Stopped;
            mSelectedItem.recordViewingCompleted(this);
        }
        stopTracking();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Preparation, seek completion and full buffering each hide the spinner and start tracking.
     * Because startTracking only creates the tracker once, repeated events just resume it.
     */
    public void onPrepared(MediaPlayer mp) {
        mVideoLoadingProgress.setVisibility(View.GONE);

        startTracking();
    }

    public void onSeekComplete(MediaPlayer mp) {
        mVideoLoadingProgress.setVisibility(View.GONE);
        startTracking();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (percent == 100) {
            mVideoLoadingProgress.setVisibility(View.GONE);
            startTracking();
        }
    }

    /**
     * The first call with an item creates the tracker and the message timer. Later calls resume
     * the tracker and show the timer's message again. Once the timer exists, startPlay shows it
     * rather than starting playback. Without an item, nothing is tracked.
     */
    private void startTracking() {
        // Start syncing
        if (mSelectedItem != null && mContentTracker == null) {
            mContentTracker = mSelectedItem.startTracking(mVideoView, null, this, mNoToServiceListener);
            if (mMessageWithTimer == null) {
                mMessageWithTimer = mSelectedItem.startMessageTimer(mVideoView, this, mNoToServiceListener);
            }
        } else if (mContentTracker != null) {
            mContentTracker.resume();

            if (mMessageWithTimer != null) {
                mMessageWithTimer.show();
            }
        }
    }

    /**
     * The tracker is paused, not dropped, so startTracking and resumeTracking can resume the same
     * instance. Unlike startTracking, resumeTracking never creates one.
     */
    private void stopTracking() {
        if (mContentTracker != null) {
            mContentTracker.stop();
        }
    }

    private void resumeTracking() {
        if (mContentTracker != null) {
            mContentTracker.resume();
        }
    }

    /**
     * arg1 carries the connection state and obj must be a Context. Any state other than 1 saves
     * position, sets the connection flag and asks the user what to do. A state of 1 clears the
     * flag and resumes only if the network check passes. Any what other than 0 throws
     * IllegalArgumentException.
     */
    private final Handler mNetworkConnectionChangeHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    int state = msg.arg1;
                    if (state != 1) {
                        stopPlay(true);
                        mErrorOnConnection = true;

                        // let the user know
                        NetworkConnectionChangeHandler.handleConnectionChange((Context) msg.obj, mNetworkConnectionMessageHandler);
                    } else if (state == 1) {
                        // check for network
                        if (NetworkUtil.IsNetworkUp2((Context) msg.obj, false, null, true) == true) {
                            mErrorOnConnection = false;
                            resumePlay(false);
                        }
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unknown message id "
                            + msg.what);
            }
        }
    };

    /**
     * Receives the user's answer from NetworkConnectionChangeHandler.handleConnectionChange. An
     * unknown what throws IllegalArgumentException.
     */
    private final Handler mNetworkConnectionMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // MSG_NO ends the activity with RESULT_ERROR, and MSG_YES leaves it running.
                case NetworkConnectionChangeHandler.MSG_NO:
                    setResult(RESULT_ERROR);
                    finish();
                    break;
                case NetworkConnectionChangeHandler.MSG_YES:
                    break;
                default:
                    throw new IllegalArgumentException("Unknown message id " + msg.what);
            }
        }
    };

    @Override
    public void onMediaPlayPause() {
        if (isPlaying()) {
            stopPlay(true);
        } else {
            startPlay(true);
        }
    }

    @Override
    public boolean isContentPlaying() {
        return isPlaying();
    }

    @Override
    public void onMediaPlay() {
        startPlay(true);
    }

    @Override
    public void onMediaPlayNext() {
        // Next and previous only close the activity without setting a result, which leaves the
        // default RESULT_CANCELED unless an earlier step set one.
        finish();
    }

    @Override
    public void onMediaPlayPrevious() {
        finish();
    }

    @Override
    public void onMediaPause() {
        stopPlay(true);
    }

    @Override
    public void onMediaStop() {
        stopPlay(false);
    }

    @Override
    public void onMediaFastForwad() {
        // Transport commands from the manager pass true, so they really seek. The media keys in
        // onKeyUp pass false.
        fastForward(true);
    }

    @Override
    public void onMediaRewind() {
        rewind(true);
    }

    /**
     * Does nothing unless playing. It adds 10000 ms to the current position and shows the
     * controller for 20000 ms. Example: 5000 becomes 15000, and the seek happens only when
     * changePos is true.
     */
    public void fastForward(Boolean changePos) {
        if (isPlaying()) {
            mVideoView.requestFocus();
            if (DeviceUtil.isKindle() != true) {
                mMediaController.show(20000);
            }

            int pos = PlayerUtils.getCurrentPosition(mVideoView);
            pos += 10000;

            if (changePos == true) {
                mVideoView.seekTo(pos);
            }
        }
    }

    /**
     * Subtracts 10000 ms and clamps at 0. Example: 4000 becomes -6000 and then 0. The controller
     * shows and the seek happens under the same conditions as in fastForward.
     */
    public void rewind(Boolean changePos) {
        if (isPlaying()) {
            mVideoView.requestFocus();
            int pos = PlayerUtils.getCurrentPosition(mVideoView);

            if (DeviceUtil.isKindle() != true) {
                mMediaController.show(20000);
            }

            pos -= 10000;
            if (pos < 0) {
                pos = 0;
            }
            if (changePos == true) {
                mVideoView.seekTo(pos);
            }
        }
    }

    // KEY listener to recive DPAD Events
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Keys marked as handled do not reach super.onKeyUp. Back and the B button finish with
        // whatever result is already set, and the directional keys only return focus to the video
        // view.
        int code = keyCode;

        boolean handled = false;

        switch (code) {
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_BACK: {
                finish();
                handled = true;
                break;
            }

            case KeyEvent.KEYCODE_DPAD_UP: {
                mVideoView.requestFocus();
                handled = true;
                break;
            }

            case KeyEvent.KEYCODE_DPAD_DOWN: {
                mVideoView.requestFocus();
                handled = true;
                break;
            }

            case KeyEvent.KEYCODE_DPAD_LEFT: {
                mVideoView.requestFocus();
                handled = true;
                break;

            }

            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                mVideoView.requestFocus();
                handled = true;
                break;
            }

            // Unlike onResume, a paused video is forced to start here, because resumePlay gets
            // true.
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                if (isPlaying()) {
                    stopPlay(true);
                } else {
                    resumePlay(true);
                }

                handled = true;
                break;
            }

            // With changePos false, the media rewind and fast-forward keys only show the
            // controller and do not seek. When nothing is playing, the key falls through to super.
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                if (isPlaying()) {
                    handled = true;
                    rewind(false);
                }
                break;

            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                if (isPlaying()) {
                    handled = true;
                    fastForward(false);
                }
                break;
        }

        return handled || super.onKeyUp(keyCode, event);
    }

    /**
     * Ends the activity with RESULT_ERROR from the transcode status alert and the geo block check.
     */
    DialogInterface.OnClickListener mKillClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            setResult(RESULT_ERROR);
            finish();
        }
    };
}

/*
 * Plays one audio item at a time in a bound Android service that clients drive through the
 * PlayerInterface binder, and keeps an ongoing status-bar notification showing title, progress and
 * a play, pause or stop icon. playFile resets the single MediaPlayer and looks up the item on an
 * AsyncTask worker. onPostExecute then calls setDataSource and prepareAsync, and onPrepared seeks
 * to the saved position and starts once audio focus is granted. While playing, a Timer repaints
 * the notification progress and a ContentTracker follows playback; both are started and stopped
 * together. Completion and errors reach registered client callbacks through mHandler, and
 * phone-call states pause playback and later resume it through the mResumePlay flag.
 */
package com.cydarel.app.appservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.data.Catalog;
import com.cydarel.app.data.ContentItem;
import com.cydarel.app.ui.ContentItemView;
import com.cydarel.app.ui.NavList;
import com.cydarel.app.ui.controllers.IPlaybackManagerConsumer;
import com.cydarel.app.ui.controllers.PlaybackManager;
import com.cydarel.app.util.ContentTracker;
import com.cydarel.app.util.PlayerUtils;
import com.cydarel.lib.common.LoadAppInterface;
import com.cydarel.lib.common.LoadAppResult;
import com.cydarel.lib.util.DebugUtil;

import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The one instance takes the MediaPlayer buffering, prepared and error events, and, as
 * IPlaybackManagerConsumer, the play, pause and stop requests routed through the PlaybackManager
 * built in onCreate.
 */
public class PlayerService extends Service implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener, IPlaybackManagerConsumer {
    public static final String PLAYER_SERVICE = "com.cydarel.app.appservice.PLAYER_SERVICE";
    
    // this is the ID for the notifications
    public static final int NOTIFICATION_ID = 1;
    public static final int NOTIFICATION_COMPLETE_ID = 2;

    /**
     * Holds the client callbacks added through registerCallback; they are only walked inside
     * mHandler, between beginBroadcast and finishBroadcast.
     */
    final RemoteCallbackList<PlayerInterfaceCallback> mCallbacks = new RemoteCallbackList<PlayerInterfaceCallback>();

    private NotificationManager notificationManager;
    /**
     * The single notification whose RemoteViews is edited in place and reposted under
     * NOTIFICATION_ID after every state change; it is built in onCreate, so every binder method
     * relies on onCreate having run, which Android ensures before onBind.
     */
    private Notification mDownloadNotification;
    /**
     * One player for the whole service lifetime: playFile reuses it through reset, and onDestroy
     * releases it.
     */
    private MediaPlayer mp = null;
    /**
     * A cancelled Timer cannot be scheduled again, so startUpdateTime builds a new one each time.
     */
    Timer mUpdateTime = null;

    private Boolean isReadyToPlay = false;


    /**
     * Id of the loaded item; playFile compares it case-insensitively to choose between seeking and
     * loading, and pause and the launch intent parse it as an int. The binder stop clears it only
     * when the player was playing.
     */
    private String mCurrentContentId = null;
    private String mTitle = "";
    private ContentItem mCurrentItem = null;
    /**
     * Position in milliseconds that onPrepared and resume seek to, but only when it is above zero
     * and the item reports canResume.
     */
    private int mCurrentPosition = 0;

    /**
     * Built lazily by startTracking from mCurrentItem; it is set to null whenever the item
     * changes, so the next startTracking builds one for the new item instead of resuming the old
     * one.
     */
    private ContentTracker mContentTracker = null;

    private PlaybackManager mPlaybackManager;
    
    /**
     * Filled in asynchronously by mLoadAppInterface after the loadApp call in onCreate; it stays
     * null until then.
     */
    protected LoadAppResult mResult = null;
    
    /**
     * Attached to the notification on every repost; it opens NavList until playFile replaces it
     * with an intent for ContentItemView and the current item.
     */
    private PendingIntent mLaunchIntent;
    
    /**
     * Period in milliseconds of the progress timer; onCreate sets it to 1000 on API level 10 and
     * below and to 10000 above that.
     */
    public int TIME_UPDATE = 1000;

    /**
     * True while playback is paused by a phone call. While it is set, onPrepared does not start
     * playback and resume does nothing. The call-idle state clears it, and so do onMediaPause and
     * onMediaStop.
     */
    public Boolean mResumePlay = false;

    /** * * Notified when the application data has been loaded. * */
    private LoadAppInterface mLoadAppInterface = new LoadAppInterface() {
      /** * * Receives the loaded application data. */
      @Override
      public void onResults(LoadAppResult results, Context context) {
        // A null result leaves any earlier value in place.
        if (results != null) {
          // save the results to our internal variable
          mResult = results;
        }
      }
    };
 

    /**
     * The same stub is returned to every client, so all bound clients share one player and one
     * notification.
     */
    private final PlayerInterface.Stub mBinder = new PlayerInterface.Stub() {
        // When the id matches the loaded item, the call only seeks through resume and returns. For
        // example, with item "12" loaded at mCurrentPosition 0, playFile("12", …, 30000, …) calls
        // resume(30000). If the position equals mCurrentPosition, the call does nothing at all.
        // Any other id stops the old tracking, updates the notification and launch intent, resets
        // the player and hands loading to an AsyncTask.
        public void playFile (String contentId, String title, String location, int position, int length) throws RemoteException {
            try
            {
                DebugUtil.LogI(this,"About to play file: "+location, null);
                final Context context = getApplicationContext();
                if (mCurrentContentId != null) {
                    if (mCurrentContentId.equalsIgnoreCase(contentId)) {
                        // just resume play back
                        if (position != mCurrentPosition) {
                            resume (position);
                        }
                        return;
                    }
                    // we were playing something else so stop and start this
                    stopTracking ();
                    // Dropping the old tracker makes the next startTracking build one for the new
                    // item.
                    mContentTracker = null;
                }
                // set status the the correct ID
                mCurrentContentId = contentId;
                mTitle = title;
                mDownloadNotification.contentView.setImageViewResource(R.id.status_icon, R.drawable.ic_logo);
                mDownloadNotification.contentView.setImageViewResource(R.id.player_icon, R.drawable.play_button);
                mDownloadNotification.contentView.setTextViewText(R.id.status_text, mTitle);
                Intent startActivityIntent = new Intent(PlayerService.this, ContentItemView.class);
                // The id must parse as a decimal int; otherwise NumberFormatException reaches the
                // outer catch and is only logged, after the id and title have already been
                // replaced.
                startActivityIntent.putExtra("CONTENT_ITEM",Integer.parseInt(mCurrentContentId));
                startActivityIntent.putExtra("CALL_FROM_SERVICE",true);
                // FLAG_UPDATE_CURRENT with request code 0 rewrites the extras of the existing
                // PendingIntent, so tapping the notification opens the newest item.
                mLaunchIntent= PendingIntent.getActivity(context,0,
                    startActivityIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
                mDownloadNotification.contentIntent = mLaunchIntent;

                // reset returns the player to the Idle state, which setDataSource in onPostExecute
                // requires; it must run before that callback.
                mp.reset ();
                isReadyToPlay = false;
                mCurrentPosition = position;
                // The item lookup runs in the background; onPostExecute runs on the main thread,
                // where prepareAsync() starts preparing and onPrepared starts playback.
                AsyncTask<Void, Void, Void> retTask = new AsyncTask<Void, Void, Void>() {
                    // Written in doInBackground and read in onPostExecute; AsyncTask runs these
                    // two steps in that order and makes the worker's write visible on the main
                    // thread.
                    String loc = "";
                    @Override
                    protected Void doInBackground(Void... params) {
                        // this will block this thread until it is ready - this is ok as we have a seperate one to go play
                        Catalog catalog = Catalog.getInstance();
                        // The catalog's current background item is used first; the item is loaded
                        // by the parsed id only when the catalog returns null.
                        mCurrentItem = (ContentItem) catalog.getCurrentBackgroundItem();
                        if (mCurrentItem == null) {
                            mCurrentItem = ContentItem.getContentItem(Integer.parseInt(mCurrentContentId), context);
                        }
                        if (mCurrentItem != null) {
                            catalog.addItem(mCurrentItem, 4);
                        } 
                        // An empty location means the path comes from the item. If no item was
                        // found either, loc stays empty.
                        if (location.length() == 0) {
                             DebugUtil.LogI(this,"Got to play file: "+location, null);
                            if (mCurrentItem != null)
                                loc = mCurrentItem.getFilePath(context, null);
                        }
                        else {
                            loc = location;
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void arg) {
                        try {
                            // This runs on the main thread. prepareAsync returns at once, and
                            // playback continues in onPrepared; an exception here is only logged.
                            mp.setDataSource(loc);
                            mp.prepareAsync();
                        } catch (Exception e) {
                            DebugUtil.LogE(this,"Failed to play file: "+loc, e);
                        }
                        // The empty end-time text makes the progress bar indeterminate while the
                        // file prepares.
                        updateNotification(mCurrentPosition,"","");
                    }
                };

                retTask.execute((Void[])null);
                
            } catch (Exception e)
            {
                DebugUtil.LogE(this,"Failed to play file: "+location, e);
            }

            // mOnCompletionListener (set in onCreate) stays, so the end is reported to the callbacks.


        }

        // Returns the requested target, not where the player settles. For example, at 10000 ms
        // with a step of 15000, it seeks to 25000 and returns 25000.
        public int forward(int step) throws RemoteException {
            int pos = PlayerUtils.getCurrentPosition(mp);
            pos += step; 
            mp.seekTo(pos);
            return pos;
        }

        // At 5000 ms with a step of 10000, it passes -5000 to seekTo and returns -5000.
        public  int rewind(int step) throws RemoteException {
            int pos = PlayerUtils.getCurrentPosition(mp);
            pos -= step; 
            mp.seekTo(pos);
            return pos;
        }


        // Returns the position at the moment of pausing, or 0 when nothing was playing. The timer
        // and tracker stop before the player pauses. Exceptions are swallowed: if
        // mCurrentContentId is null, the parse throws and the notification is not reposted.
        public int pause(int itemId) throws RemoteException {
            DebugUtil.LogI(this,"About to pause file: "+Integer.toString(itemId), null);
            int res = 0;
            try {
                if (isContentPlaying()) {
                    res = PlayerUtils.getCurrentPosition(mp);
                    stopUpdateTime ();
                    if (mp != null)
                        mp.pause ();
                }
                // Paused item matches the current one or any other item: pause icon.
                if (itemId == Integer.parseInt(mCurrentContentId)) {
                    mDownloadNotification.contentView.setImageViewResource(R.id.player_icon, R.drawable.pause_button);
                }
                else {
                    mDownloadNotification.contentView.setImageViewResource(R.id.player_icon, R.drawable.pause_button);
                }
                mDownloadNotification.contentIntent = mLaunchIntent;

                // Refreshing when makes the notification timestamp reflect this change.
                mDownloadNotification.when = System.currentTimeMillis();
                notificationManager.notify(NOTIFICATION_ID, mDownloadNotification);
            } catch (Exception e) {

            }
            return res;
        }

        // Does nothing while a call pause is pending. A positive position is stored and seeked to
        // if the item can resume; resume(0) keeps the current spot. Start goes through mpStart and
        // audio focus, but the timer and tracker are restarted whatever mpStart returns.
        public void resume(int position) throws RemoteException {
            try {
                if (!mResumePlay) {// not paused by a phone call
                    if (position > 0) {
                        mCurrentPosition = position;
                        if ((mCurrentPosition > 0) && (mCurrentItem.canResume())) {
                            mp.seekTo(mCurrentPosition); // continue from the saved position
                        }
                    }
                    if (!mp.isPlaying ()) {
                        mpStart();
                    }
                    startUpdateTime ();
                    // set notification icon
                    mDownloadNotification.contentView.setImageViewResource(R.id.player_icon, R.drawable.play_button);
                    mDownloadNotification.when = System.currentTimeMillis();
                    mDownloadNotification.contentIntent = mLaunchIntent;
                    notificationManager.notify(NOTIFICATION_ID, mDownloadNotification);
                }
            } 
            catch (Exception e) {
            }
        }

        // Returns the position only if the player was playing. Only then is the player stopped and
        // the id and tracker cleared, so a later playFile treats any id as new. When paused, the
        // id stays, and playFile with the same id resumes. The notification is always reposted and
        // then cancelled, which removes it from the status bar.
        public int stop() throws RemoteException {
            int pos = 0;
            try {
                if (mp.isPlaying ()) {
                    pos = PlayerUtils.getCurrentPosition(mp);
                    stopUpdateTime ();
                    mp.stop ();
                    mCurrentContentId = null;
                    mContentTracker = null;
                }
                mDownloadNotification.contentView.setImageViewResource(R.id.player_icon, R.drawable.stop_button);
                mDownloadNotification.when = System.currentTimeMillis();
                mDownloadNotification.contentIntent = mLaunchIntent;
                notificationManager.notify(NOTIFICATION_ID, mDownloadNotification);
                notificationManager.cancel(NOTIFICATION_ID);
            } 
            catch (Exception e) {
            }

            return pos;
        }
        // Null callbacks are ignored; RemoteCallbackList removes callbacks whose client process
        // has died.
        public void registerCallback(PlayerInterfaceCallback cb) throws RemoteException {
            if (cb != null) mCallbacks.register(cb);
        }
        public void unregisterCallback(PlayerInterfaceCallback cb) throws RemoteException {
            if (cb != null) mCallbacks.unregister(cb);
        }
        public int getPid() throws RemoteException {
            return android.os.Process.myPid();
        }
        // Returns 0 when the position lookup throws.
        public int position() throws RemoteException {
            int pos = 0;
            try {
                pos = PlayerUtils.getCurrentPosition(mp);
            } 
            catch (Exception e) {}
            return pos;
        }
    };

    /**
     * Shared buffer behind mFormatter; stringForTime empties it before each format, because the
     * Formatter appends to it.
     */
    StringBuilder mFormatBuilder;
    Formatter mFormatter;
    /**
     * Registered on the player in onCreate, and also called directly from setProgress. It cancels
     * only the timer, shows the stop icon, and leaves the client broadcast to mHandler.
     */
    MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion (MediaPlayer mp) {
            DebugUtil.LogD(this, "onCompletion called", null);

            if (mUpdateTime != null)
                mUpdateTime.cancel ();
            mDownloadNotification.contentView.setImageViewResource(R.id.player_icon, R.drawable.stop_button);
            mDownloadNotification.when = System.currentTimeMillis();
            mDownloadNotification.contentIntent = mLaunchIntent;
            notificationManager.notify(NOTIFICATION_ID, mDownloadNotification);
            // Posting to mHandler moves the broadcast onto the handler's thread, even when this
            // listener is called from the Timer thread.
            mHandler.sendMessage (mHandler.obtainMessage (REPORT_COMPLETE_MSG));
        }
    };

    /**
     * Message codes for mHandler; an error message carries the MediaPlayer what and extra codes in
     * arg1 and arg2.
     */
    private static final int REPORT_COMPLETE_MSG = 1;
    private static final int REPORT_ERROR_MSG = 2;
    /**
     * Created with the service on the main thread, so broadcasts run there one at a time; this
     * keeps the beginBroadcast and finishBroadcast pairs from overlapping, which
     * RemoteCallbackList requires.
     */
    private final Handler mHandler = new Handler () { 
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case REPORT_COMPLETE_MSG:
                // Broadcast to all clients the new value.
                final int N = mCallbacks.beginBroadcast();
                for (int i=0; i<N; i++) {
                    try {
                        // Sends the id current when the message is handled, which is null if stop
                        // ran in between.
                        mCallbacks.getBroadcastItem(i).completion(mCurrentContentId);
                    } catch (RemoteException e) {
                        // The RemoteCallbackList will take care of removing
                        // the dead object for us.
                    }
                }
                mCallbacks.finishBroadcast();
                break;
            case REPORT_ERROR_MSG:
                // Broadcast to all clients the new value.
                final int N2 = mCallbacks.beginBroadcast();
                for (int i=0; i<N2; i++) {
                    try {
                        // arg1 and arg2 are the what and extra codes that onError received.
                        mCallbacks.getBroadcastItem(i).error(mCurrentContentId, msg.arg1, msg.arg2);
                    } catch (RemoteException e) {
                        // the RemoteCallbackList will take care of removing
                    }
                }
                mCallbacks.finishBroadcast();
                break;

            default:
                super.handleMessage (msg);
            }
        }
    };

    /**
     * RINGING or OFFHOOK pauses playback only if it is playing, and sets mResumePlay. IDLE
     * restarts only when mResumePlay is set. For example: playing, then RINGING pauses and sets
     * the flag; OFFHOOK after answering finds nothing playing and does nothing; IDLE clears the
     * flag and starts again through audio focus.
     */
    PhoneStateListener mPhoneStateListener = new PhoneStateListener ()
    {
        /* (non-Javadoc)
         * @see android.telephony.PhoneStateListener#onCallStateChanged(int, java.lang.String)
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:	// A call is incoming
                // if we are currently playing content stop it
                if (isContentPlaying())
                {
                    mResumePlay = true;
                    if (mp != null)
                        mp.pause ();
                    stopUpdateTime ();
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:	// the call is finished
                // if we just received a phone call start again
                if (mResumePlay)
                {
                    mResumePlay = false;	
                    // Starts as true so the timer also restarts when the player is already
                    // playing.
                    Boolean started = true;
                    if (!isContentPlaying())
                        started = mpStart();
                    if (started)
                        startUpdateTime ();
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:	// an outgoing call is started
                // stop the content playing
                if (isContentPlaying())
                {
                    mResumePlay = true;
                    if (mp != null)
                        mp.pause ();
                    stopUpdateTime ();
                }
                break;
            }

            super.onCallStateChanged(state, incomingNumber);
        }
    };

    @Override
    public void onCreate() 
    {
      super.onCreate();



      
        Context context = getApplicationContext();
        
        // The phone listener is registered here and removed in onDestroy.
        registerPhoneListener ();

        if (Build.VERSION.SDK_INT <= 10)
            TIME_UPDATE = 1000;
        else
            TIME_UPDATE = 10000; // once every 10 seconds on newer versions

        // The service is the consumer, so this manager's play, pause and stop requests reach
        // onMediaPlay, onMediaPause and onMediaStop; mpStart asks it for audio focus.
        mPlaybackManager = new PlaybackManager (context, this, null);

        // create the player and listerners and other parts
        mp = new MediaPlayer();
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        // Display a notification about us starting.  We put an icon in the status bar.
        int icon = R.drawable.ic_logo;
        CharSequence tickerText = String.format(context.getString(R.string.player_status),context.getString(R.string.title_main));
        long when = System.currentTimeMillis();

        mDownloadNotification = new Notification(icon, tickerText, when);

        // FLAG_ONGOING_EVENT keeps the user from swiping the notification away; only the binder
        // stop cancels it.
        mDownloadNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        // The player_progress layout supplies the status_icon, player_icon, status_text,
        // status_progress, time_now and time_end views that later methods rewrite.
        mDownloadNotification.contentView = new RemoteViews(getPackageName(), R.layout.player_progress);
        
        final Intent intent = new Intent(this, NavList.class);
        intent.putExtra("CALL_FROM_SERVICE", true);

        mLaunchIntent = PendingIntent.getActivity(context,0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        
        String ns = Context.NOTIFICATION_SERVICE;
        notificationManager = (NotificationManager) getSystemService(ns);

        // Setting these listeners here, before any playFile, ensures that every prepare, error and
        // completion of the reused player reaches this service.
        mp.setOnBufferingUpdateListener(this);
        mp.setOnCompletionListener(mOnCompletionListener);
        mp.setOnPreparedListener(this);
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnErrorListener(this);
        
        if (mContentTracker != null)
            mContentTracker.setMediaPlayer (mp);

        // loadApp returns its data through mLoadAppInterface, which stores it in mResult.
        CydarelApplication.getInstance().loadApp(null, null, context, mLoadAppInterface);

    }

    public IBinder onBind (Intent arg0) 
    {

        return mBinder;
    }

    /**
     * Cancels any earlier timer first, so only one runs. It then starts or resumes tracking and
     * fires setProgress on the Timer's own thread after TIME_UPDATE ms and every TIME_UPDATE ms
     * after that; with 10000, the first refresh comes ten seconds after start.
     */
    private void startUpdateTime ()
    {
        stopUpdateTime ();
        startTracking ();

        // periodically refresh the progress shown in the notification
        mUpdateTime = new Timer ();
        mUpdateTime.scheduleAtFixedRate(new UpdateTimeTask (), TIME_UPDATE, TIME_UPDATE);
    }

    /**
     * The cancelled Timer stays in mUpdateTime, and the tracker is stopped but kept, so the next
     * start resumes it.
     */
    private void stopUpdateTime ()
    {
    	if (mUpdateTime != null)
            mUpdateTime.cancel();
        stopTracking ();
    }

    @Override
    public void onStart (Intent intent, int startId)
    {
        super.onStart (intent, startId);
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId)
    {
        return super.onStartCommand (intent, flags, startId);
    }

    /**
     * Unregistering the phone listener keeps call events from reaching the player after release.
     */
    @Override
    public void onDestroy ()
    {
        super.onDestroy ();
        if (mUpdateTime != null)
            mUpdateTime.cancel();
        mp.release();
        // Unregister all callbacks.
        mCallbacks.kill();
        unregisterPhoneListener ();
    }
    // MediaPlayer onBufferingUpdateListener 
    //can update media controller here with what is on the players buffer cache

    public void onBufferingUpdate(MediaPlayer arg0, int percent) {
        // A fully buffered stream starts or resumes tracking.
        if (percent == 100) startTracking (); 
    }

    /**
     * Runs on the main thread after prepareAsync. It seeks first, for example to 45000 ms when
     * mCurrentPosition is 45000 and the item can resume. It starts only when no call pause is
     * pending and audio focus is granted, and it starts the timer only after a successful start.
     */
    public void onPrepared(MediaPlayer player) {
        // Called when the media file is ready for playback.
        if (mCurrentItem != null) {
            if ((mCurrentPosition > 0) && (mCurrentItem.canResume())) {
                mp.seekTo(mCurrentPosition); // continue from the saved position
            }
        }


        if (!mResumePlay)
            if (mpStart())
                startUpdateTime ();
    }

    /* (non-Javadoc)
     * @see android.media.MediaPlayer.OnSeekCompleteListener#onSeekComplete(android.media.MediaPlayer)
     */
    public void onSeekComplete(MediaPlayer arg0) {
        // A finished seek restarts or resumes tracking from the new position.
        startTracking ();
    }

    /**
     * Cancels the timer, shows the stop icon with an error line naming the title, reposts the
     * notification, sends the what and extra codes to clients and stops tracking. Because it
     * returns false, MediaPlayer then calls the completion listener, so clients also receive
     * completion after the error.
     */
    @Override
    public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
        DebugUtil.LogD(this, "onError called: "+arg1, null);
        if (mUpdateTime != null)
            mUpdateTime.cancel ();
        mDownloadNotification.contentView.setImageViewResource(R.id.player_icon, R.drawable.stop_button);

        String errorText = String.format(getString(R.string.media_player_error_short),mTitle);
        mDownloadNotification.contentView.setTextViewText(R.id.status_text, errorText);
        mDownloadNotification.when = System.currentTimeMillis();
        mDownloadNotification.contentIntent = mLaunchIntent;

        try {
            if (notificationManager != null)
                notificationManager.notify(NOTIFICATION_ID, mDownloadNotification);
        } catch (Exception e) {
            e.printStackTrace ();
        }
        mHandler.sendMessage (mHandler.obtainMessage (REPORT_ERROR_MSG, arg1, arg2));

        stopTracking ();

        return false;
    }

    /**
     * Runs on the Timer's background thread, not the main thread.
     */
    class UpdateTimeTask extends TimerTask {
        public void run() {	
            // set current time
            setProgress ();
        }
    }

    /**
     * Scales the position to the 0–1000 range of the progress bar. For example, 90000 ms of 360000
     * gives 1000 × 90000 / 360000 = 250, with "01:30" and "06:00". With no positive duration, the
     * raw position is passed with an empty end time, and the bar turns indeterminate. Returns the
     * position in milliseconds, or 0 when not playing.
     */
    private int setProgress() {
        int position = 0;
        if ( ((mp != null) || (isReadyToPlay)) && mp.isPlaying()) {
            try {
                position = PlayerUtils.getCurrentPosition(mp);
            }
            catch (Exception e) {	}
            int duration = 0;
            try {
                duration = mp.getDuration();
            }
            catch (Exception e) { }
            long pos = 0;
            String endtime = "";
            String nowtime = "";
            if (duration > 0) {

                // The long factor avoids int overflow: with int math, 1000 × position passes
                // Integer.MAX_VALUE once the position exceeds 2147483 ms, about 35.8 minutes.
                pos = 1000L * position / duration;
                endtime = stringForTime (duration);
            }
            else {
                pos = position;
            }
            if (position > 0) {
                nowtime = stringForTime (position);
                if (!mp.isPlaying ()) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }

            updateNotification((int)pos, nowtime, endtime);

        }
        return position;
    }
    /**
     * For example, 3725000 ms gives 3725 s, which is 1 h 2 min 5 s, so "1:02:05"; 90000 ms gives
     * "01:30". On any exception it returns "".
     */
    private String stringForTime(int timeMs) {
        String mTimeDisplay = "";
        try {
            int totalSeconds = timeMs / 1000;

            int seconds = totalSeconds % 60;
            int minutes = (totalSeconds / 60) % 60;
            int hours   = totalSeconds / 3600;

            // Formatter appends to mFormatBuilder, so without this reset each result would contain
            // every earlier one.
            mFormatBuilder.setLength(0);
            if (hours > 0) {
                mTimeDisplay = mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
            }
            else {
                mTimeDisplay = mFormatter.format("%02d:%02d", minutes, seconds).toString();
            }
        }
        catch (Exception e) { }

        return mTimeDisplay;
    }

    /**
     * The progress bar's maximum is 1000, which matches the scale in setProgress. Reposting under
     * the same NOTIFICATION_ID replaces the shown notification rather than adding one.
     */
    private void updateNotification (int timeNow, String timeNowDisplay, String timeEndDisplay)
    {
        boolean isIntermediate = false;
        // Callers pass the literal "" when no duration is known, which makes the bar
        // indeterminate.
        if (timeEndDisplay == "")
            isIntermediate = true;
        mDownloadNotification.contentView.setProgressBar(R.id.status_progress, 1000, timeNow, isIntermediate);
        mDownloadNotification.contentView.setTextViewText(R.id.time_now, timeNowDisplay);
        mDownloadNotification.contentView.setTextViewText(R.id.time_end, timeEndDisplay);
        mDownloadNotification.when = System.currentTimeMillis();
        mDownloadNotification.contentIntent = mLaunchIntent;
        notificationManager.notify(NOTIFICATION_ID, mDownloadNotification);
    }

    /**
     * Listening with the event mask 0 stops all call-state callbacks for this listener.
     */
    void unregisterPhoneListener ()
    {
        TelephonyManager mgr =(TelephonyManager) getSystemService (Context.TELEPHONY_SERVICE);
        if (mgr != null)
            mgr.listen (mPhoneStateListener, 0);
    }

    void registerPhoneListener ()
    {
        TelephonyManager mgr =(TelephonyManager) getSystemService (Context.TELEPHONY_SERVICE);
        if (mgr != null)
            mgr.listen (mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Builds a tracker from the current item on the first call for that item, and after that only
     * resumes it; with no item and no tracker, it does nothing.
     */
    private void startTracking ()
    {
        if ((mCurrentItem != null) && (mContentTracker == null))
        {
            mContentTracker = mCurrentItem.startTracking (null, mp, this, null);
        }
        else if (mContentTracker != null)
        {
            mContentTracker.resume();
        }
    }

    private void stopTracking ()
    {
        if (mContentTracker != null)
            mContentTracker.stop ();
    }

    private void resumeTracking ()
    {
        if (mContentTracker != null)
            mContentTracker.resume ();
    }

    @Override
    public void onMediaPlayPause () {
        // We don't care about this
    }

    /**
     * Reports false when there is no player.
     */
    @Override
    public boolean isContentPlaying() {
        return (mp != null)?mp.isPlaying():false;
    }

    /**
     * Starts through audio focus unless already playing; the timer restarts when playback is
     * already on or the start succeeded.
     */
    @Override
    public void onMediaPlay() {
        Boolean started = true;
        if (!isContentPlaying())
            started = mpStart ();
        if (started)
            startUpdateTime (); // start ths update progress thread going again
    }

    @Override
    public void onMediaPlayNext() {

    }

    @Override
    public void onMediaPlayPrevious() {

    }

    /**
     * Clearing mResumePlay means a later call-idle state will not restart playback the user
     * paused, but the flag is cleared only when something was playing.
     */
    @Override
    public void onMediaPause() {
        if (isContentPlaying())
        {
            if (mp != null)
                mp.pause ();
            stopUpdateTime ();
            mResumePlay = false;
        }
    }

    /**
     * MediaPlayer.stop leaves the player in the Stopped state, which needs a new prepare before it
     * can play; unlike the binder stop, this keeps mCurrentContentId.
     */
    @Override
    public void onMediaStop() {
        if (isContentPlaying())
        {
            if (mp != null)
                mp.stop();
            stopUpdateTime ();
            mResumePlay = false;
        }
    }

    @Override
    public void onMediaFastForwad() {

    }

    @Override
    public void onMediaRewind() {

    }

    /**
     * Starts the player only when the PlaybackManager grants audio focus, and returns whether
     * focus was granted, which callers use to decide whether to start the timer. Without a
     * PlaybackManager, it returns true but does not start the player.
     */
    private Boolean mpStart ()
    {
        Boolean ret = true;
        if (mPlaybackManager != null)
        {
            ret =  mPlaybackManager.requestAudioFocus();
            if (ret && mp != null)
                mp.start ();
        }
        return ret;
    }
}

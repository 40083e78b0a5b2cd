/*
 * Downloads queued and database-listed content on a background AsyncTask, and reports state
 * through notifications and per-item broadcasts. Each start goes through onStart, which loads
 * application state once through loadApp and its callback. onStartContinue then schedules the next
 * alarm from preferences, queues or stops a single item by id, and starts DownloadTask when none
 * is running. The worker drains mItemsStack and then the database list, passing each item to a
 * Downloader whose messages reach mHandler; those handlers update the item's status, database row,
 * notification and broadcast. Network-loss messages mark the failure and cancel the worker, whose
 * post-execute step reschedules the alarm and stops the service.
 */
package com.cydarel.app.appservice;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.data.CatalogItem;
import com.cydarel.app.data.ContentItem;
import com.cydarel.app.db.ContentDBAdapter;
import com.cydarel.app.ui.ContentItemView;
import com.cydarel.app.ui.NavList;
import com.cydarel.app.util.AlarmUtils;
import com.cydarel.app.util.SyncManager;
import com.cydarel.lib.common.LoadAppInterface;
import com.cydarel.lib.common.LoadAppResult;
import com.cydarel.lib.ui.UserPreferences;
import com.cydarel.lib.util.DebugUtil;
import com.cydarel.lib.util.Downloader;
import com.cydarel.lib.util.NetworkConnectivityListener;
import com.cydarel.lib.util.NetworkUtil;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Stack;

public class DownloadService extends Service
{

	private static final String LOG_TAG = "DownloadService";

	/**
	 * Serves both as the network listener's message code and as an mErrorCode value.
	 * progressComplete compares mErrorCode with it to send the user to wireless settings; the
	 * initial -1 never matches.
	 */
	public static final int MSG_NETWORK_FAILED = 0;
	/**
	 * The ongoing progress notification uses NOTIFICATION_ID. Per-item result notifications use
	 * the item's numeric id, and the end-of-run summary uses NOTIFICATION_COMPLETE_ID.
	 */
	public static final int NOTIFICATION_ID = 1;
	public static final int NOTIFICATION_COMPLETE_ID = 2;
	
	/**
	 * One builder is shared by every notification, so auto-cancel, content intent and custom
	 * content carry over from one notification to the next unless they are reset.
	 */
	private NotificationCompat.Builder mBuilder = null;
	private boolean mSuppressErrorMessages = false; 
	/**
	 * startDownloads creates a new task only when this is null or FINISHED, so a start request
	 * cannot launch a second worker while one is pending or running.
	 */
	private DownloadTask lastDownload = null;
	/**
	 * Set only by the worker, and only when at least one download was attempted and mIsError
	 * stayed false. It gates the completion notification.
	 */
	private Boolean mAllDownloaded = false;
	private Boolean mIsError = false;
	private int mErrorCode = -1;
	private String mErrorInfo = null;
	private NotificationCompat mDownloadNotification;
	private int mDownloadStart = 0;
	protected LoadAppResult mResult = null;
	/**
	 * mItemId, mStart and mStop are overwritten only by a non-null start intent, so a restart with
	 * a null intent keeps the previous values.
	 */
	private int mItemId = 0;
	private Boolean mStart = false;
	private Boolean mStop = false;
	private Boolean mHaveIntent = false;
	private NetworkConnectivityListener mNetworkConnectivityListener = null;
	private Downloader mCurrentDownloader;
	private ArrayList mItems;
	PendingIntent alarmIntent;
	/**
	 * Holds items requested explicitly by id. The worker pops them last-in-first-out, and stop
	 * requests remove entries while holding this stack's lock.
	 */
	private Stack mItemsStack;
	/**
	 * The item most recently handed to a Downloader. The network-loss handler fails it, and a stop
	 * request for its id stops the active downloader.
	 */
	private CatalogItem mCurrent;

	/**
	 * A null result is ignored, which leaves the start pending. A non-null result is kept in
	 * mResult, so later starts skip loadApp and continue at once.
	 */
	private LoadAppInterface mLoadAppInterface = new LoadAppInterface()
	{
		@Override
		public void onResults(LoadAppResult result, Context context)
		{
			if (result != null)
			{
				mResult = result;
				onStartContinue();
			}
		}

	};

	/**
	 * Created on the main thread, so download callbacks and their database writes run there, not
	 * on the DownloadTask worker. Only the Downloader MSG_* codes are accepted; any other code throws.
	 */
	private final Handler mHandler = new Handler()
	{

		/*
		 * handle messages (non-Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg)
		{
			Context context = getApplicationContext();
			switch (msg.what)
			{
				case Downloader.MSG_DOWNLOAD_SUCCEEDED:
					onDownloadSucceeded((CatalogItem) msg.obj);
					break;

				case Downloader.MSG_DOWNLOAD_FAILED:
					if (msg.obj != null){
						Downloader.DownloaderFailer failer = (Downloader.DownloaderFailer) msg.obj;
						onDownloadFailed(failer.mReason, (CatalogItem) failer.mObject);
					}
					break;

				case Downloader.MSG_REPORT_PROGRESS:
					onReportProgress(msg.arg1, msg.arg2, (CatalogItem)msg.obj);
					break;

				case Downloader.MSG_REPORT_VERIFYING:
					onReportVerifying((CatalogItem)msg.obj);
					break;

				default:
					String err = String.format(context.getString(R.string.message_unknown), msg.what);
					throw new IllegalArgumentException(err);

			}
		}

	};

	/**
	 * Registered by DownloadTask. Any arg1 state other than 1 counts as a lost network: it sets
	 * the network error code, fails mCurrent, and cancels a running worker so that its cancel path
	 * cleans up.
	 */
	private final Handler mNetworkConnectionChangeHandler = new Handler()
	{

		/*
		 * handle messages (non-Javadoc)
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg)
		{
			Context context = getApplicationContext();
			switch (msg.what)
			{

				case MSG_NETWORK_FAILED:
					int state = msg.arg1;
					if (state != 1)
					{
						// No network
						mErrorCode = MSG_NETWORK_FAILED;
						String err = context.getString(R.string.download_network_lost);
						onDownloadFailed(err, mCurrent);
						if (lastDownload != null && lastDownload.getStatus() == AsyncTask.Status.RUNNING){
							lastDownload.cancel(true);
						}
					}
					break;

				default:
					String err = String.format(context.getString(R.string.message_unknown), Integer.toString(msg.what));
					throw new IllegalArgumentException(err);
			}
		}

	};

	/**
	 * With auto-update off, the alarm is cancelled. Choice 1 sets a one-shot wall-clock alarm from
	 * AlarmUtils.calculateAlarm, with day offsets of 0, 7, 30 or 365 for frequencies 1 to 4.
	 * Choice 2 sets a repeating alarm. Any other choice schedules nothing. Non-numeric preference
	 * strings make parseInt throw.
	 */
	private void scheduleService(PendingIntent pendingIntent, Context context)
	{

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		SharedPreferences prefs = CydarelApplication.getInstance().getPreferences();
		boolean autoUpdate = prefs.getBoolean("PREF_AUTO_UPDATE", false);

		if (autoUpdate)
		{
			int choice = Integer.parseInt(prefs.getString("PREF_UPDATE_CHOICE", "1"));

			if (choice == 1)
			{
				long timeToRefresh = 0;
				int selectedTime = 0;
				int hour = 0;
				int minute = 0;

				selectedTime = Integer.parseInt(prefs.getString("PREF_FREQ_CHOICE", "1"));
				hour = prefs.getInt("PREF_INTERVAL_HOUR", UserPreferences.DEFAULT_HOUR);
				minute =  prefs.getInt("PREF_INTERVAL_MINUTE", 0);

				switch (selectedTime)
				{
					case 1: // Daily

						timeToRefresh = AlarmUtils.calculateAlarm(hour, minute, 0).getTimeInMillis();
						break;

					case 2: // Weekly

						timeToRefresh = AlarmUtils.calculateAlarm(hour, minute, 7).getTimeInMillis();
						break;

					case 3:

						timeToRefresh = AlarmUtils.calculateAlarm(hour, minute, 30).getTimeInMillis();
						break;

					case 4:

						timeToRefresh = AlarmUtils.calculateAlarm(hour, minute, 365).getTimeInMillis();
						break;

				}

				alarmManager.set(AlarmManager.RTC_WAKEUP, timeToRefresh, pendingIntent);
			}
			else if (choice == 2)
			{
				int interval = Integer.parseInt(prefs.getString("PREF_INTERVAL", "15"));
				// Minutes are converted to milliseconds; for example, the default "15" gives 15 *
				// 60 * 1000 = 900000 ms after the current elapsed time, and the alarm repeats at
				// that interval.
				long timeToRefresh = SystemClock.elapsedRealtime() + interval * 60 * 1000;

				alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeToRefresh, interval * 60 * 1000, pendingIntent);
			}
		}
		else
		{
			alarmManager.cancel(pendingIntent);
		}
	}

	
	/**
	 * Creates the builder lazily as an ongoing notification with the logo icon. Every later call
	 * returns that same instance.
	 */
	private NotificationCompat.Builder getBuilder(){
		if (this.mBuilder != null){
			return this.mBuilder;
		}
		else{
			Context context = getApplicationContext();
	
			int icon;
			
			icon = R.drawable.ic_logo;
			
			this.mBuilder = new NotificationCompat.Builder(context)
			        .setSmallIcon(icon);
			this.mBuilder.setOngoing(true);
			
			return this.mBuilder;
			
		}
	}
	@Override
	public void onCreate()
	{
		Context context = getApplicationContext();
		String tickerText = String.format(context.getString(R.string.download_status), context.getString(R.string.title_main));
		long when = System.currentTimeMillis();
		this.getBuilder();
		if (this.mItemsStack == null){
			this.mItemsStack = new Stack();
		}
		
		String ALARM_ACTION = DownloadAlarmReceiver.ACTION_START_DOWNLOAD;
		Intent intentToFire = new Intent(ALARM_ACTION);
		// The alarm is a broadcast carrying ACTION_START_DOWNLOAD, so a firing goes through
		// DownloadAlarmReceiver's device check before this service is started again.
		alarmIntent = PendingIntent.getBroadcast(this, 0, intentToFire, 0);
	}
	
	/**
	 * With onetime false, redraws the shared progress notification as a custom layout whose bar
	 * runs to 10000; for example, DownloadProgress 2500 fills a quarter of it. With onetime true,
	 * it posts an auto-cancelling result notification keyed by the item id. For a failed item
	 * (status 4), it cancels the progress notification, uses mErrorInfo as the text and links to
	 * wireless settings; for other items it opens ContentItemView. A non-numeric Id makes parseInt
	 * throw.
	 */
	protected void progressUpdate(CatalogItem current, Boolean onetime){
		String svcName = Context.NOTIFICATION_SERVICE;
		NotificationManager notificationManager = (NotificationManager)getSystemService(svcName);
		Context context = getApplicationContext();
		String expandedText;
		String expandedTitle;
		RemoteViews contentView;
		
		if (current.isDownloaded()){
			expandedText = current.Name;
		}
		else{
			expandedText = current.Name;
		}
		
		expandedTitle = current.getProgressTitle("", context);
		String timeRemaining = current.getTimeRemainingText(context);
		if (onetime){
			// Clears any progress layout left on the shared builder, so that the title and text
			// set below are what is shown.
			this.getBuilder().setContent(null);
			String info = String.format(context.getString(R.string.download_info), current.Name);
			PendingIntent contentIntent;
			if (current.DownloadStatus == 4){
				notificationManager.cancel(NOTIFICATION_ID);
				expandedText = mErrorInfo;
			}
			if (current.DownloadStatus == 4){
				// open the wireless settings
				Intent notificationIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
			}
			else{
				// go directly to content view
				Intent notificationIntent = new Intent(this, ContentItemView.class);
				notificationIntent.putExtra("CONTENT_ITEM", Integer.parseInt(current.Id));
				notificationIntent.putExtra("CALL_FROM_SERVICE", true);
				contentIntent = PendingIntent.getActivity(context, Integer.parseInt(current.Id), notificationIntent, PendingIntent.FLAG_ONE_SHOT);
			}

			this.getBuilder().setAutoCancel(true);
			this.getBuilder().setContentTitle(expandedTitle);
			this.getBuilder().setContentText(expandedText);
			this.getBuilder().setContentIntent(contentIntent);
			 	 
			notificationManager.notify(Integer.parseInt(current.Id), getBuilder().build());
			
		}
		else{
			contentView = new RemoteViews(getPackageName(), R.layout.download_progress);
			contentView.setImageViewResource(R.id.status_icon, R.drawable.ic_logo);
			contentView.setTextViewText(R.id.status_text, expandedTitle);
			contentView.setProgressBar(R.id.status_progress, 10000, (int) current.DownloadProgress, false);
			contentView.setTextViewText(R.id.time_remaining, timeRemaining);
			
			
			// Build the notification

			this.getBuilder().setContent(contentView);
			notificationManager.notify(NOTIFICATION_ID, getBuilder().build());
		}
	}
	
	/**
	 * Cancels the progress notification and posts the run summary. The title is mErrorInfo after
	 * an error and the completion text otherwise. Tapping it opens wireless settings after a
	 * network failure and NavList in every other case.
	 */
	protected void progressComplete(){
		Intent notificationIntent;
		String svcName = Context.NOTIFICATION_SERVICE;
		NotificationManager notificationManager = (NotificationManager)getSystemService(svcName);
		Context context = getApplicationContext();
		String expandedText = String.format(context.getString(R.string.download_launch), context.getString(R.string.title_main));
		String expandedTitle;
		
		if (mIsError){
			expandedTitle = mErrorInfo;
		}
		else{
			expandedTitle = String.format(context.getString(R.string.download_complete), context.getString(R.string.title_main));
		}

		PendingIntent contentIntent;
		if (mErrorCode == MSG_NETWORK_FAILED){
			expandedText = context.getString(R.string.download_network_manager);
			// Go to wireless settings
			notificationIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		else
		{
			// default action
			notificationIntent = new Intent(this, NavList.class);
			contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		// Set the info for the views that show in the notification panel.
		notificationManager.cancel(NOTIFICATION_ID);
		if (getBuilder() != null){
			this.getBuilder().setAutoCancel(true);
			this.getBuilder().setContentTitle(expandedTitle);
			this.getBuilder().setContentText(expandedText);
			this.getBuilder().setContentIntent(contentIntent);	
			notificationManager.notify(NOTIFICATION_COMPLETE_ID, getBuilder().build());
		}
		
	}
	
	/**
	 * The first start calls loadApp and continues from its callback; later starts continue
	 * directly. Once set, mHaveIntent is never cleared on this instance.
	 */
	@Override
	public void onStart(Intent intent, int startId)
	{
		if (intent != null){
			mHaveIntent = true;
		}
		
		if (intent != null){
			mStart = intent.getBooleanExtra(DownloadAlarmReceiver.ACTION_START_DOWNLOAD_NOW, false);
			mStop = intent.getBooleanExtra(DownloadAlarmReceiver.ACTION_STOP_DOWNLOAD_NOW, false);
			mItemId = intent.getIntExtra(DownloadAlarmReceiver.ACTION_DOWNLOAD_ID, 0);
		}
		
		Context context = getApplicationContext();
		if (mResult == null){
			CydarelApplication.getInstance().loadApp(null, null, context, mLoadAppInterface);
		}else{
			this.onStartContinue();
		}
	}
	
	/**
	 * When auto-update is on and a start was requested, the device must be active according to
	 * mResult. Otherwise it reports a failure without an item, switches auto-update off and
	 * returns before any alarm is scheduled.
	 */
	private void onStartContinue(){
		
		SharedPreferences prefs = CydarelApplication.getInstance().getPreferences();
		Context context = getApplicationContext();
		
		boolean autoUpdate = prefs.getBoolean("PREF_AUTO_UPDATE", false);

		if (autoUpdate && mStart){
			Boolean isActive = false;
			// Device is active
			if (mResult != null){
				isActive = mResult.mIsDeviceActive; 
			}
			if (isActive == false){
				String device = context.getString(R.string.download_activate_device);
				onDownloadFailed(device, null);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("PREF_AUTO_UPDATE", false);
				edit.commit();
				return;
			}	
		}
		
		this.scheduleService(alarmIntent, context);
		Boolean allContentsExist = true;

		// A positive id means a single item is being targeted; 0 means no specific item.
		if (mItemId > 0){
			if (this.mStart){
				final Context taskContext = getApplicationContext();
				final int itemIdFinal = mItemId;
				final Boolean mStart = this.mStart;
				final Boolean mStop = this.mStop;
				Boolean result = false;
				
				// Looks the item up off the main thread and queues it only when it exists and
				// transcoding has completed; anything else is dropped without a message. Execution
				// does not wait for this task but falls through to the start check below, so a
				// worker may already be running or finished by the time the re-entry calls
				// startDownloads again.
				AsyncTask<Void, Void, Void> t = new AsyncTask<Void, Void, Void>()
				{
										
					@Override
					protected Void doInBackground(Void... params)
					{
						ContentItem item = ContentItem.getContentItem(itemIdFinal, taskContext);
						if (item != null && item.transcodeCompleted()){
							mItemsStack.add(item);
						}
                        return null;
                    }
					@Override
					protected void onPostExecute(Void result) {
						// the item is queued, continue without queueing it again
						DownloadService.this.mItemId = 0;
						onStartContinue();
					}
					
				};
				
				t.execute((Void[])null);
				
				
			}
			else if (this.mStop){
				// stop download
				if (mCurrent != null && Integer.parseInt(mCurrent.Id) == mItemId && mCurrentDownloader != null)
				{
					mCurrentDownloader.stop();
				}
				synchronized (mItemsStack) {
				ListIterator<CatalogItem> iter = mItemsStack.listIterator();
				Boolean found = false;
				while (iter.hasNext() && found == false){
					CatalogItem ci = iter.next();
					if (Integer.parseInt(ci.Id) == mItemId){
						mItemsStack.remove(ci);
						found = true;
					}
				}
				}
					
				
			}	
		}	

		// A start flag starts the worker. A stop without an id ends the service, while a stop for
		// a specific id leaves it running because mItemId is still non-zero. If the service has
		// never received an intent, it always starts the worker.
		if (mHaveIntent){
			if (mStart){
				this.startDownloads();
			}
			else if (mStop && this.mItemId == 0){
				stopSelf();
			}
		}
		else{
			this.startDownloads();
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	/**
	 * Marks the application as downloading and listens for network loss when NetworkUtil allows
	 * it. It first drains the explicit stack, then syncs and downloads every database-listed item
	 * that is not yet downloaded. Exceptions are logged and swallowed, so the post-execute cleanup
	 * still runs.
	 */
	private class DownloadTask extends AsyncTask<Void, CatalogItem, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				CydarelApplication.getInstance().IsDowloading = true;

				Context context = getApplicationContext();
				
				if (NetworkUtil.ListenToNetworkConnection())
				{
					if (mNetworkConnectivityListener == null)
					{
						mNetworkConnectivityListener = new NetworkConnectivityListener();
					}
					mNetworkConnectivityListener.startListening(context);
					mNetworkConnectivityListener.registerHandler(mNetworkConnectionChangeHandler, MSG_NETWORK_FAILED);
				}

				mIsError = false;
				mAllDownloaded = false;
				
				Boolean hasDowloads = false;
				while(!mItemsStack.isEmpty()){
					CatalogItem content = null;
					if (mItemsStack != null && !mItemsStack.isEmpty()){
						mSuppressErrorMessages = true;
						content = (CatalogItem) mItemsStack.pop();
					}
					
					if (!content.isDownloaded()){
						hasDowloads = true;
						downloadNewItem(content);
					}
				}
				
				SyncManager.syncDownloads(context);
				synchronized (ContentDBAdapter.class)
				{
					ContentDBAdapter db = new ContentDBAdapter(context);
					mItems = db.getContentForDownload();
				}
				if (mItems != null){
					for (ListIterator<CatalogItem> iter = mItems.listIterator(); iter.hasNext();){
						CatalogItem content = iter.next();
						if (!content.isDownloaded()){
							hasDowloads = true;
							downloadNewItem(content);
						}
					}
				}
				// For example, if every item was already downloaded, hasDowloads stays false and
				// no completion notification is shown.
				if (hasDowloads){
					if (mIsError == false){
						mAllDownloaded = true;
					}
				}
				else{
					DebugUtil.LogI(this, "Nothing to download", null);
				}
			}
			catch (Exception e)
			{
				DebugUtil.LogE(this, "DownloadTask failed", e);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(CatalogItem... values)
		{
			CatalogItem ci = values[0];
			DownloadService.this.progressUpdate(ci, false);
		}

		/**
		 * Cancellation, as triggered by network loss, goes through the same cleanup as normal
		 * completion: the listener is stopped, the flag is cleared, the alarm is rescheduled and
		 * the service stops.
		 */
		@Override
		protected void onCancelled()
		{
			onPostExecute(null);
		}

		/**
		 * Runs on the main thread after the worker ends. It always reschedules from current
		 * preferences before stopping the service.
		 */
		@Override
		protected void onPostExecute(Void result)
		{
			if (mAllDownloaded){
				progressComplete();
			}
			
			if (mNetworkConnectivityListener != null){
				mNetworkConnectivityListener.stopListening();
			}
			CydarelApplication.getInstance().IsDowloading = false;

			Context context = getApplicationContext();
			scheduleService(alarmIntent, context);
			DownloadService.this.stopSelf();
		}
	}

	/**
	 * PREF_DOWNLOAD_WIFI defaults to true, which requires Wi-Fi. If the required network is down,
	 * it records the network error code and fails with no item, so the run summary is shown and
	 * the item's own status is left unchanged. Otherwise it marks the item as downloading, records
	 * the elapsed start time used for tracking, and runs a Downloader whose results are posted to
	 * mHandler.
	 */
	private void downloadNewItem(CatalogItem content){
		Context context = getApplicationContext();
		SharedPreferences prefs = CydarelApplication.getInstance().getPreferences();
		boolean wifiRequired = prefs.getBoolean("PREF_DOWNLOAD_WIFI", true);
		
		if (wifiRequired)
		{
			if (!NetworkUtil.IsWifiNetworkUp(this))
			{
				mErrorCode = MSG_NETWORK_FAILED;
				onDownloadFailed(context.getString(R.string.download_network_required), null);
				return;
			}
		}
		else
		{
			if (!NetworkUtil.IsNetworkUp2(this, false, null, true))
			{
				mErrorCode = MSG_NETWORK_FAILED;
				onDownloadFailed(context.getString(R.string.download_network_setting), null);
				return;
			}
		}
		mCurrent = content;
        Intent notificationIntent = new Intent(this, ContentItemView.class);
        notificationIntent.putExtra("CONTENT_ITEM", Integer.parseInt(content.Id));
        PendingIntent contentIntent;
        contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        this.getBuilder().setContentIntent(contentIntent);
		content.DownloadStartTime = SystemClock.elapsedRealtime();
		content.DownloadStatus = 1; // downloading
		String fileSourceName = content.getRemoteUrlPath(context);
		String fileDestName = content.getLocalMediaUrlPath();
		DebugUtil.LogI(this, "Download INFO. Source: " + fileSourceName + ", Destination: " + fileDestName, null);
		int fileSize = -1;
		boolean suppressErrorMessages = false;
		mCurrentDownloader = new Downloader(fileSourceName, fileDestName, fileSize, suppressErrorMessages, mHandler, context, content);
		mCurrentDownloader.run();
	}
	private void startDownloads(){
		
		if ((lastDownload == null) || lastDownload.getStatus().equals(AsyncTask.Status.FINISHED))
		{
			lastDownload = new DownloadTask();
			lastDownload.execute((Void[])null);
		}
	}
	
	/**
	 * Marks the item as downloaded, persists it, and posts its result notification. It then tracks
	 * elapsed milliseconds (for example, a start at 10000 and an end at 70000 reports 60000) and
	 * broadcasts the change.
	 */
	private void onDownloadSucceeded(CatalogItem current)
	{
		DebugUtil.LogI(this, "Download succeeded", null);

		if (current == null)
		{
			DebugUtil.LogI(this, "Error in onDownloadSucceeded, mCurrentItem is not set", null);
		}
		else
		{
			current.DownloadStatus = 2; // downloaded
			current.StatusMessage = "";

			synchronized (ContentDBAdapter.class)
			{
				ContentDBAdapter db = new ContentDBAdapter(getApplicationContext());
				db.insertOrUpdate((ContentItem) current);
			}
			progressUpdate(current, true);

			CydarelApplication app = CydarelApplication.getInstance();
			long timeItTook = SystemClock.elapsedRealtime() - current.DownloadStartTime;
			app.trackEvent("Downloads", "Downloaded", current.Name, (int)timeItTook);
			sendUpdate(null, current);
		}
		
	}

	/**
	 * Sets the error flag so the run is not reported as complete. The full reason is kept in
	 * mErrorInfo, but only its first line goes into the item's status message; for example,
	 * "Timeout\nretry" becomes "Timeout". The reason must be non-null. Without an item, it shows
	 * the run summary instead of an item notification.
	 */
	private void onDownloadFailed(String reason, CatalogItem current)
	{
		
		mIsError = true;
	
		
		mErrorInfo = reason;
		DebugUtil.LogI(this, "Download stopped: " + reason, null);

		int i = reason.indexOf('\n');
		if (i >= 0)
		{
			reason = reason.substring(0, i);
		}

		if (current != null)
		{
			current.DownloadStatus = 4; // download failed
			current.StatusMessage = reason;

			synchronized (ContentDBAdapter.class)
			{
				ContentDBAdapter db = new ContentDBAdapter(getApplicationContext());
				db.insertOrUpdate((ContentItem) current);
			}
			progressUpdate(current, true);
			sendUpdate(reason, current);
			CydarelApplication app = CydarelApplication.getInstance();
			app.trackEvent("Downloads", "Download Failed", current.Name, 0);
		}
		else
		{
			mIsError = true;
			mErrorInfo = reason;
			progressComplete();
		}
	}

	/**
	 * Throttles updates. The first report, while DownloadProgress is still 0, is saved to the
	 * database and shown. After that, a report is only shown, without a database write, when it
	 * exceeds the stored value by more than 1000; for example, with 2000 stored, 3000 is skipped
	 * and 3001 is shown.
	 */
	private void onReportProgress(int progress, long total, CatalogItem current)
	{
		current.DownloadStatus = 1; // downloading
		current.TotalSize = total;
		if (current.DownloadProgress == 0)
		{			
			
			current.DownloadProgress = progress;
			synchronized (ContentDBAdapter.class)
			{
				current.StatusMessage = "";
				ContentDBAdapter db = new ContentDBAdapter(getApplicationContext());
				db.insertOrUpdate((ContentItem) current);
			}

			progressUpdate(current, false);
			sendUpdate(current.getTimeRemainingText(getApplicationContext()), current);
		}
		else if (current.DownloadProgress + 1000 < progress)
		{
			current.DownloadProgress = progress;
			progressUpdate(current, false);
			sendUpdate( current.getTimeRemainingText(getApplicationContext()), current);
		}
	}

	/**
	 * Status 5 marks verification. It is persisted so other screens see it, shown in the progress
	 * notification, and broadcast without a message.
	 */
	private void onReportVerifying(CatalogItem current)
	{
		current.DownloadStatus = 5; // verifying
		current.StatusMessage = "";
		synchronized (ContentDBAdapter.class)
		{
			ContentDBAdapter db = new ContentDBAdapter(getApplicationContext());
			db.insertOrUpdate((ContentItem) current);
		}
		progressUpdate(current, false);

		sendUpdate(null, current);
	}

	/**
	 * The action includes the item id, so listeners register per item; for example, id "42" gives
	 * "CONTENT_UPDATE42". Extras carry the fixed code 2, the item's status, an optional message
	 * and its progress.
	 */
	private void sendUpdate(String msg, CatalogItem current){
		final String CONTENT_UPDATE = "CONTENT_UPDATE";
		final String CONTENT_UPDATE_MESSAGE = "CONTENT_UPDATE_MESSAGE";
		int what = 2;
		Intent i = new Intent(CONTENT_UPDATE + current.Id);
		i.putExtra(CONTENT_UPDATE_MESSAGE, what);
		i.putExtra("DownloadService_download_result", current.DownloadStatus);
		i.putExtra("DownloadService_download_result_message", msg);
		i.putExtra("DownloadService_download_result_progress", (int) current.DownloadProgress);
		
		sendBroadcast(i);
		Log.i(LOG_TAG, "send broadcast:"+CONTENT_UPDATE);
	}

	
}

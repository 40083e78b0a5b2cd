/*
 * Application singleton that runs process-wide startup and offers helpers to other screens. It
 * sets up crash reporting, default drawables, the catalog and optional ads at start, and clears
 * local data on a language change or device deactivation. It shows the startup, mode and upgrade
 * dialogs and starts the app's activities. It is also the delegate for a MOVLConnect
 * remote-control session: joinRemoteController or startRemoteHost creates the client and a fresh
 * listener list, and every callback logs, adjusts mRoom, mIsRemoteController or mIsRemoteHost
 * where relevant, then relays the event to registered listeners from an AsyncTask. Mode-dependent
 * text and dialogs key off getCydarelMode, read as "0", "1", "2" or anything else.
 */
package com.cydarel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.multidex.MultiDex;

import com.amazon.device.ads.AdRegistration;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.zenmerix.connect.IMOVLConnectDelegate;
import com.zenmerix.connect.MOVLConnect;
import com.zenmerix.connect.model.IMCResult;
import com.zenmerix.connect.model.IMCRoom;
import com.zenmerix.connect.model.IMCUser;
import com.zenmerix.connect.model.MCData;
import com.cydarel.app.data.Catalog;
import com.cydarel.app.data.CategoryItem;
import com.cydarel.app.data.DownloadAudioCategoryItem;
import com.cydarel.app.data.DownloadVideoCategoryItem;
import com.cydarel.app.data.FavoriteAudioProgramsCategoryItem;
import com.cydarel.app.data.FavoriteAudioQueuedProgramsCategoryItem;
import com.cydarel.app.data.FavoriteChannelsCategoryItem;
import com.cydarel.app.data.FavoriteLiveTVProgramsCategoryItem;
import com.cydarel.app.data.FavoriteProgramsCategoryItem;
import com.cydarel.app.data.FavoriteRadioProgramsCategoryItem;
import com.cydarel.app.data.FavoriteVideoProgramsCategoryItem;
import com.cydarel.app.data.FavoriteVideoQueuedProgramsCategoryItem;
import com.cydarel.app.data.TopCategoryItem;
import com.cydarel.app.db.CategoryDBAdapter;
import com.cydarel.app.db.ContentDBAdapter;
import com.cydarel.app.ui.ContentItemView;
import com.cydarel.app.ui.LaunchActivity;
import com.cydarel.app.ui.NavList;
import com.cydarel.app.util.AccountUtil;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.service.DeviceService;
import com.cydarel.lib.util.DebugUtil;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.Utils;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class CydarelApplication extends LibApplication implements IMOVLConnectDelegate {
	
	/**
	 * Casts the shared LibApplication.singleton; it returns null until onCreate has stored this
	 * instance.
	 */
	public static CydarelApplication getInstance() {
		return (CydarelApplication)LibApplication.singleton;		
	}
		
@Override
public final void onCreate()
{
	super.onCreate();
	// Stored before the getString calls and before the Catalog is constructed, so anything reached
	// from them that calls getInstance gets this object.
	LibApplication.singleton = this;
	// Only cloud-antenna devices replace apkName; other devices keep the value the base class
	// holds.
	if (DeviceUtil.isCloudAntenna()){
		apkName = "FreeAirDiscover.apk";
	}
	source = getString(R.string.source_id);
	siteId = getString(R.string.site_id);
	// Crash reporting is registered only when Constants.Debug() is false.
	if (!Constants.Debug())
	{
		// !true evaluates to false, so the core is built with disabled(false).
		CrashlyticsCore mCrashLogger = new CrashlyticsCore.Builder().disabled(!true).build();
		Crashlytics mCrashLogger2 = new Crashlytics.Builder().core(mCrashLogger).build();
		Fabric.with(this, mCrashLogger2);
	}

	LibApplication.singleton = this;

	// These static LibApplication fields are assigned on every process start and hold this app's
	// drawable resource ids.
	LibApplication.DEFAULT_ICON = R.drawable.ic_menu_gallery;
	LibApplication.DEFAULT_LOGO = R.drawable.ic_logo;
	LibApplication.DEFAULT_NAV_LOGO = R.drawable.ic_logo;
	LibApplication.DEFAULT_FAV_LOGO = R.drawable.favorites;
	LibApplication.DEFAULT_QUEUE_LOGO = R.drawable.entertainment;
	LibApplication.DEFAULT_DOWNLOAD_LOGO = R.drawable.download_all;

	// start up catalog
	Catalog mCatalog = new Catalog(getApplicationContext());

	// Runs last in onCreate, after the catalog exists, and only when Constants.ShowAmazonAds is
	// set.
	if (Constants.ShowAmazonAds)
		enableAmazonAds();
}

	/**
	 * Empties the category table, catalog groups 1 to 5 and the top category's children. The
	 * content table is kept, unlike in unregisterDevice, which also clears ContentDBAdapter.
	 */
	public void changeLanguages()
	{
			CategoryDBAdapter mCatDB = new CategoryDBAdapter(this);
			mCatDB.deleteAll();

			// The catalog group ids cleared here are the same five as in unregisterDevice: 1, 3,
			// 4, 2 and 5.
			Catalog.getInstance().removeItems(1);


			Catalog.getInstance().removeItems(3);
			Catalog.getInstance().removeItems(4);
			Catalog.getInstance().removeItems(2);
			Catalog.getInstance().removeItems(5);

			TopCategoryItem mTopCat = TopCategoryItem.getInstance();
			mTopCat.nullChildren();
	}

	/**
	 * Returns true only when deactivateDevice returns null, which this code treats as success. A
	 * non-null result leaves every table, catalog group, flag and preference untouched and returns
	 * false.
	 */
	public Boolean unregisterDevice(Context pActivity, DefaultServiceHandler pHandler, Boolean pInvalidateCredentials)	{
			Boolean mDone = false;
			DeviceService mServ = new DeviceService(pHandler, getApplicationContext());
			// The ids sent are the ones read through getUserId_2 and getDeviceId_2, before any
			// local state is cleared.
			String mResult = mServ.deactivateDevice(getUserId_2(), getDeviceId_2());
			if (mResult != null){
				// deactivation failed
			}
			else {
				// clear the database
				CategoryDBAdapter mCatDB = new CategoryDBAdapter(this);
				// Both the category and content tables are emptied, so no rows remain from the
				// deactivated device.
				mCatDB.deleteAll();
				ContentDBAdapter mContentDB = new ContentDBAdapter(this);
				mContentDB.deleteAll();

				// clear the catalog.
				Catalog.getInstance().removeItems(1);
				Catalog.getInstance().removeItems(3);
				Catalog.getInstance().removeItems(4);
				Catalog.getInstance().removeItems(2);
				Catalog.getInstance().removeItems(5);
				// clear any custom categories
				DownloadVideoCategoryItem.getInstance().nullChildren();
				DownloadAudioCategoryItem.getInstance().nullChildren();
				FavoriteChannelsCategoryItem.getInstance().nullChildren();
				FavoriteProgramsCategoryItem.getInstance().nullChildren();
				FavoriteRadioProgramsCategoryItem.getInstance().nullChildren();
				FavoriteLiveTVProgramsCategoryItem.getInstance().nullChildren();
				FavoriteVideoProgramsCategoryItem.getInstance().nullChildren();
				FavoriteAudioProgramsCategoryItem.getInstance().nullChildren();
				FavoriteVideoQueuedProgramsCategoryItem.getInstance().nullChildren();
				FavoriteAudioQueuedProgramsCategoryItem.getInstance().nullChildren();

				// set device registered to false
				setDeviceActive(false);

				// Credentials are cleared only when the caller asks: the user becomes null and the
				// user id becomes an empty string.
				if (pInvalidateCredentials){
				 	setUser(null);
				 	setUserId("");
				 }

				// turn off auto update
				SharedPreferences mPrefs = getInstance().getPreferences();
				SharedPreferences.Editor mEdit = mPrefs.edit();
				mEdit.putBoolean("PREF_AUTO_UPDATE", false);
				mEdit.commit();

				TopCategoryItem mTopCat = TopCategoryItem.getInstance();
				// TopCategoryItem is told last, after all local data and flags have been reset,
				// using the caller's context.
				mTopCat.unregisterDevice(pActivity);

				mDone = true;
			}

		return mDone;
	}

	/**
	 * Chains the mode dialog only when the base class reports that it showed its message. The base
	 * result is returned unchanged.
	 */
	@Override
	public Boolean showUserDeviceMessage(final Context pActivity)	{
		Boolean mShowedMessage = false;
		mShowedMessage = super.showUserDeviceMessage(pActivity);
		if (mShowedMessage){
			showMode(pActivity);
		}
		return mShowedMessage;
	}

	/**
	 * Picks the mode label from mode_choice_options, indexed by getCydarelMode parsed as an int.
	 * For example, mode "1" with three options selects mOptions[1]. An index past the end keeps
	 * "International" and logs. A negative index throws inside the try, which also keeps
	 * "International".
	 */
	private void showMode(final Context pActivity){
		String mTitle = pActivity.getString(R.string.app_mode_about);
		String mMessage = pActivity.getString(R.string.app_mode_message);
		String[] mOptions = this.getResources().getStringArray(R.array.mode_choice_options);

        CydarelApplication mApp = CydarelApplication.getInstance();
        // parseInt runs outside the try block, so a non-numeric mode string throws from this
        // method.
        int mModeChoice = Integer.parseInt(mApp.getCydarelMode());
        String mChosenOption = "International";
		try{
			if (mModeChoice <= (mOptions.length -1)){
				mChosenOption = mOptions[mModeChoice];
			}
			else {
				DebugUtil.LogD(this, "Failed to load all modes, please review mode choices array", null);
			}
		}
		catch(Exception ex){

		}

		// The displayed message is the app_mode_message format string with the chosen label
		// substituted in.
		mMessage = String.format(getString(R.string.app_mode_message), mChosenOption);
		try {
			// do we have a current activity on screen?
			if (Utils.isActive(pActivity)){			
				// The dialog is built only while Utils.isActive reports the context as active.
				// Pressing OK opens the player warning, so the two dialogs always appear in that
				// order. Any exception from building the dialog is swallowed.
				new AlertDialog.Builder(pActivity).setTitle(mTitle)
		            .setMessage(mMessage).setIcon(android.R.drawable.ic_dialog_alert)
		            .setNeutralButton("Ok", new DialogInterface.OnClickListener()
		            {
		                public void onClick(DialogInterface arg0, int arg1)
		                {
		                	showPlayerWarning(pActivity);
		                }
		            }).show();
			}					
		}
        catch (Exception ex){
			        	
        }
	}

	/**
	 * The user-device-message flag is set only from the OK button. A dialog cancelled with the
	 * back key leaves it unset.
	 */
	private void showPlayerWarning(final Context pActivity){

		String mTitle = pActivity.getString(R.string.media_player_warning_title);
		String mMessage = pActivity.getString(R.string.media_player_warning);

		new AlertDialog.Builder(pActivity).setTitle(mTitle)
				.setMessage(mMessage).setIcon(android.R.drawable.ic_dialog_alert)
				.setNeutralButton("Ok", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface arg0, int arg1)
					{
						CydarelApplication mApp = CydarelApplication.getInstance();
						mApp.setUserDeviceMessage(true);
					}
				}).show();
	}

	/**
	 * Four checks must all pass: the package_upgrade string is "1", AppVersion is non-empty,
	 * AppVersionCode exceeds the installed version code, and a market app is present. For example,
	 * AppVersionCode 42 against installed 40 shows the dialog. The method returns true as soon as
	 * the dialog is shown, not after the user answers. Yes sends the user to upgrade; No only
	 * closes the dialog.
	 */
	public Boolean showUpgradeMessage(final Context pActivity){
		Boolean mShowPopup = false;

        CydarelApplication mApp = CydarelApplication.getInstance();
		String mPackageUpgrade = mApp.getString(R.string.package_upgrade);
		if (mPackageUpgrade.equals("1")){
			if (mApp.AppVersion.length() != 0){
				// compare version.
				int mVersionCode = CydarelApplication.getInstance().getVersionCode(pActivity);
				if (mApp.AppVersionCode > mVersionCode){

					Boolean mMarketInstalled = AccountUtil.isAndroidMarketPresent(pActivity);
					if (mMarketInstalled){

						mShowPopup = true;
						String mTitle = String.format(pActivity.getString(R.string.upgrade_required_title), pActivity.getString(R.string.title_main));
						String mMessage = String.format(pActivity.getString(R.string.upgrade_required_msg), pActivity.getString(R.string.title_main));

						new AlertDialog.Builder(pActivity).setTitle(mTitle)
								.setMessage(mMessage)
								.setPositiveButton(pActivity.getString(R.string.ui_yes), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0, int arg1) {
										AccountUtil.sendUserToUpgrade(pActivity);
									}
								}).setNegativeButton(pActivity.getString(R.string.ui_no), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0, int arg1) {

									}
								}).show();
					}
				}
			}
		}

		return mShowPopup;
	}

	
	/**
	 * CONTENT_PATH is added only for a non-null, non-empty path. Any failure to start NavList is
	 * swallowed.
	 */
	public void launchNavList(Context pActivity, String pPath){
		try {	    
			Intent mIntent = new Intent(pActivity, NavList.class);		
			if ((pPath != null) && (pPath.length() > 0)){
				mIntent.putExtra("CONTENT_PATH", pPath);
			}	    
			pActivity.startActivity(mIntent);	
		}
		catch(Exception ex){
		}
	}
	
	/**
	 * Passes the item id as the CONTENT_ITEM extra to LaunchActivity. Start failures are
	 * swallowed.
	 */
	public void launchStartup(Context pActivity, int pContentItem){
		try {
			// basic start up handling.
			Intent mIntent = new Intent(pActivity, LaunchActivity.class);
			mIntent.putExtra("CONTENT_ITEM", pContentItem);
			pActivity.startActivity(mIntent);
		}
		catch(Exception ex){
		}
	}
	
	/**
	 * Same as launchStartup but opens ContentItemView and also passes CALL_FROM_SERVICE.
	 */
	public void launchContentView(Context pActivity, int pContentItem, Boolean pFromService){
		
		try {
			Intent mIntent = new Intent(pActivity, ContentItemView.class);
			mIntent.putExtra("CONTENT_ITEM", pContentItem);
			mIntent.putExtra("CALL_FROM_SERVICE", pFromService);
			pActivity.startActivity(mIntent);
		}
		catch(Exception ex){
		}
	}
	
	/**
	 * Creates the tracker on first use with the google_analytics key and returns the cached
	 * mTracker on later calls.
	 */
	@Override
	public GoogleAnalyticsTracker getTracker(){
		if (mTracker != null){
			return mTracker;
		}
		else {			
			// get key.
			String mAccessKey = getInstance().getString(R.string.google_analytics);
			mTracker = super.getTracker(mAccessKey);
			return mTracker;
		}
	}


	/**
	 * Created lazily by newRemoteClient in joinRemoteController or startRemoteHost and never reset
	 * here, so getRemoteClient returns null until one of them runs.
	 */
	private MOVLConnect mRemoteClient = null;
	/**
	 * Null until startRemoteController, joinRemoteController or startRemoteHost runs. Each of
	 * these replaces it with a new empty list, which drops earlier listeners.
	 */
	private List<IMOVLConnectDelegate> mRemoteListeners = null;

	public MOVLConnect getRemoteClient(){
		return mRemoteClient;
	}

	/**
	 * The add happens in an AsyncTask, so the listener is registered only after this call returns.
	 * It goes into whichever list the field holds when the task runs, and is skipped if the field
	 * is null then.
	 */
	public void addRemoteListener(IMOVLConnectDelegate pDelegate){
		final IMOVLConnectDelegate listener = pDelegate;
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (mRemoteListeners != null) {
					mRemoteListeners.add(listener);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}

		}.execute((Void[]) null);
	}

	/**
	 * Removal is deferred to an AsyncTask like addRemoteListener, and does nothing while the list
	 * is null.
	 */
	public void removeRemoteListener(IMOVLConnectDelegate pDelegate){
		final IMOVLConnectDelegate listener = pDelegate;
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				if (mRemoteListeners != null) {
					mRemoteListeners.remove(listener);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}

		}.execute((Void[]) null);
	}

	/**
	 * The delegate callbacks below all share one pattern. They log on the calling thread, update
	 * session flags where relevant, then iterate mRemoteListeners from an AsyncTask's
	 * doInBackground.
	 */
	@Override
	public void onError(final IMCResult result) {
		DebugUtil.LogI(this, "onError result:" + result, null);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				for (IMOVLConnectDelegate listener : mRemoteListeners) {
					listener.onError(result);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}

		}.execute((Void[]) null);

	}

	@Override
	public void onConnectionLost( final IMCResult result) {
		DebugUtil.LogI(this, "onConnectionLost result:" + result, null);
		// A lost connection clears only the controller flag; mRoom and mIsRemoteHost are kept.
		mIsRemoteController = false;
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				for (IMOVLConnectDelegate listener : mRemoteListeners) {
					listener.onConnectionLost(result);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}

		}.execute((Void[]) null);
	}

	@Override
	public void onCreateRoom(final IMCResult result, final IMCRoom room) {
		DebugUtil.LogI(this, "onCreateRoom result:" + result + "room:" + room, null);
		// Only a successful create stores the room and marks this device as host. Listeners
		// receive the result whether it succeeded or failed.
		if (result.isOk()) {
			mRoom = room;
			mIsRemoteHost = true;
		}
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				for (IMOVLConnectDelegate listener : mRemoteListeners) {
					listener.onCreateRoom(result, room);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}

		}.execute((Void[]) null);
	}

	@Override
	public void onJoinRoom(final IMCResult result, final IMCRoom room) {
		DebugUtil.LogI(this, "onJoinRoom result:" + result + "room:" + room, null);

		// The controller flag is set only on success when no room is held, so a device hosting its
		// own room is never marked as a controller.
		if (result.isOk()) {
			if (mRoom == null) {
				mIsRemoteController = true;
			}
		}

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				for (IMOVLConnectDelegate listener : mRemoteListeners) {
					listener.onJoinRoom(result, room);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}

		}.execute((Void[]) null);
	}

	@Override
	public void onActiveHostChanged(final IMCUser user) {
		DebugUtil.LogI(this, "onActiveHostChanged result:" + user, null);
		// A change of active host ends this device's controller role.
		mIsRemoteController = false;

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				for (IMOVLConnectDelegate listener : mRemoteListeners) {
					listener.onActiveHostChanged(user);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}

		}.execute((Void[]) null);
	}

	@Override
	public void onEjected(final IMCUser user, final String reason) {
		DebugUtil.LogI(this, "onEjected user:" + user.toString(), null);
		// Being ejected clears the controller flag. The user's toString is called unguarded in the
		// log line.
		mIsRemoteController = false;

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				for (IMOVLConnectDelegate listener : mRemoteListeners) {
					listener.onEjected(user, reason);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}

		}.execute((Void[]) null);
	}

	@Override
	public void onLeaveRoom(final IMCResult result) {
		DebugUtil.LogI(this, "onLeaveRoom result:" + result.toString(), null);
		// Leaving clears the controller flag and the stored room; mIsRemoteHost is left as it is.
		mIsRemoteController = false;
		if (mRoom != null) {
			mRoom = null;
		}

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				for (IMOVLConnectDelegate listener : mRemoteListeners) {
					listener.onLeaveRoom(result);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}

		}.execute((Void[]) null);
	}

	@Override
	public void onMessage(final IMCUser sender, final String messageId, final MCData messageData, final String target) {
		DebugUtil.LogI(this, "onMessage sender:" + sender + " messageId:" + messageId + " messageData:" + messageData + " target:" + target, null);

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				for (IMOVLConnectDelegate listener : mRemoteListeners) {
					listener.onMessage(sender, messageId, messageData, target);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}

		}.execute((Void[]) null);
	}

	@Override
	public void onPing(final long start, final long end, final long length) {
		// Only relays the ping timestamps and length; no session state changes.
		DebugUtil.LogI(this, "onPing: start: " + start + ", end: " + end + ", length: " + length, null);

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				for (IMOVLConnectDelegate listener : mRemoteListeners) {
					listener.onPing(start, end, length);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}

		}.execute((Void[]) null);
	}

	@Override
	public void onRoomAttributesChanged(final List<String> attributes) {
		DebugUtil.LogI(this, "onRoomAttributesChanged" + attributes.toString(), null);

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				for (IMOVLConnectDelegate listener : mRemoteListeners) {
					listener.onRoomAttributesChanged(attributes);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}

		}.execute((Void[]) null);
	}

	@Override
	public void onShutdownRoom() {
		DebugUtil.LogI(this, "onShutdownRoom", null);
		// Room shutdown resets all three session fields, so a later join or host call starts from
		// scratch.
		mRoom = null;
		mIsRemoteController = false;
		mIsRemoteHost = false;

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				for (IMOVLConnectDelegate listener : mRemoteListeners) {
					listener.onShutdownRoom();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}

		}.execute((Void[]) null);
	}

	@Override
	public void onSystemBroadcast(final String key, final String value) {
		DebugUtil.LogI(this, "onSystemBroadcast arg0:" + key +", arg1: " +value, null);

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				for (IMOVLConnectDelegate listener : mRemoteListeners) {
					listener.onSystemBroadcast(key, value);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}

		}.execute((Void[]) null);
	}

	@Override
	public void onUserAttributesChanged(final IMCUser user, final List<String> attributes) {
		DebugUtil.LogI(this, "onUserAttributesChanged user:" + user, null);

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				for (IMOVLConnectDelegate listener : mRemoteListeners) {
					listener.onUserAttributesChanged(user, attributes);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}

		}.execute((Void[]) null);
	}

	@Override
	public void onUserJoined(final IMCUser user) {
		DebugUtil.LogI(this, "onUserJoined user:" + user, null);

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				for (IMOVLConnectDelegate listener : mRemoteListeners) {
					listener.onUserJoined(user);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}

		}.execute((Void[]) null);
	}

	@Override
	public void onUserLeft(final IMCUser user) {
		DebugUtil.LogI(this, "onUserLeft user:" + user, null);
		// Any user leaving clears the controller flag, whichever user it was.
		mIsRemoteController = false;

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				for (IMOVLConnectDelegate listener : mRemoteListeners) {
					listener.onUserLeft(user);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}

		}.execute((Void[]) null);
	}

	/**
	 * Only replaces the listener list; it neither creates the client nor joins a room.
	 */
	public void startRemoteController(){
		mRemoteListeners = new ArrayList<>();
	}

	// The remote-control (MCP) server address is the setting cydarel.remote, "host:port".
	private MOVLConnect newRemoteClient() {
		// For example, with the property unset the address splits into "localhost" and port 8766.
		// A value without a colon fails on address[1], and a non-numeric port throws
		// NumberFormatException.
		String[] address = System.getProperty("cydarel.remote", "localhost:8766").split(":");
		return new MOVLConnect(this, "YOUR_MOVL_APP_ID", address[0], Integer.parseInt(address[1]));
	}

	/**
	 * Order matters here: the listener list is reset, the client is ensured, the listener add is
	 * queued, and only then, if not already a controller, joinRoomAsController runs in the
	 * background with the room code and device name.
	 */
	public void  joinRemoteController(IMOVLConnectDelegate pDelegate, String pRoomCode){
		
		final String remoteControl = pRoomCode;
		
		mRemoteListeners = new ArrayList<>();

		if (mRemoteClient == null) {
			mRemoteClient = newRemoteClient();
		}

		addRemoteListener(pDelegate);

		if (!mIsRemoteController) {
			final String deviceName = getDeviceName();
			DebugUtil.LogI(this, "joinRemoteController roomCode: " + remoteControl + "device: " + deviceName, null);
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					mRemoteClient.joinRoomAsController(remoteControl, deviceName);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
				}

			}.execute((Void[]) null);
		}
	}


	/**
	 * Set by a successful onCreateRoom and cleared by onLeaveRoom and onShutdownRoom. While it is
	 * non-null, onJoinRoom skips the controller flag and stopRemote takes the host teardown path.
	 */
	private IMCRoom mRoom = null;
	@Override
	public Boolean isRemoteController(){
		return mIsRemoteController;
	}
	
	/**
	 * Creates a room with this device's id as host, unless mIsRemoteHost is already true. That
	 * flag becomes true only later, in onCreateRoom, not in this method.
	 */
	public void startRemoteHost(IMOVLConnectDelegate pDelegate){		
		mRemoteListeners = new ArrayList<IMOVLConnectDelegate>();
		addRemoteListener(pDelegate);

		if (!mIsRemoteHost) {
			final String deviceId = getDeviceId_2();
			DebugUtil.LogI(this, "startRemoteHost host id: " + deviceId, null);
			if (mRemoteClient == null) {
				mRemoteClient = newRemoteClient();
			}

			final String deviceIdFinal = deviceId;
			new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						mRemoteClient.createRoomAsHost(deviceIdFinal);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
					}

			}.execute((Void[]) null);
		}
	}
	
	/**
	 * The controller case is checked first and just leaves the room. A host with a stored room
	 * clears mIsRemoteHost at once, then, when pIncludeServer is true, ends the host session
	 * through DeviceService before leaving. A host without a room does nothing.
	 */
	public void stopRemote(final Boolean pIncludeServer, final Context pService){
		if (mRemoteClient != null){
			if (isRemoteController()){
				new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							mRemoteClient.leaveRoom();
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
						}

				}.execute((Void[]) null);
			}
			else if (isRemoteHost()){
				if (mRoom != null){
					mIsRemoteHost = false;
					new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {

								if (pIncludeServer) {
									DeviceService mService = new DeviceService(null, pService);
									mService.endRemoteHost(getUserId_2(), getDeviceId_2(), getSessionId());
								}
								mRemoteClient.leaveRoom();
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
							}

					}.execute((Void[]) null);
				}
			}
		}
	}
	
	/**
	 * Nothing is sent while no client exists. pData.toString() is called in the log line before
	 * the background send.
	 */
	public void sendToRemoteHosts(final String pMessageId, final MCData pData){
		if (mRemoteClient != null){
			DebugUtil.LogI(this, "sendToRemoteHosts messageId:" + pMessageId + "message: " + pData.toString(), null);

			new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						mRemoteClient.sendToHosts(pMessageId, pData);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
					}

			}.execute((Void[]) null);
		}
	}

	
	
	/**
	 * Every mode branch behaves the same way: a forced refresh builds a new TopCategoryItem, and
	 * otherwise the shared instance is returned, so the mode value does not change the result.
	 */
	public CategoryItem getTopCategory(Boolean pForceRefresh){
		CategoryItem mTopCategory = null;
		String mCydarelMode = getCydarelMode();
		if (mCydarelMode.equalsIgnoreCase("0")){
			if (pForceRefresh)
				mTopCategory = new TopCategoryItem();
			else
				mTopCategory = TopCategoryItem.getInstance();
		}
		else if (mCydarelMode.equalsIgnoreCase("1")){
			if (pForceRefresh)
				mTopCategory = new TopCategoryItem();
			else
				mTopCategory = TopCategoryItem.getInstance();
		}
		else if (mCydarelMode.equalsIgnoreCase("2")){
			if (pForceRefresh)
				mTopCategory = new TopCategoryItem();
			else
				mTopCategory = TopCategoryItem.getInstance();
		}
		else {
			if (pForceRefresh)
				mTopCategory = new TopCategoryItem();
			else
				mTopCategory = TopCategoryItem.getInstance();
		}
		return mTopCategory;
	}

	/**
	 * Mode "1" maps to top_children_category and "2" to top_education_category. "0" and any other
	 * value use top_category.
	 */
	public String getAppName(Context pActivity){
		String mCydarelMode = getCydarelMode();
		String mAppName = "";
		if (mCydarelMode.equalsIgnoreCase("0")){
			mAppName = pActivity.getString(R.string.top_category);
		}
		else if (mCydarelMode.equalsIgnoreCase("1")){
			mAppName = pActivity.getString(R.string.top_children_category);
		}
		else if (mCydarelMode.equalsIgnoreCase("2")){
			mAppName = pActivity.getString(R.string.top_education_category);
		}
		else {
			mAppName = pActivity.getString(R.string.top_category);
		}
		return mAppName;
	}

	/**
	 * Unknown modes fall back to top_category, not category_discover, so only "0" yields the
	 * general discover label.
	 */
	public String getAppDiscoverName(Context pActivity){
		String mCydarelMode = getCydarelMode();
		String mAppName = "";
		if (mCydarelMode.equalsIgnoreCase("0")){
			mAppName = pActivity.getString(R.string.category_discover);
		}
		else if (mCydarelMode.equalsIgnoreCase("1")){
			mAppName = pActivity.getString(R.string.category_discover_kids);
		}
		else if (mCydarelMode.equalsIgnoreCase("2")){
			mAppName = pActivity.getString(R.string.category_discover_education);
		}
		else {
			mAppName = pActivity.getString(R.string.top_category);
		}
		return mAppName;
	}

	/**
	 * Static and built once per process by getCastManager, then reused across activities.
	 */
	private static VideoCastManager mCastMgr = null;

	/**
	 * The result is cached after the first evaluation. Fire TV and Google TV always give false.
	 * DoNotShowCast gives false. Otherwise the flag becomes true only when Play services reports
	 * SUCCESS; any other result leaves the field as it was.
	 */
	public Boolean isChromeastServiceAvailable(Activity pActivity){
		if (mAlreadyChedkedForChromecast){
			return mIsChromeastServiceAvailable;
		} else {
			if (DeviceUtil.isAmazonFireTV() || DeviceUtil.isGoogleTV(null)){
				mAlreadyChedkedForChromecast = true;
				mIsChromeastServiceAvailable = false;
				return mIsChromeastServiceAvailable;
			}

			if (Constants.DoNotShowCast) {
				mIsChromeastServiceAvailable = false;
			}
			else{
				int mResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(pActivity);
				if (mResult == ConnectionResult.SUCCESS) {
					mIsChromeastServiceAvailable = true;
				}
			}
			mAlreadyChedkedForChromecast = true;

			return mIsChromeastServiceAvailable;

		}
	}

	/**
	 * Returns null when cast is unavailable. The first call stores a volume increment of 0.05 and
	 * initializes the manager. Every call rebinds it to the given activity and sets
	 * stop-on-disconnect only when the "termination_policy" preference equals "1".
	 */
	public VideoCastManager getCastManager(Activity pActivity){
		if (isChromeastServiceAvailable(pActivity)){
			if (mCastMgr == null) {
				// one-time initialization of VideoCastManager

				com.google.sample.castcompanionlibrary.utils.Utils.saveFloatToPreference(getApplicationContext(), "volume-increment", .05f);
				mCastMgr = VideoCastManager.initialize(pActivity, this.getString(R.string.app_id), null, null);
				mCastMgr.enableFeatures(15);
			}

			// in case of activity resume/re-creation, re-attach lifecycle listeners
			mCastMgr.setContext(pActivity);
			final String policy = com.google.sample.castcompanionlibrary.utils.Utils.getStringFromPreference(pActivity, "termination_policy");
			if (policy != null && "1".equals(policy)) {
				mCastMgr.setStopOnDisconnect(true);
			} else {
				mCastMgr.setStopOnDisconnect(false);
			}
			return mCastMgr;
		} else {
			return null;
		}
	}


	/**
	 * In debug builds, logging and test ads are enabled before the key is set. A failure while
	 * setting the key is logged, not thrown.
	 */
	public void enableAmazonAds(){
		if (Constants.Debug()){
			//Enable logs for debugging
			AdRegistration.enableLogging(true);
			//Enable testing for targeted Ads
			AdRegistration.enableTesting(true);
		}

		try{
			AdRegistration.setAppKey(Constants.AmazonAdKey);
		}
		catch(Exception ex){
			DebugUtil.LogI(this, "enableAmazonAds error", ex);
		}
	}
	/**
	 * MultiDex.install runs right after super and before onCreate, so classes in secondary dex
	 * files can load during startup.
	 */
	@Override
	protected void attachBaseContext(final Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	/**
	 * The item is added to catalog group 4 before anything opens. Web items open ACTION_VIEW on
	 * their own URL, or on Constants.WebAppPath when that URL is an empty string. Other items open
	 * ContentItemView with pItem.Id parsed as an int and the item's class name. A non-numeric Id
	 * throws here, since nothing catches it, unlike the launch helpers.
	 */
	public void startDeatilsView(BaseItem pItem, Context pActivity){
			Boolean mViewInBrowser = pItem.viewInWebView();
			Catalog.getInstance().addItem(pItem, 4);

			Intent mIntent = null;
			if (mViewInBrowser){
				String mBrowsePath = pItem.getUrlToViewInBrowser();
                if ("".equals(mBrowsePath)){
                    mBrowsePath = Constants.WebAppPath;
                }
				mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mBrowsePath));
			}
			else {
				mIntent = new Intent(pActivity, ContentItemView.class);
				mIntent.putExtra("CONTENT_ITEM", Integer.parseInt(pItem.Id));
                mIntent.putExtra("CONTENT_ITEM_TYPE", pItem.getClass().getName());
            }
			 pActivity.startActivity(mIntent);
	}
}

/*
 * Acts as the app-wide Application object that stores user, device, session and feature settings
 * in two preference stores, works out which service levels the device holds, and runs the startup
 * sequence. loadApp checks the network and builds ServiceSettings on a background task, then hands
 * the result to loadSettings. loadSettings falls back to the database copy, publishes
 * ServiceSettings.setInstance, and on success checks device activation off the main thread. After
 * the callback it starts the version check, the optional Google Cloud Messaging registration and
 * the repeating session ping. onCreate starts the network listener and the local receiver that
 * records when registration has completed.
 */
package com.cydarel.lib.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cydarel.lib.R;
import com.cydarel.lib.data.DeviceId;
import com.cydarel.lib.data.DeviceServiceIds;
import com.cydarel.lib.data.ServiceSettings;
import com.cydarel.lib.db.ServiceSettingsDBAdapter;
import com.cydarel.lib.service.DeviceService;
import com.cydarel.lib.ui.account.ActivateEnterEmailActivity;
import com.cydarel.lib.util.DebugUtil;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.NetworkConnectivityListener;
import com.cydarel.lib.util.NetworkUtil;
import com.cydarel.lib.util.UpdateUtil;
import com.cydarel.lib.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Protected fields such as the DEFAULT_* resource ids, source, siteId, apkName and SENDER_ID keep
 * their declared values unless a subclass assigns them; the methods below read them as they stand.
 */
public class LibApplication extends Application {

    /**
     * Request code that startDeviceActivation passes to startActivityForResult, so the calling
     * activity can recognise the reply in onActivityResult.
     */
    public static final int REQUEST_DEVICEACTIVATION = 10000;
    public static final double VOLUME_INCREMENT = 0.05;

    static {
        // Runs when the class loads, before onCreate and before any socket code in the process
        // reads these java.net properties, so name lookups prefer IPv4 addresses.
        System.setProperty("java.net.preferIPv4Stack", "true");
        System.setProperty("java.net.preferIPv6Addresses", "false");
    }

    private static final String TAG = "LibApplication";

    /**
     * Returned by getInstance; showUserMessage, getCacheDirPath and sendRegistrationToServer go
     * through this field rather than this, so they depend on it pointing at the running instance.
     */
    protected static LibApplication singleton;
    protected static int DEFAULT_LOGO;
    protected static int DEFAULT_NAV_LOGO;
    protected static int DEFAULT_FAV_LOGO;
    protected static int DEFAULT_QUEUE_LOGO;
    protected static int DEFAULT_DOWNLOAD_LOGO;
    protected static int DEFAULT_ICON;
    private NetworkConnectivityListener mNetworkConnectivityListener = null;
    /**
     * Boxed flags that isRemoteEnabled combines; they stay false unless changed elsewhere.
     */
    protected Boolean mIsRemoteController = false;
    protected Boolean mIsRemoteHost = false;
    /**
     * setupPingSession schedules nothing while this is false; the interval is in milliseconds, 60
     * * 1000 = 60000, so one ping a minute.
     */
    protected Boolean mPingSession = true;
    protected int mPingSessionInterval = 60 * 1000;
    /**
     * When true, the successful branch of loadSettings calls registerInBackground after the launch
     * callback; SENDER_ID is the value passed to gcm.register there.
     */
    protected Boolean mRegistrationGcmWorkaround = false;
    protected String SENDER_ID = "";
    /**
     * List scanned by every is*Service method and by getServiceLevelByName; setServiceIds may
     * replace it with null, which each scan checks before iterating.
     */
    private ArrayList<DeviceServiceIds> mServiceIds = new ArrayList<DeviceServiceIds>();
    protected GoogleAnalyticsTracker mTracker = null;
    /**
     * Static bitmap caches shared by all callers; each is decoded once on first request by its
     * getDefault* method.
     */
    private static Bitmap mDefaultIcon = null;
    private static Bitmap mDefaultLogo = null;
    private static Bitmap mDefaultNavLogo = null;
    private static Bitmap mDefaultFavsLogo = null;
    private static Bitmap mDefaultQueueLogo = null;
    private static Bitmap mDefaultDownloadLogo = null;
    /**
     * Assigned only by startWatchingExternalStorage; stopWatchingExternalStorage must run after
     * that, because it unregisters whatever this field holds.
     */
    BroadcastReceiver mExternalStorageReceiver;
    /**
     * checkForLatestVersion only runs when apkName is non-empty; apkDestination is passed through
     * to UpdateUtil.updateApk.
     */
    protected String apkName = "";
    protected String apkDestination = "";
    public Boolean IsDowloading = false;
    /**
     * Set to true by loadSettings on both its success and failure paths, so it means the startup
     * sequence has finished rather than succeeded.
     */
    public Boolean IsInitialized = false;
    /**
     * Held in memory only; nothing in this class writes it to preferences.
     */
    public String LastSearchTerm = "";
    /**
     * In-memory cache of PREF_DEVICE_SESSION_ID, filled lazily by getSessionId and refreshed by
     * setSessionId.
     */
    private String mSessionId = "";
    /**
     * Expected as "title^message": showUserMessage splits at the first '^' and clears the field
     * when the user presses Ok.
     */
    public String UserMessage = "";
    /**
     * Semicolon-separated entries, each '^'-separated, where field 1 is a hash and field 2 a
     * version code, as parsed by checkForLatestVersion.
     */
    public String AppVersion = "";
    public int AppVersionCode = 0;
    /**
     * When set, isPackageService and getServiceLevelByName delegate to this object and ignore
     * mServiceIds.
     */
    private DeviceId mDeviceId = null;
    /**
     * Written by the registration receiver created in onCreate, from the sentTokenToServer
     * preference.
     */
    protected boolean mGCMRegistered = false;

    public DeviceId getDeviceIdObject() {
        return this.mDeviceId;
    }

    public void setDeviceIdObject(DeviceId _device) {
        this.mDeviceId = _device;
    }

    /**
     * Tracker id used by the no-argument getTracker.
     */
    private static String defaultTrackerId = "UA-00000000-0";

    /**
     * Returns the static field as it is, which is null until something assigns it.
     */
    public static LibApplication getInstance() {
        return singleton;
    }

    // default source, siteId and timezone
    protected String source = "2";
    /**
     * loadApp parses this with Integer.parseInt inside a background task, so it must stay a
     * decimal integer string.
     */
    protected String siteId = "2";
    /**
     * Kept as a string, not a boolean; returned unchanged by getApplyTimezone.
     */
    protected String applyTimezone = "true";
    public String getSource() {
          return this.source;
      }

    public String getSiteId() {
        return this.siteId;
    }

    public String getApplyTimezone() {
        return this.applyTimezone;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CacheManager cm = new CacheManager(getApplicationContext());

        // The listener needs the application context to listen for connectivity changes; it is
        // stopped in onTerminate.
        mNetworkConnectivityListener = new NetworkConnectivityListener();
        mNetworkConnectivityListener.startListening(this);
        // Registered with what = 0, the only message id mNetworkConnectionChangeHandler accepts;
        // any other value makes that handler throw.
        mNetworkConnectivityListener.registerHandler(
                mNetworkConnectionChangeHandler, 0
        );

        // Handles the local "registrationComplete" broadcast that registerInBackground sends.
        // registerInBackground writes sentTokenToServer = true before broadcasting, so a true flag
        // marks registration done and the token from the extra, if non-empty, is saved under
        // GCM_TOKEN with apply().
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences
                        .getBoolean("sentTokenToServer", false);
                if (sentToken) {
                    mGCMRegistered = true;
                    String token = intent.getStringExtra("GCM_TOKEN");
                    if (token != null && token.length() > 0) {
                        sharedPreferences.edit().putString("GCM_TOKEN", token).apply();
                    }
                } else {
                    mGCMRegistered = false;
                }
            }
        };
        // Has to follow the assignment above, because registerReceiver hands the current field
        // value to LocalBroadcastManager; the isReceiverRegistered guard keeps repeated calls from
        // registering it twice.
        registerReceiver();
    }

    @Override
    public void onTerminate() {
        // exitApplicationNow also calls this method directly after ending the session, so this
        // cleanup runs from that path too; nulling the listener keeps a second call from stopping
        // it again.
        if (mNetworkConnectivityListener != null) {
            mNetworkConnectivityListener.stopListening();
            mNetworkConnectivityListener = null;
        }
        // Resets isReceiverRegistered, so a later registerReceiver call would register the
        // receiver again.
        unregisterReceiver();
        super.onTerminate();
    }

    public SharedPreferences getPreferences() {
        // Default preference store, holding user, device, session, language, preview and mode
        // keys; it is a different file from the "cydarel" store below.
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public SharedPreferences getSharedPreferences() {
        // Calls Context's two-argument getSharedPreferences to open this package's "cydarel" file,
        // which holds the alert, cloud, external-player, network-check, no-file-recording and
        // antenna keys. MODE_WORLD_READABLE lets other packages open it through the overload
        // below.
        return getSharedPreferences("cydarel", Context.MODE_WORLD_READABLE);
    }

    /**
     * Opens the "cydarel" file of another installed package through createPackageContext. Any
     * failure, for example an unknown package name, is logged and the method returns null, so
     * callers must check for null as getAntennaSource does.
     */
    public SharedPreferences getSharedPreferences(String packageName) {
       SharedPreferences sharedPreference = null;
        try {
            Context myContext = createPackageContext(packageName, 0);
            sharedPreference = myContext.getSharedPreferences("cydarel", Context.MODE_PRIVATE);
        } catch (Exception ex) {
            Log.d(TAG, "getSharedPreferences failed for: " + packageName);
        }
        return sharedPreference;
    }

    /**
     * Returns "" when the key is absent; the setter below uses commit(), which writes
     * synchronously on the calling thread.
     */
    public String getUserFirstName() {
        String user = getPreferences().getString("PREF_USER_FIRST_NAME", "");
        return user;
    }

    public void setUserFirstName(String _user) {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("PREF_USER_FIRST_NAME", _user);
        edit.commit();
    }

    /**
     * False until set; showUserDeviceMessage returns true for as long as this stays false.
     */
    public Boolean getUserDeviceMessage() {
        Boolean done = getPreferences().getBoolean("PREF_USER_DEVICE", false);
        return done;
    }

    public Boolean getAudibleAlerts() {
        // Reads the "cydarel" store, not the default one; a key written to one store is never seen
        // by reads from the other.
        Boolean done = getSharedPreferences().getBoolean("PREF_AUDIBLE_ALERT", false);
        return done;
    }

    public void setAudibleAlerts(Boolean value) {
        SharedPreferences prefs = getSharedPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("PREF_AUDIBLE_ALERT", value);
        edit.commit();
    }

    public Boolean getRecordIntoTheCloud() {
        // Defaults to true when never set, unlike most boolean getters here, which default to
        // false.
        Boolean done = getSharedPreferences().getBoolean("PREF_CLOUD_RECORD", true);
        return done;
    }

    public void setRecordIntoTheCloud(Boolean value) {
        SharedPreferences prefs = getSharedPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("PREF_CLOUD_RECORD", value);
        edit.commit();
    }

    public Boolean getUseExternalPlayer() {
        Boolean done = getSharedPreferences().getBoolean("PREF_EXTERNAL_PLAYER", false);
        return done;
    }

    public void setUseExternalPlayer(Boolean value) {
        SharedPreferences prefs = getSharedPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("PREF_EXTERNAL_PLAYER", value);
        edit.commit();
    }

    public Boolean getNetworkCheck() {
        // Defaults to true; with getUseExternalPlayer and getDeleteLocalRecordingsNoFile it is
        // forwarded as an extra by the launchFreeAirDiscover methods.
        Boolean done = getSharedPreferences().getBoolean("PREF_NETWORK_CHECK", true);
        return done;
    }

    public void setNetworkCheck(Boolean value) {
        SharedPreferences prefs = getSharedPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("PREF_NETWORK_CHECK", value);
        edit.commit();
    }

    public Boolean getDeleteLocalRecordingsNoFile() {
        Boolean done = getSharedPreferences().getBoolean("PREF_NO_FILE_RECORDINGS", false);
        return done;
    }

    public void setDeleteLocalRecordingsNoFile(Boolean value) {
        SharedPreferences prefs = getSharedPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("PREF_NO_FILE_RECORDINGS", value);
        edit.commit();
    }

    public Boolean getCloudAlerts() {
        Boolean done = getSharedPreferences().getBoolean("PREF_CLOUD_ALERT", false);
        return done;
    }

    public void setCloudAlerts(Boolean value) {
        SharedPreferences prefs = getSharedPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("PREF_CLOUD_ALERT", value);
        edit.commit();
    }

    public String getAntennaSource(String defaultValue, String packageName) {
        SharedPreferences packagePrefs = getSharedPreferences(packageName);
        // Reads the named package's store, while setAntennaSource writes this package's own store.
        // For example, getAntennaSource("x", "not.installed") gets null from getSharedPreferences
        // and returns "x"; an installed package without the key also yields "x".
        String done = packagePrefs != null ? packagePrefs.getString("PREF_ANTENNA_SOURCE", defaultValue) : defaultValue;
        Log.d(TAG, "getAntennaSource: " + done + " for package: " + packageName);
        return done;
    }

    public void setAntennaSource(String value) {
        Log.d(TAG, "setAntennaSource: " + value);
        SharedPreferences prefs = getSharedPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("PREF_ANTENNA_SOURCE", value);
        edit.commit();
    }

    public String getRecordingPath(String defaultValue) {
        // Lives in the default store, unlike the antenna source, which uses the named store.
        String done = getPreferences().getString("PREF_RECORDING_PATH", defaultValue);
        return done;
    }

    public void setRecordingPath(String value) {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("PREF_RECORDING_PATH", value);
        edit.commit();
    }

    public void setUserDeviceMessage(Boolean done) {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("PREF_USER_DEVICE", done);
        edit.commit();
    }

    public String getUserLastName() {
        String user = getPreferences().getString("PREF_USER_LAST_NAME", "");
        return user;
    }

    public void setUserLastName(String _user) {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("PREF_USER_LAST_NAME", _user);
        edit.commit();
    }

    public String getUser_2() {
        // Defaults to null, not ""; logout calls setUser(null), and putString with null removes
        // the key, so this returns null again afterwards.
        String user = getPreferences().getString("PREF_USER", null);
        return user;
    }

    public void setUser(String _user) {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("PREF_USER", _user);
        edit.commit();
    }

    public String getUserId_2() {
        // Defaults to "", so isLoggedIn can call length() without a null check.
        String user = getPreferences().getString("PREF_USER_ID", "");
        return user;
    }

    public void setUserId(String _user) {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("PREF_USER_ID", _user);
        edit.commit();
    }

    public Boolean isLoggedIn() {
        // True exactly when a non-empty user id is stored; logout stores "", which makes this
        // false.
        return (getUserId_2().length() != 0);
    }

    /**
     * Updates the cache and the preference together, so getSessionId returns the new value without
     * reading preferences.
     */
    public void setSessionId(String _session) {
        mSessionId = _session;
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("PREF_DEVICE_SESSION_ID", _session);
        edit.commit();
    }

    public String getSessionId() {
        // Reads preferences only while the cache is empty; a stored empty value means the
        // preference is read again on every call.
        if (mSessionId.length() == 0) {
            mSessionId = getPreferences().getString("PREF_DEVICE_SESSION_ID", "");
        }
        return mSessionId;
    }

    public String getDeviceCode() {
        // Defaults to null, while getDeviceId_2 below defaults to "".
        String user = getPreferences().getString("PREF_DEVICE_REGISTRATION_CODE", null);
        return user;
    }

    public void setDeviceCode(String _device) {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("PREF_DEVICE_REGISTRATION_CODE", _device);
        edit.commit();
    }

    public String getDeviceName() {
        String user = getPreferences().getString("PREF_DEVICE_REGISTRATION_NAME", null);
        return user;
    }

    public void setDeviceName(String _name) {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("PREF_DEVICE_REGISTRATION_NAME", _name);
        edit.commit();
    }

    public String getDeviceId_2() {
        String user = getPreferences().getString("PREF_DEVICE_REGISTRATION_ID", "");
        return user;
    }

    public void setDeviceId(String _device) {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("PREF_DEVICE_REGISTRATION_ID", _device);
        edit.commit();
    }

    /**
     * Returns the first entry in list order whose ServiceLevel is 4, 5 or 7, or null when the list
     * is null or nothing matches. For levels [14, 5], this returns the second entry and
     * isBasicService the first.
     */
    public DeviceServiceIds isLiveService() {
        if (mServiceIds == null) return null;

        Iterator<DeviceServiceIds> itr = mServiceIds.iterator();
        while (itr.hasNext()) {
            DeviceServiceIds item = itr.next();

            int currentService = item.ServiceLevel;
            if ((currentService == 4) || (currentService == 5) || (currentService == 7)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Ignores mServiceIds and asks mDeviceId; returns null when no DeviceId object has been set.
     */
    public DeviceServiceIds isPackageService(String inPackage) {
        DeviceServiceIds ret = null;
        if (mDeviceId != null)
            ret = mDeviceId.isPackageService(inPackage);

        return ret;
    }

    /**
     * Same scan as isLiveService, matching levels 1, 2 or 6.
     */
    public DeviceServiceIds isPlusService() {
        if (mServiceIds == null) return null;

        Iterator<DeviceServiceIds> itr = mServiceIds.iterator();
        while (itr.hasNext()) {
            DeviceServiceIds item = itr.next();

            int currentService = item.ServiceLevel;
            if ((currentService == 2) || (currentService == 6) || (currentService == 1)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Matches only level 14; isDeviceActive uses it as one of its fallbacks.
     */
    public DeviceServiceIds isBasicService() {
        if (mServiceIds == null) return null;

        Iterator<DeviceServiceIds> itr = mServiceIds.iterator();
        while (itr.hasNext()) {
            DeviceServiceIds item = itr.next();

            int currentService = item.ServiceLevel;
            if (currentService == 14) {
                return item;
            }
        }
        return null;
    }

    /**
     * Matches only level 12; isDeviceActive also accepts it as a fallback.
     */
    public DeviceServiceIds isRentBuyService() {
        if (mServiceIds == null) return null;

        Iterator<DeviceServiceIds> itr = mServiceIds.iterator();
        while (itr.hasNext()) {
            DeviceServiceIds item = itr.next();

            int currentService = item.ServiceLevel;
            if (currentService == 12) {
                return item;
            }
        }
        return null;
    }

    /**
     * Matches levels 8, 9 or 11, which getServiceLevelByName labels with service_play.
     */
    public DeviceServiceIds isCloudService() {
        if (mServiceIds == null) return null;

        Iterator<DeviceServiceIds> itr = mServiceIds.iterator();
        while (itr.hasNext()) {
            DeviceServiceIds item = itr.next();

            int currentService = item.ServiceLevel;
            if ((currentService == 8) || (currentService == 9) || (currentService == 11)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Builds a comma-separated label list. With levels [14, 99, 5], it adds the basic label first
     * with no comma. Level 99 adds nothing and, because addService is empty, no separator. Then
     * comes ", " and the live label. An empty list, or one where no level matches, ends as the
     * literal "None", while a null list returns the service_none resource string.
     */
    public String getServiceLevelByName(Context context) {
        String services = "";
        String addService = "";
        if (mDeviceId != null) {
            // A DeviceId object takes precedence completely; the list below is not consulted.
            services = mDeviceId.getServiceLevelByName(context);
            return services;
        }

        if (mServiceIds == null) {
            services = context.getString(R.string.service_none);
            return services;
        }

        Iterator<DeviceServiceIds> itr = mServiceIds.iterator();
        while (itr.hasNext()) {
            DeviceServiceIds item = itr.next();
            // Reset on each pass so an unmatched level adds neither text nor a separator.
            addService = "";

            int mServiceLevel = item.ServiceLevel;
            if (mServiceLevel == 14) {
                addService = context.getString(R.string.service_basic);
            } else if ((mServiceLevel == 1) || (mServiceLevel == 6) || (mServiceLevel == 2)) {
                addService = context.getString(R.string.service_plus);
            } else if ((mServiceLevel == 4) || (mServiceLevel == 7) || (mServiceLevel == 5)) {
                addService = context.getString(R.string.service_live);
            } else if ((mServiceLevel == 3) || (mServiceLevel == 17)) {
                addService = context.getString(R.string.service_package);
            } else if ((mServiceLevel == 8) || (mServiceLevel == 9) || (mServiceLevel == 11)) {
                addService = context.getString(R.string.service_play);
            } else if (mServiceLevel == 12) {
                addService = context.getString(R.string.service_rent_buy);
            }

            if ((services.length() > 0) && (addService.length() > 0)) services += ", ";

            services += addService;
        }

        if (services.length() == 0) services = "None";

        return services;
    }

    public void setServiceIds(ArrayList<DeviceServiceIds> _serviceIds) {
        // Stores the caller's list itself, so later changes to that list show up in every scan.
        mServiceIds = _serviceIds;
    }

    /**
     * A stored true wins. Otherwise the device counts as active only when checkBasic is true and a
     * basic, rent/buy or package service exists. For example, with the status false and levels
     * [12], checkBasic true gives true and false gives false.
     */
    public Boolean isDeviceActive(Boolean checkBasic) {
        Boolean isActive = getPreferences().getBoolean("PREF_DEVICE_REGISTRATION_STATUS", false);
        if (isActive == false) {
            // The three lookups run before checkBasic is tested, since it is the last operand of
            // the &&.
            if (((isBasicService() != null) || (isRentBuyService() != null) || (isPackageService("") != null)) && checkBasic) {
                isActive = true;
            }
        }
        return isActive;
    }

    public void setDeviceActive(Boolean isActive) {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("PREF_DEVICE_REGISTRATION_STATUS", isActive);
        // Written in the same commit as the status, so PREF_SHOW_ADS always holds the inverse of
        // the stored activation state.
        edit.putBoolean("PREF_SHOW_ADS", !isActive);
        edit.commit();
    }

    public String getPrivateAccessCode() {
        return getPreferences().getString("PREF_PRIVATE_ACCESS_CODE", "");
    }

    public void setPrivateAccessCode(String accessCode) {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("PREF_PRIVATE_ACCESS_CODE", accessCode);
        edit.commit();
    }

    public Boolean searchDescription() {
        Boolean searchDescription = getPreferences().getBoolean("PREF_DEVICE_SEARCH_DESCRIPTION", true);
        return searchDescription;
    }

    public void setSearchDescription(Boolean searchDescription) {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("PREF_DEVICE_SEARCH_DESCRIPTION", searchDescription);
        edit.commit();
    }

    public String getLanguage() {
        // Both language getters default to "en" when unset.
        String lang = getPreferences().getString("PREF_LANGUAGE", "en");
        return lang;
    }

    public void setLanguage(String lang) {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("PREF_LANGUAGE", lang);
        edit.commit();
    }

    public String getUILanguage() {
        String lang = getPreferences().getString("PREF_UI_LANGUAGE", "en");
        return lang;
    }

    public void setUILanguage(String lang) {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("PREF_UI_LANGUAGE", lang);
        edit.commit();
    }

    public Boolean isPreviewOn() {
        SharedPreferences prefs = getPreferences();
        // The cast to View picks the View overload of DeviceUtil.isTouchMode with a null argument;
        // the computed default applies only while PREF_PREVIEW_WINDOW has never been written.
        return prefs.getBoolean("PREF_PREVIEW_WINDOW", !DeviceUtil.isTouchMode((View) null));
    }

    /**
     * Here the default is true only when the device is not in touch mode and
     * DeviceUtil.isCloudAntenna() is false; a stored value overrides both.
     */
    public Boolean isPreviewOn(View v) {
        SharedPreferences prefs = getPreferences();
        Boolean defaultValue = false;
        if (!DeviceUtil.isTouchMode(v) && !DeviceUtil.isCloudAntenna())
            defaultValue = true;
        return prefs.getBoolean("PREF_PREVIEW_WINDOW", defaultValue);
    }

    public void setPreview(Boolean set) {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("PREF_PREVIEW_WINDOW", set);
        edit.commit();
    }

    public Boolean isBackgroundPlayOn() {
        return getPreferences().getBoolean("PREF_BACKGROUND_PLAY", false);
    }

    public void setBackgroundPlay(Boolean set) {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("PREF_BACKGROUND_PLAY", set);
        edit.commit();
    }

    public int getBackgroundPlayItem() {
        // Returns 0 when no item has been stored.
        return getPreferences().getInt("PREF_BACKGROUND_PLAY_ITEM", 0);
    }

    public void setBackgroundPlayItem(int itemId) {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("PREF_BACKGROUND_PLAY_ITEM", itemId);
        edit.commit();
    }

    private void updateExternalStorageState() {
        Environment.getExternalStorageState();
    }

    /**
     * Uses Context's two-argument registerReceiver, a system-wide registration, not the
     * local-broadcast helper of the same name further down; the receiver logs the intent data of
     * each mount or removal.
     */
    private void startWatchingExternalStorage() {
        mExternalStorageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DebugUtil.LogI(new String("mExternalStorageReceiver"), "Storage: " + intent.getData(), null);
                updateExternalStorageState();
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        registerReceiver(mExternalStorageReceiver, filter);
        updateExternalStorageState();
    }

    private void stopWatchingExternalStorage() {
        unregisterReceiver(mExternalStorageReceiver);
    }

    /**
     * Decodes on the first call only; later calls return the cached bitmap whatever context they
     * pass. If decodeResource returns null because the id cannot be decoded, the cache stays null
     * and the next call tries again.
     */
    public static Bitmap getDefaultIcon(Context context) {
        if (mDefaultIcon == null)
            mDefaultIcon = BitmapFactory.decodeResource(context.getResources(), DEFAULT_ICON);

        return mDefaultIcon;
    }

    public static Bitmap getDefaultLogo(Context context) {
        if (mDefaultLogo == null)
            mDefaultLogo = BitmapFactory.decodeResource(context.getResources(), DEFAULT_LOGO);

        return mDefaultLogo;
    }

    public static Bitmap getDefaultNavLogo(Context context) {
        if (mDefaultNavLogo == null)
            mDefaultNavLogo = BitmapFactory.decodeResource(context.getResources(), DEFAULT_NAV_LOGO);

        return mDefaultNavLogo;
    }

    public static Bitmap getDefaultFavLogo(Context context) {
        if (mDefaultFavsLogo == null)
            mDefaultFavsLogo = BitmapFactory.decodeResource(context.getResources(), DEFAULT_FAV_LOGO);

        return mDefaultFavsLogo;
    }

    public static Bitmap getDefaultQueueLogo(Context context) {
        if (mDefaultQueueLogo == null)
            mDefaultQueueLogo = BitmapFactory.decodeResource(context.getResources(), DEFAULT_QUEUE_LOGO);

        return mDefaultQueueLogo;
    }

    public static Bitmap getDefaultDownloadLogo(Context context) {
        if (mDefaultDownloadLogo == null)
            mDefaultDownloadLogo = BitmapFactory.decodeResource(context.getResources(), DEFAULT_DOWNLOAD_LOGO);

        return mDefaultDownloadLogo;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    public String getMovieDownloadDir() {
        String dir = Environment.getExternalStorageDirectory().toString();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            dir = dir + "/" + Environment.DIRECTORY_MOVIES;

        return dir;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    public String getMusicDownloadDir() {
        // Same rule as getMovieDownloadDir, using DIRECTORY_MUSIC.
        String dir = Environment.getExternalStorageDirectory().toString();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            dir = dir + "/" + Environment.DIRECTORY_MUSIC;

        return dir;
    }

    public File getCacheDirPath() {
        // Goes through the static singleton's application context rather than this.
        Context c = LibApplication.getInstance().getApplicationContext();
        File dir = c.getCacheDir();
        return dir;
    }

    /**
     * An overload taking a Context; it returns that context's package, which is not necessarily
     * this application's.
     */
    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Falls back to the version_unknown string when the package lookup throws; any exception is
     * swallowed.
     */
    public String getVersionName(Context context) {
        String versionName = context.getString(R.string.version_unknown);
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(getPackageName(context), 0);
            versionName = info.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * Returns 0 when the lookup throws, which makes any positive server code count as newer in
     * checkForLatestVersion.
     */
    public int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(getPackageName(context), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    public void checkForLatestVersion() {
        if (apkName.length() > 0) {
            checkForLatestVersion(getApplicationContext(), apkName, apkDestination);
        }
    }

    /**
     * Picks the first ';' entry of AppVersion that contains sourceName anywhere. With AppVersion
     * "a.apk^h1^12;b.apk^h2^30" and sourceName "b.apk", the entry splits into ["b.apk","h2","30"],
     * giving code 30 and hash "h2". A running versionCode of 25 then triggers
     * UpdateUtil.updateApk.
     */
    public void checkForLatestVersion(Context context, String sourceName, String destinationName) {
        Log.d(TAG, "checkForLatestVersion called for " + sourceName + " to " + destinationName);
        int versionCode = getVersionCode(context);
        Log.d(TAG, "Running versionCode: " + versionCode);

        String thisAppVesion = "";
        String[] apks = AppVersion.split(";");
        for (int i = 0; i < apks.length; i++) {
            if (apks[i].contains(sourceName)) {
                thisAppVesion = apks[i];
                break;
            }
        }

        int thisCode = 0;
        String md5hash = "";
        try {
            // The '^' is escaped because split takes a regex. If no entry matched, "" splits to
            // one element, so the code stays 0 and no update runs.
            String[] info = thisAppVesion.split("\\^");
            // The code is parsed before the hash is read, so a non-numeric code throws here,
            // leaves thisCode at 0 and skips the update.
            if (info.length >= 3) thisCode = Integer.parseInt(info[2]);
            if (info.length >= 2) md5hash = info[1];
        } catch (Exception e) {
            Log.d(TAG, "Failed in checkForLatestVersion: " + e.toString());
        }

        if (thisCode > versionCode) {
            Log.d(TAG, "Find code: " + thisCode + " but running: " + versionCode + " with new hash: " + md5hash);
            UpdateUtil.updateApk(context, sourceName, destinationName, md5hash);
        }
    }

    /**
     * Only the user name and user id are cleared; device, session and activation preferences stay
     * as they are.
     */
    public void logout(Context c) {
        setUser(null);
        setUserId("");
    }

    /**
     * Ends the server session with the current user, device and session ids and returns the
     * service's message. It is called from a background task in exitApplicationNow, and the
     * tracker is stopped only if one was ever created.
     */
    public String endDeviceSession() {
        DeviceService service = new DeviceService(null, getApplicationContext());
        String message = service.endDeviceSession(getUserId_2(), getDeviceId_2(), getSessionId());
        if (mTracker != null) {
            mTracker.stop();
        }
        return message;
    }

    /**
     * Returns at once: endDeviceSession runs on a worker thread, then onPostExecute runs on the
     * main thread and calls onTerminate only when termminate is true.
     */
    public void exitApplicationNow(final Boolean termminate) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                endDeviceSession();
                return null;
            }

            protected void onPostExecute(Void result) {
                if (termminate)
                    onTerminate();
            }

        };
        task.execute((Void[]) null);
    }

    /**
     * Returns true when it shows a dialog. For "Update^Please restart", the title is "Update" and
     * the message "Please restart". With no '^', or a '^' at index 0, the whole string becomes the
     * message and the title is empty.
     */
    public Boolean showUserMessage(final Context c) {
        Boolean isShowing = false;
        LibApplication app = LibApplication.getInstance();
        if (app.UserMessage.length() != 0) {
            String title = "";
            String msg = "";
            String sep = "^";
            int i = app.UserMessage.indexOf(sep);
            if (i > 0) {
                msg = app.UserMessage.substring(i + 1);
                title = app.UserMessage.substring(0, i);
            } else {
                msg = app.UserMessage;
            }

            isShowing = true;
            new AlertDialog.Builder(c)
                    .setTitle(title)
                    .setMessage(msg)
                    .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LibApplication app = LibApplication.getInstance();
                            // The message is cleared only from the Ok button; a dialog dismissed
                            // another way leaves UserMessage set, so the next call shows it again.
                            app.UserMessage = "";
                        }

                    })
                    .show();
        }

        return isShowing;
    }

    /**
     * Shows nothing itself; it only reports, as true, that PREF_USER_DEVICE has not yet been set.
     */
    public Boolean showUserDeviceMessage(final Context c) {
        Boolean isShowing = false;
        LibApplication app = LibApplication.getInstance();
        if (!app.getUserDeviceMessage()) {
            isShowing = true;
        }

        return isShowing;
    }

    /**
     * Progress reaches mHandler as MSG_PROGRESS with a string obj. When the network is down,
     * loadSettings runs synchronously on the calling thread; when it is up, ServiceSettings is
     * built on a background task and loadSettings runs in onPostExecute. The try covers only the
     * code that runs on the calling thread, not the work inside the task.
     */
    public void loadApp(Handler mHandler, Handler mSettingsServiceHandler, Context mContext, LoadAppInterface loadAppCallback) {
        String msg = "";
        Boolean isUp = false;
        String msg2 = "";


        try {
            if (mHandler != null)
                mHandler.sendMessage(Message.obtain(mHandler, LoadAppResult.MSG_PROGRESS, getString(R.string.ui_status_loading_network)));

            isUp = NetworkUtil.IsNetworkUp2(mContext, false, null, true);
            if (isUp) {
                if (mHandler != null)
                    mHandler.sendMessage(Message.obtain(mHandler, LoadAppResult.MSG_PROGRESS, getString(R.string.ui_status_loading_settings)));

                // Anonymous classes can capture only effectively final locals, and isUp is
                // reassigned above, hence the copy.
                final Boolean isUpFinal = isUp;
                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                    ServiceSettings settings = null;

                    protected Void doInBackground(Void... params) {
                        // This local siteId shadows the field of the same name; the field is
                        // reached through LibApplication.this.
                        int siteId = Integer.parseInt(LibApplication.this.getSiteId());
                        settings = new ServiceSettings(mSettingsServiceHandler, mContext, siteId);
                        return null;
                    }

                    protected void onPostExecute(Void result) {
                        // Settings that did not finish loading are treated like null, so
                        // loadSettings falls back to the database copy.
                        if ((settings != null) && (settings.isLoaded == false))
                            settings = null;

                        loadSettings(mHandler, settings, mContext, isUpFinal, loadAppCallback);
                    }

                };
                task.execute((Void[]) null);
            } else {
                loadSettings(mHandler, null, mContext, isUp, loadAppCallback);
            }
        } catch (Exception e) {
            msg2 = getString(R.string.ui_status_start_failed_settings);
            msg = DebugUtil.LogE(this, msg2, e);

            // This failure result sets mFailedCode but not mFailedWhat; the reason text is also
            // sent to the handler as an ordinary progress message.
            final LoadAppResult result = new LoadAppResult();
            result.mFailedReason = msg;
            result.mFailedCode = LoadAppResult.MSG_FAILED_SETTINGS;
            if (mHandler != null)
                mHandler.sendMessage(Message.obtain(mHandler, LoadAppResult.MSG_PROGRESS, msg));

            if (loadAppCallback != null)
                loadAppCallback.onResults(result, mContext);
        }
    }

    /**
     * Launching requires fresh settings and a working network. Null settings force isUp to false,
     * so even a successful database read ends in MSG_FAILED_NETWORK; an empty database ends in
     * MSG_FAILED_SETTINGS. Whichever object results, null included, is published through
     * ServiceSettings.setInstance before the checks.
     */
    public void loadSettings(Handler mHandler, ServiceSettings settings, Context mContext, Boolean isUp, LoadAppInterface loadAppCallback) {
        LoadAppResult result = new LoadAppResult();
        if (settings == null) {
            isUp = false;
            ServiceSettingsDBAdapter db = new ServiceSettingsDBAdapter(mContext);
            settings = db.get();
        }

        ServiceSettings.setInstance(settings);
        if (settings == null) {
            result.mFailedWhat = LoadAppResult.MSG_FAILED;
            result.mFailedCode = LoadAppResult.MSG_FAILED_SETTINGS;
            // Failure messages carry the failure code, not a string, in obj, so handlers must not
            // treat obj as progress text.
            if (mHandler != null)
                mHandler.sendMessage(Message.obtain(mHandler, LoadAppResult.MSG_FAILED, LoadAppResult.MSG_FAILED_SETTINGS));
        } else if (!isUp) {
            result.mFailedWhat = LoadAppResult.MSG_FAILED;
            result.mFailedCode = LoadAppResult.MSG_FAILED_NETWORK;
            if (mHandler != null)
                mHandler.sendMessage(Message.obtain(mHandler, LoadAppResult.MSG_FAILED, LoadAppResult.MSG_FAILED_NETWORK));

        } else {
            result.mLaunchApp = true;
        }

        if (result.mLaunchApp) {
            if (mHandler != null)
                mHandler.sendMessage(Message.obtain(mHandler, LoadAppResult.MSG_PROGRESS, getString(R.string.ui_status_loading_signin)));

            // resultToSend is this same object; the worker thread fills mIsDeviceActive on it
            // before onPostExecute hands it to the callback.
            final LoadAppResult resultFinal = result;
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                ServiceSettings settings = null;
                LoadAppResult resultToSend = null;

                protected Void doInBackground(Void... params) {
                    resultToSend = resultFinal;
                    // Activation status and the local IP address refresh are network work, so they
                    // run in doInBackground.
                    resultToSend.mIsDeviceActive = DeviceUtil.IsDeviceActive(mContext, true, false, true, false, 0, "");

                    IsInitialized = true;

                    DeviceUtil.updateLocalIpAddress(mContext);

                    return null;
                }

                // Runs on the main thread in this order: ready message, callback, version check,
                // optional GCM registration, then the ping schedule. The Handler that
                // setupPingSession creates is therefore bound to the main looper.
                protected void onPostExecute(Void result) {
                    if (mHandler != null)
                        mHandler.sendMessage(Message.obtain(mHandler, LoadAppResult.MSG_PROGRESS, getString(R.string.ui_status_loading_ready)));

                    resultToSend.mActive = true;
                    if (loadAppCallback != null)
                        loadAppCallback.onResults(resultToSend, mContext);

                    if (apkName.length() > 0)
                        checkForLatestVersion(getApplicationContext(), apkName, apkDestination);

                    if (mRegistrationGcmWorkaround) {
                        registerInBackground(getApplicationContext());
                    }

                    setupPingSession();
                }

            };
            task.execute((Void[]) null);
        } else {
            // The failure path still marks the app initialised and mActive true, so callbacks must
            // read mFailedWhat and mFailedCode; no version check, registration or ping is started
            // here.
            IsInitialized = true;

            result.mActive = true;
            if (loadAppCallback != null)
                loadAppCallback.onResults(result, mContext);
        }
    }

    /**
     * Starts an explicit component in another package, passing channelId as CONTENT_ITEM. It
     * returns false when startActivity throws, for example when that package is not installed.
     */
    public boolean launchFreeAirPlayer(Context c, int channelId) {
        boolean ret = false;

        try {
            Intent i = new Intent();
            i.setComponent(new ComponentName("com.freeair.Player", "com.freeair.player.ui.LaunchActivity"));
            i.putExtra("CONTENT_ITEM", channelId);
            c.startActivity(i);
            ret = true;
        } catch (Exception e) {
            Log.d(TAG, "launchFreeAirPlayer error: " + e.toString());
        }

        return ret;
    }

    /**
     * activityName must be a fully qualified class name inside the hard-coded package, since it is
     * used as the component class.
     */
    public boolean launchFreeAirPlayerActivity(Context c, String activityName) {
        boolean ret = false;

        try {
            Intent i = new Intent();
            i.setComponent(new ComponentName("com.freeair.Player", activityName));
            c.startActivity(i);
            ret = true;
        } catch (Exception e) {
            Log.d(TAG, "launchFreeAirPlayerActivity error: " + e.toString());
        }

        return ret;
    }

    /**
     * Passes three flags from the "cydarel" store as extras, so the launched activity starts with
     * this app's settings for them.
     */
    public boolean launchFreeAirDiscover(Context c) {
        boolean ret = false;

        try {
            Intent intent = new Intent();
            String packageName = "com.freeair.app";
            intent.setComponent(new ComponentName(packageName, "com.cydarel.app.ui.LaunchActivity"));
            intent.putExtra("PREF_EXTERNAL_PLAYER", getUseExternalPlayer());
            intent.putExtra("PREF_NO_FILE_RECORDINGS", getDeleteLocalRecordingsNoFile());
            intent.putExtra("PREF_NETWORK_CHECK", getNetworkCheck());
            c.startActivity(intent);
            ret = true;
        } catch (Exception e) {
            Log.d(TAG, "launchFreeAirDiscover error: " + e.toString());
        }

        return ret;
    }

    /**
     * Same as launchFreeAirDiscover plus a CONTENT_PATH extra; its log line reuses the other
     * method's text.
     */
    public boolean launchFreeAirDiscoverWithPath(Context c, String path) {
        boolean ret = false;

        try {
            Intent intent = new Intent();
            String packageName = "com.freeair.app";
            intent.setComponent(new ComponentName(packageName, "com.cydarel.app.ui.LaunchActivity"));
            intent.putExtra("CONTENT_PATH", path);
            intent.putExtra("PREF_EXTERNAL_PLAYER", getUseExternalPlayer());
            intent.putExtra("PREF_NO_FILE_RECORDINGS", getDeleteLocalRecordingsNoFile());
            intent.putExtra("PREF_NETWORK_CHECK", getNetworkCheck());
            c.startActivity(intent);
            ret = true;
        } catch (Exception e) {
            Log.d(TAG, "launchFreeAirDiscover error: " + e.toString());
        }

        return ret;
    }

    protected Boolean mAlreadyChedkedForChromecast = false;
    protected Boolean mIsChromeastServiceAvailable = false;

    public GoogleAnalyticsTracker getTracker() {
        return getTracker(defaultTrackerId);
    }

    /**
     * Whichever id reaches this first starts the tracker; later calls return that tracker and
     * ignore their argument.
     */
    public GoogleAnalyticsTracker getTracker(String trackerid) {
        if (mTracker != null) {
            return mTracker;
        } else {
            mTracker = GoogleAnalyticsTracker.getInstance();
            mTracker.start(trackerid, Constants.GOOGLE_ANALYTICS_REFRESH, this);
            return mTracker;
        }
    }

    /**
     * Skipped when Constants.Debug() is true, so debug builds never create a tracker through these
     * two methods.
     */
    public void trackEvent(String category, String action, String label, int value) {
        if (Constants.Debug() == false) {
            getTracker().trackEvent(category, action, label, value);
        }
    }

    public void trackPageView(String pageUrl) {
        if (Constants.Debug() == false) {
            getTracker().trackPageView(pageUrl);
        }
    }

    public Boolean isRemoteController() {
        return mIsRemoteController;
    }

    public Boolean isRemoteHost() {
        return mIsRemoteHost;
    }

    public Boolean isRemoteEnabled() {
        return (isRemoteHost() || isRemoteController());
    }

    /**
     * A missing or empty value is replaced by "0", which is written back, so the first read stores
     * the default.
     */
    public String getCydarelMode() {
        String _mode = getPreferences().getString("PREF_MODE", "");
        if (_mode.equalsIgnoreCase("")) {
            _mode = "0";
            setCydarelMode(_mode);
        }
        return _mode;
    }

    public void setCydarelMode(String _mode) {
        SharedPreferences prefs = getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("PREF_MODE", _mode);
        edit.commit();
    }

    /**
     * True only when Constants.EnableRemoteControl is set and neither DeviceUtil TV check matches
     * the device.
     */
    public Boolean enableRemoteControl(View view) {
        return Constants.EnableRemoteControl && !DeviceUtil.isAmazonFireTV() && !DeviceUtil.isGoogleTV(view) ? true : false;
    }

    /**
     * Created in onCreate; the flag below tracks whether LocalBroadcastManager currently holds it.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private boolean isReceiverRegistered;

    /**
     * Registers with LocalBroadcastManager, so only broadcasts sent in-process through it, like
     * the one in registerInBackground, reach the receiver.
     */
    private void registerReceiver() {
        if (!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("registrationComplete"));
            isReceiverRegistered = true;
        }
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        isReceiverRegistered = false;
    }

    /**
     * The context must be an Activity: the cast throws ClassCastException otherwise. It uses
     * request code 1000, not REQUEST_DEVICEACTIVATION.
     */
    public void startActivateEnterEmailActivity(Context context, int serviceLevel, String extraInfo) {
        Intent i = new Intent(context, ActivateEnterEmailActivity.class);
        i.putExtra("SERVICE_LEVEL", serviceLevel);
        i.putExtra("SERVICE_LEVEL_INFO", extraInfo);
        ((Activity) context).startActivityForResult(i, 1000);
    }

    /**
     * Shows nothing for a non-Activity context: the failed cast is caught and activity stays null.
     * Passing null for yes makes the positive button open the email activation screen, and passing
     * null for no gives a button that only dismisses. A supplied yes gets the literal label
     * "Activate" instead of the ui_activate string.
     */
    public void askForActivation(final Context context, final int serviceLevel, final String extraInfo, final DialogInterface.OnClickListener yes, final DialogInterface.OnClickListener no) {
        final String message = context.getString(R.string.activation_message);
        final String title = context.getString(R.string.activation_title);

        Activity activity = null;
        try {
            activity = (Activity) context;
        } catch (Exception ex) {
        }

        if (activity != null) {
            if (Utils.isActive(context)) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
                        if (yes != null) {
                            builder.setPositiveButton("Activate", yes);
                        } else {
                            builder.setPositiveButton(context.getString(R.string.ui_activate), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivateEnterEmailActivity(context, serviceLevel, extraInfo);
                                }
                            });
                        }

                        if (no != null) {
                            builder.setNegativeButton(context.getString(R.string.ui_later), no);
                        } else {
                            builder.setNegativeButton(context.getString(R.string.ui_later), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                        }

                        // Activity state is checked again inside the posted runnable because the
                        // activity can finish between posting and running; show() failures are
                        // logged, not rethrown.
                        try {
                            if (Utils.isActive(context))
                                builder.show();
                        } catch (Exception e) {
                            Log.d(TAG, "Error in askForActivation: " + e.toString(), e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Launches the activation activity inside the given package with REQUEST_DEVICEACTIVATION. A
     * missing package or a non-Activity context throws inside the try and is only logged.
     */
    public void startDeviceActivation(Context context, int serviceLevel, String extraInfo, String packageName) {
        {
            try {
                Intent i = new Intent();
                i.setComponent(new ComponentName(packageName, "com.cydarel.app.ui.account.DeviceActivationActivity"));
                i.putExtra("SERVICE_LEVEL", serviceLevel);
                i.putExtra("SERVICE_LEVEL_INFO", extraInfo);
                ((Activity) context).startActivityForResult(i, REQUEST_DEVICEACTIVATION);
            } catch (Exception e) {
                Log.d(TAG, "Failed in startDeviceActivation: " + e.toString());
            }
        }
    }

    /**
     * gcm is created on first use in registerInBackground and reused after that; regid keeps the
     * last token received.
     */
    GoogleCloudMessaging gcm = null;
    String regid = "";

    /**
     * The token is saved and announced only after the server accepts it: sentTokenToServer is set
     * to true and "registrationComplete" is broadcast with GCM_TOKEN for the receiver from
     * onCreate. A server error leaves both untouched, and an IOException from register only
     * changes the logged message.
     */
    private void registerInBackground(Context c) {
        new AsyncTask<Object, Void, String>() {

            @Override
            protected String doInBackground(Object... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(c);
                    }
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered";
                    Log.d(TAG, "GCM BACCKUP Registration Token received");
                    if (sendRegistrationToServer(regid, c)) {
                        // Store the boolean that indicates that the generated token has been
                        // sent to server.
                        SharedPreferences sharedPreferences =
                                PreferenceManager.getDefaultSharedPreferences(c);
                        sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
                        // Notify listeners that registration has completed.
                        Intent registrationComplete = new Intent("registrationComplete");
                        registrationComplete.putExtra("GCM_TOKEN", regid);
                        LocalBroadcastManager.getInstance(c).sendBroadcast(registrationComplete);
                    }
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.d(TAG, msg);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
            }
        }.execute(null, null, null);
    }

    /**
     * Success means RegisterDeviceToken returned an empty string; any other text is treated as the
     * error and logged. It runs on the worker thread of registerInBackground and reads ids through
     * the singleton.
     */
    private Boolean sendRegistrationToServer(String token, Context c) {
        Boolean ret = false;

        DeviceService service = new DeviceService(null, c);
        String msg = "";
        LibApplication app = LibApplication.getInstance();

        String user = app.getUserId_2();
        msg = service.RegisterDeviceToken(user, app.getDeviceId_2(), token, app.getSource(), app.getSessionId());
        if (msg.length() > 0) {
            Log.d(TAG, "Failed to register token, error: " + msg);
        } else {
            ret = true;
            Log.d(TAG, "GCM registered token");
        }

        return ret;
    }

    private Handler pingHandler;
    private Runnable pingRunnable;


    /**
     * Cancels the previously scheduled runnable first, so a repeated call restarts a single ping
     * loop instead of adding a second one. new Handler() binds to the calling thread's looper, and
     * the first ping runs one interval after setup, not immediately.
     */
    private Boolean setupPingSession() {
        if (mPingSession) {
            try {
                if ((pingHandler != null) && (pingRunnable != null))
                    pingHandler.removeCallbacks(pingRunnable);

                pingHandler = new Handler();
                pingRunnable = new Runnable() {
                    public void run() {
                        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                            ServiceSettings settings = null;

                            protected Void doInBackground(Void... params) {
                                DeviceService service = new DeviceService(null, getApplicationContext());
                                service.pingDeviceSession();
                                return null;
                            }

                            protected void onPostExecute(Void result) {
                            }

                        };
                        task.execute((Void[]) null);

                        // Rescheduling happens as soon as the task is started, not when it
                        // finishes, so pings start every interval regardless of how long each one
                        // takes.
                        pingHandler.postDelayed(pingRunnable, mPingSessionInterval);
                    }
                };

                pingHandler.postDelayed(pingRunnable, mPingSessionInterval);
            } catch (Exception e) {
                Log.d(TAG, "emulateTranscodeThread error: " + e.toString());
            }
        }

        return mPingSession;
    }

    /**
     * Created while the Application object is constructed, so it uses that thread's looper. Only
     * what = 0, the code onCreate registers with, is accepted, and it refreshes the local IP
     * address after a connectivity change.
     */
    private final Handler mNetworkConnectionChangeHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 0:
                    // network state changed, refresh the local address
                    DeviceUtil.updateLocalIpAddress(getApplicationContext());
                    break;
                default:
                    throw new IllegalArgumentException("Unknown message id " + msg.what);
            }
        }
    };
}

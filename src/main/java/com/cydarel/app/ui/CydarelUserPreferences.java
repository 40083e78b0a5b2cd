/*
 * Runs the app's settings screen, adding app-specific preferences, dialogs and account actions on
 * top of UserPreferences. onCreate loads the preference XML and wires every preference to a field
 * and listener in initUI, then fills summaries in initPrefs. A background task checks device
 * activation and loads the language list, which initDataUI then puts into both language lists.
 * Unregistering the device runs through unregisterDevice, then either doAllUnregisterDevice or a
 * subscription chooser ending in selectService; each step does its network work in an AsyncTask
 * and updates the UI in onPostExecute. Cast preferences are handled only when the application
 * supplies a cast manager.
 */
package com.cydarel.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.data.FreeAirChannelsItem;
import com.cydarel.app.data.LanguageItem;
import com.cydarel.app.ui.account.SetPrivateAccessCodeActivity;
import com.cydarel.app.ui.freeair.FreeAirSelectTVService;
import com.cydarel.app.util.AccountUtil;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.service.DeviceService;
import com.cydarel.lib.service.results.ActiveSubscriptionService;
import com.cydarel.lib.service.results.DeactivateDeviceResponse;
import com.cydarel.lib.service.results.DeviceActivationResponse;
import com.cydarel.lib.ui.AboutActivity;
import com.cydarel.lib.ui.UserPreferences;
import com.cydarel.lib.ui.epg.SelectTVService;
import com.cydarel.lib.util.DebugUtil;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * Serves as the time-picker callback, the change listener for three preferences, and the listener
 * for shared-preference changes, so one instance handles all three kinds of event.
 */
public class CydarelUserPreferences extends UserPreferences
    implements  TimePickerDialog.OnTimeSetListener,
            Preference.OnPreferenceChangeListener,
            SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Application singleton, set in onCreate and used for the cast manager, preferences, mode and
     * device id.
     */
    CydarelApplication mApp;
    private PreferenceCategory mChromecastPreference;
    private CheckBoxPreference mAutoDownloadPref;
    private Preference mPrivateAccessCodePref;
    private ListPreference mUpdateFreqChoicePref;
    private ListPreference mUILanguagePref;
    private ListPreference mLanguagePref;
    private ListPreference mCydarelModePref;
    private ListPreference mUpdatePrefInervalPref;
    private ListPreference mUpdateChoicePref;
    private Preference mTimePref;
    private Preference mVersionPref;
    private Preference mRegPref;
    /**
     * Subscription chooser dialog built by chooseSubscriptionToUse. selectService dismisses it and
     * sets it back to null, so a second selection does not dismiss it twice.
     */
    Dialog mChooseServiceDialog = null;
    private Preference mFreeAirTVPref;

    private VideoCastManager mCastManager;
    /**
     * Default shared preferences, used for the cast volume and termination settings.
     */
    private SharedPreferences mPrefs;
    private ListPreference mTerminationListPreference;
    private ListPreference mVolumeListPreference;
    /**
     * Set as a side effect of getTerminationSummary and then passed to the cast manager. It is
     * true for any termination policy value other than "0".
     */
    boolean mStopOnExit;
    /**
     * Application-provided preferences, which hold the update choice, update time, registration
     * flag and private access code. It is read separately from mPrefs.
     */
    SharedPreferences prefs;
    /**
     * Language items filled on the background thread in onCreate and read in initDataUI on the UI
     * thread. It stays null until that task finishes.
     */
    ArrayList mLanguages;

    /**
     * Runs the setup steps in a fixed order: preferences are inflated before any findPreference
     * call, and initUI runs before initPrefs because initPrefs writes summaries to the fields
     * initUI assigns.
     */
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // A theme is chosen here only on API levels below 11.
        if (Build.VERSION.SDK_INT < 11) {
            if (DeviceUtil.fullDisplayMode()) {
                setTheme(android.R.style.Theme_Black);
            }
            else {
                setTheme(R.style.CustomTheme_Blue);
            }

        }
        mApp = CydarelApplication.getInstance();
        addPreferencesFromResource(R.xml.userpreferences);
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mCastManager = mApp.getCastManager(this);
        mTerminationListPreference = (ListPreference) getPreferenceScreen().findPreference("termination_policy");
        // getTerminationSummary also sets mStopOnExit, so it must run before the cast manager
        // reads that flag just below.
        mTerminationListPreference.setSummary(getTerminationSummary(mPrefs));
        if (mCastManager != null) {
            mCastManager.setStopOnDisconnect(mStopOnExit);
        }

        mVolumeListPreference = (ListPreference) getPreferenceScreen().findPreference("volume_target");
        // With no stored value, the string resource default is shown. For example, a stored "0.05"
        // is formatted into the volume summary text.
        String volValue = mPrefs.getString("volume_target", getString(R.string.prefs_volume_default));
        String volSummary = getResources().getString(R.string.prefs_volume_title_summary, volValue);
        mVolumeListPreference.setSummary(volSummary);

        prefs = mApp.getPreferences();
        initUI();
        initPrefs();

        final Context preferences = this;
        // AsyncTask runs doInBackground off the UI thread and onPostExecute back on it, so
        // mLanguages is fully assigned before initDataUI reads it.
        AsyncTask task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                AccountUtil.IsDeviceActive(preferences, false, false, true, true, 0);
                mLanguages = LanguageItem.getInstance().getChildren(preferences,null, 0,0);
                return null;
            }
            @Override
            protected void onPostExecute(Void result){
                initDataUI(preferences);
            }
        };
        task.execute((Void[]) null);

        CydarelApplication app = CydarelApplication.getInstance();
        app.getTracker().trackPageView("Preferences");

    }

    /**
     * Binds each preference key to its field and listener. The findPreference results apart from
     * the cast category are used without null checks, so every one of these keys must exist in
     * R.xml.userpreferences.
     */
    private void initUI() {
        mChromecastPreference = (PreferenceCategory) findPreference("chromecast_category");
        if (mChromecastPreference != null) {
            // With no cast manager, the whole cast category is removed from the screen rather than
            // left in place disabled.
            if (mCastManager == null) {
                // no chromecast exists, so hide the menu
                PreferenceScreen screen = getPreferenceScreen();
                screen.removePreference(mChromecastPreference);
            }
        }

        mAutoDownloadPref = (CheckBoxPreference)findPreference("PREF_AUTO_UPDATE");
        mAutoDownloadPref.setOnPreferenceClickListener(mAutoDownloadClickListener);
        mPrivateAccessCodePref = findPreference("PREF_PRIVATE_ACCESS_CODE");
        mPrivateAccessCodePref.setOnPreferenceChangeListener(this);
        mPrivateAccessCodePref.setOnPreferenceClickListener(mPrivateAccessClickListener);
        mTimePref = findPreference("PREF_UPDATE_TIME");
        mRegPref = findPreference("PREF_DEVICE_REGISTRATION_STATUS");
        mRegPref.setOnPreferenceClickListener(mRegCodeClickListener);
        mVersionPref = findPreference("PREF_DEVICE_SOFTWARE_VERSION");
        mVersionPref.setOnPreferenceClickListener(mAboutClickListener);
        mFreeAirTVPref = findPreference("PREF_DEVICE_FREEAIR_TV_SERVICE");
        mFreeAirTVPref.setOnPreferenceClickListener(mFreeAirTVServiceClickListener);

        mUpdateChoicePref = (ListPreference)findPreference("PREF_UPDATE_CHOICE");
        mUpdateChoicePref.setOnPreferenceChangeListener(this);

        mUpdateFreqChoicePref = (ListPreference) findPreference("PREF_FREQ_CHOICE");
        mUpdatePrefInervalPref = (ListPreference) findPreference("PREF_INTERVAL");
        mLanguagePref = (ListPreference) findPreference("PREF_LANGUAGE");
        mUILanguagePref = (ListPreference) findPreference("PREF_UI_LANGUAGE");

        mCydarelModePref = (ListPreference) findPreference("PREF_MODE");
        mCydarelModePref.setOnPreferenceChangeListener(this);
    }

    /**
     * Copies each language's Name into the display entries and its Id into the stored values at
     * the same index, then gives the same pair of arrays to both the content and UI language
     * lists.
     */
    private void initDataUI(Context c) {
        String []languagesOptions = null;
        String []languagesValues = null;

        // An empty list gives two zero-length arrays, which are not null, so the resource fallback
        // below runs only when mLanguages itself is null.
        if (mLanguages != null) {
            languagesOptions = new String[mLanguages.size()];
            languagesValues = new String[mLanguages.size()];
            Iterator<LanguageItem> itr = mLanguages.iterator();
            int index = 0;
            while(itr.hasNext()) {
                LanguageItem item = itr.next();
                languagesOptions[index] = item.Name;
                languagesValues[index] = item.Id;
                index++;
            }
        }

        // Falls back to the bundled language arrays when the list could not be loaded.
        if (languagesOptions == null || languagesValues == null){
            Resources res = c.getResources();
            languagesOptions = res.getStringArray(R.array.languages_options);
            languagesValues = res.getStringArray(R.array.languages_values);
        }

        if (languagesOptions != null && languagesValues != null){
            mLanguagePref.setEntries(languagesOptions);
            mLanguagePref.setEntryValues(languagesValues);
            mUILanguagePref.setEntries(languagesOptions);
            mUILanguagePref.setEntryValues(languagesValues);
        }

    }

    /**
     * PREF_UPDATE_CHOICE is stored as a string. With no value, "1" parses to 1, which enables the
     * frequency and time preferences.
     */
    private void initPrefs() {
        int updateChoice = Integer.parseInt(prefs.getString("PREF_UPDATE_CHOICE","1"));
        updateFrequencyChoice(updateChoice);
        updateTimeAndDateDisplay();
        initRegistration();
        // Puts the version name into the software_version format and then appends the extra text
        // after a space.
        mVersionPref.setSummary(String.format(getString(R.string.software_version), CydarelApplication.getInstance().getVersionName(this))  + " " + getString(R.string.software_version_more) );
        updateModePreference();
        updatePrivateAccessPreference(prefs.getString("PREF_PRIVATE_ACCESS_CODE","" ));
    }

    /**
     * Only the length of the code is checked, so the summary reports "not set" for an empty code
     * and "edit" for any other. The code itself is never shown.
     */
    private void updatePrivateAccessPreference(String access_code) {
        if (access_code.length() == 0){
            mPrivateAccessCodePref.setSummary(getString(R.string.account_private_access_code_not_set));
        }
        else {
            mPrivateAccessCodePref.setSummary(getString(R.string.account_private_access_code_edit));
        }
    }
    /**
     * Uses the stored app mode as an index into the mode options. For example, a mode "1" shows
     * mode_choice_options[1] inside the app_mode format. A mode that is not numeric, or is past
     * the end of the array, throws.
     */
    private  void updateModePreference() {
        String[] cydarelModeOptions = getResources().getStringArray(R.array.mode_choice_options);
        int pos = Integer.parseInt(mApp.getCydarelMode());
        String optionsNow = cydarelModeOptions[pos];
        mCydarelModePref.setSummary(String.format(getString(R.string.app_mode), optionsNow));
    }

    /**
     * Does the same as updateModePreference but takes the newly chosen value. It is called from
     * onPreferenceChange, before the new value has been saved.
     */
    private void setModePreference(String posStr, Context c) {
        String[] cydarelModeOptions = getResources().getStringArray(R.array.mode_choice_options);
        int pos = Integer.parseInt(posStr);
        String optionsNow = cydarelModeOptions[pos];
        mCydarelModePref.setSummary(String.format(c.getString(R.string.app_mode), optionsNow));
    }

    /**
     * Rewrites the registration summary from the current device registration info. It is called on
     * resume and after each unregister path, so the screen follows the latest state.
     */
    private void initRegistration() {
        String info = DeviceUtil.getRegistrationInfo(this);
        mRegPref.setSummary(info);
    }
    /**
     * The result from the superclass is always returned, so default handling still runs after the
     * time dialog is shown.
     */
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference == mTimePref) {
            // DIALOG_TIMEPICKER is a managed dialog that the activity would otherwise cache. Removing it
            // first makes onCreateDialog run again and pick up the hour and minute saved by the
            // last onTimeSet.
            removeDialog(DIALOG_TIMEPICKER);
            showDialog(DIALOG_TIMEPICKER);
        } else if (preference == mUpdateChoicePref) {

        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Builds the managed time picker from the saved hour and minute, using DEFAULT_HOUR and 0 when
     * they are unset. This activity is its OnTimeSetListener, and the 12- or 24-hour mode follows
     * the device setting.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog d  = null;
        switch (id) {
            case DIALOG_TIMEPICKER:
                int hourOfDay = prefs.getInt("PREF_INTERVAL_HOUR",DEFAULT_HOUR);
                int minute = prefs.getInt("PREF_INTERVAL_MINUTE",0);

                d = new TimePickerDialog(this, this, hourOfDay, minute,
                        DateFormat.is24HourFormat(this));
                d.setTitle(getResources().getString(R.string.date_time_changeTime_text));
                break;
        }
        return d;
    }

    @Override
    public void onPrepareDialog(int id, Dialog d) {
        switch (id) {
            case DIALOG_TIMEPICKER:
                TimePickerDialog tpd = (TimePickerDialog) d;
                Calendar c = Calendar.getInstance();
        }
    }
    /**
     * commit writes the values synchronously, so updateTimeAndDateDisplay, which reads them
     * straight back, sees the new time.
     */
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("PREF_INTERVAL_HOUR", hourOfDay);
        edit.putInt("PREF_INTERVAL_MINUTE", minute);
        edit.commit();
        updateTimeAndDateDisplay();
    }
    /**
     * Builds a Date for today with only the hour and minute replaced, and formats it in the
     * device's time format for the summary. For example, hour 19 and minute 5 give today at 19:05.
     */
    private void updateTimeAndDateDisplay() {
        int hourOfDay = prefs.getInt("PREF_INTERVAL_HOUR",DEFAULT_HOUR);
        int minute = prefs.getInt("PREF_INTERVAL_MINUTE",0);

        Date now = new Date();
        now.setMinutes(minute);
        now.setHours(hourOfDay);
        mTimePref.setSummary(DateFormat.getTimeFormat(this).format(now));
    }

    /**
     * Android calls this before saving the new value, so each branch works from objValue instead
     * of reading preferences. Returning true lets every change be saved.
     */
    public boolean onPreferenceChange(Preference preference, Object objValue) {
        if (preference == mUpdateChoicePref) {
            int value = Integer.parseInt((String) objValue);
            updateFrequencyChoice(value);
        }
        else if (preference == mCydarelModePref) {
            setModePreference((String) objValue, this);
        }
        else if (preference == mPrivateAccessCodePref) {
            updatePrivateAccessPreference((String)objValue);
        }
        return true;
    }

    /**
     * Choice 1 enables the frequency list and the time preference and disables the interval list.
     * Choice 2 does the reverse. Any other value leaves all three as they are.
     */
    private void updateFrequencyChoice(int value) {
        try {
            if (value == 1){
                showFrequencyChoice(true);
            }
            else if (value == 2){
                showFrequencyChoice(false);
            }
        } catch (NumberFormatException e) {
            DebugUtil.LogE(this,"Could not change update frequency",e);
        }
    }

    /**
     * The interval preference is always set to the opposite of the other two, so the user can edit
     * only one scheduling mode at a time.
     */
    private void showFrequencyChoice(boolean show){
        mUpdateFreqChoicePref.setEnabled(show);
        mTimePref.setEnabled(show);
        mUpdatePrefInervalPref.setEnabled(!show);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Request code SELECT_TV_SERVICE matches the startActivityForResult call in the free-air service
        // listener. On RESULT_OK the cached channel children are cleared.
        if (requestCode == SelectTVService.SELECT_TV_SERVICE){
            if (resultCode == RESULT_OK){
                FreeAirChannelsItem channelItem = FreeAirChannelsItem.getInstance();
                if (channelItem != null){
                    channelItem.nullChildren();
                }

            }
        }
    }

    /**
     * Treats the device as active only if the application reports it active and it has a non-empty
     * user id. Otherwise it asks AccountUtil. Only a true result opens the free-air service
     * picker, and that result is also returned as whether the click was handled.
     */
    private final Preference.OnPreferenceClickListener mFreeAirTVServiceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            final Context context = preference.getContext();
            boolean ret = false;
            LibApplication app = LibApplication.getInstance();
            boolean isActive = app.isDeviceActive(true) && app.getUserId_2().length() != 0;
            if (!isActive){
               ret = AccountUtil.IsDeviceActive(context, false,true,false,true, 5);
            }
            else {
                ret = true;
            }
            if (ret) {
                Intent intent = new Intent(context, FreeAirSelectTVService.class);
                intent.putExtra("SELECT_CHANNELS", true);
                // The device id is added only for cloud-antenna devices.
                if (DeviceUtil.isCloudAntenna()){
                    intent.putExtra("SELECT_DEVICE", app.getDeviceId_2());
                }
                ((Activity)context).startActivityForResult(intent, SelectTVService.SELECT_TV_SERVICE);
            }

            return ret;
        }
    };

    /**
     * Opens AboutActivity with string resources passed as extras under fixed keys, along with the
     * package name and version name. It always reports the click as handled.
     */
    private final Preference.OnPreferenceClickListener mAboutClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            final Context context = preference.getContext();
            LibApplication app = LibApplication.getInstance();
            Intent intent = new Intent(context, AboutActivity.class);
            intent.putExtra("ABOUT_CONTENT_ID", context.getString(R.string.about_contentid));
            intent.putExtra("privacy_link", context.getString(R.string.privacy_link));
            intent.putExtra("privacy_agree", context.getString(R.string.privacy_agree));
            intent.putExtra("terms_link", context.getString(R.string.terms_link));
            intent.putExtra("terms_agree_link_simple", context.getString(R.string.terms_agree_link_simple));
            intent.putExtra("terms_purchase_link",context.getString(R.string.terms_purchase_link));
            intent.putExtra("terms_agree_purchase",context.getString(R.string.terms_agree_purchase));
            intent.putExtra("terms_cloud_agree_link",context.getString(R.string.terms_cloud_agree_link));
            intent.putExtra("terms_cloud_agree_link_simple",context.getString(R.string.terms_cloud_agree_link_simple));
            intent.putExtra("account_about",context.getString(R.string.account_about));
            intent.putExtra("preference_about", context.getString(R.string.preference_about));
            intent.putExtra("package_name", context.getPackageName());
            intent.putExtra("version_name", app.getVersionName(CydarelUserPreferences.this));
            startActivity(intent);
            return true;
        }
    };

    /**
     * Opens the access-code screen only when AccountUtil reports the account as able to use a
     * private code. The Boolean result is unboxed both for the check and for the return value.
     */
    private final Preference.OnPreferenceClickListener mPrivateAccessClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            final Context context = preference.getContext();
           Boolean isActive = AccountUtil.AskUserToRegisterForPrivate(context);
            if (isActive){
                Intent intent = new Intent(context, SetPrivateAccessCodeActivity.class);
                startActivity(intent);
            }
            return isActive;
        }
    };

    /**
     * Whatever state the box is left in, an inactive device forces it unchecked. The listener
     * always returns true, so the click counts as handled either way.
     */
    private final Preference.OnPreferenceClickListener mAutoDownloadClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            final Context context = preference.getContext();
            Boolean isActive = AccountUtil.IsDeviceActive(context, false,true,false,false, 1);
            if (!isActive){
                mAutoDownloadPref.setChecked(false);
            }
            return true;
        }
    };

    /**
     * The device counts as registered when the stored flag is set or when the application reports
     * any basic service. A registered device gets an unregister confirmation. An unregistered one
     * goes through the AccountUtil activation check instead.
     */
    private final Preference.OnPreferenceClickListener mRegCodeClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Boolean isActive = prefs.getBoolean("PREF_DEVICE_REGISTRATION_STATUS", false);
            CydarelApplication app = CydarelApplication.getInstance();
            if (app.isBasicService() != null){
              isActive = true;
            }
             if (!isActive){
                final Context context = preference.getContext();
                 AccountUtil.IsDeviceActive(context, false, true, false, false, 0);
            }
            else {
                final Context context = preference.getContext();
                String message = context.getString(R.string.device_registration_unregister_message);
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.device_registration))
                        .setMessage(message)
                        .setPositiveButton(context.getString(R.string.ui_unregister), new DialogInterface.OnClickListener() {
                        // Only the positive button starts the unregister sequence. The negative
                        // button just closes the dialog.
                        public void onClick(DialogInterface dialog, int which) {
                            unregisterDevice();
                        }
                        })
                        .setNegativeButton(context.getString(R.string.ui_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .show();
            }

            return true;
        }
    };

    /**
     * Fetches the device's active subscription services off the UI thread and then chooses a path
     * by how many there are. A null response does nothing at all.
     */
    private void unregisterDevice() {
        final Context preferences = this;
        AsyncTask task = new AsyncTask<Void, Void, Void>() {
            DeviceActivationResponse response = null;
            @Override
            protected Void doInBackground(Void... params) {

                DeviceService deviceService = new DeviceService(null, preferences);

                CydarelApplication app = CydarelApplication.getInstance();
                String userId = app.getUserId_2();
                String sessionId = app.getSessionId();
                String deviceId = mApp.getDeviceId_2();

                response = deviceService.GetServicesForDevice(userId, sessionId, deviceId);
                return null;
            }
            @Override
            protected void onPostExecute(Void result){
                // An invalid response shows its Message in an error alert, and no unregistering
                // follows.
                if (response != null && !response.IsValid){
                    Utils.AlertOk(preferences, getString(R.string.error_dialog_title), response.Message);
                }
                else if (response != null) {
                    // Zero or one service unregisters the whole device. For example, with three
                    // services the user must first pick which one to deactivate.
                    if (1 == response.ActiveSubscriptionServices.size()){
                        doAllUnregisterDevice();
                    }
                    else if (response.ActiveSubscriptionServices.size() == 0){
                        doAllUnregisterDevice();
                    }
                    else if (1 < response.ActiveSubscriptionServices.size()) {
                        chooseSubscriptionToUse(response);
                    }

                }
            }
        };
        task.execute((Void[]) null);
    }

    /**
     * Shows an indeterminate progress dialog while the application unregisters the device and the
     * activation state is refreshed in the background. It then dismisses the dialog, reports the
     * result in a toast and refreshes the registration summary.
     */
    private void doAllUnregisterDevice() {
        String msgStatus = getString(R.string.message_device_deactivating);
        final ProgressDialog dialog = ProgressDialog.show(CydarelUserPreferences.this, "", msgStatus, true);
        dialog.show();
        final Context preferences = this;
        AsyncTask task = new AsyncTask<Void, Void, Void>() {
            // Starts as false, so if unregisterDevice throws before assigning it, the failure
            // toast is shown.
            Boolean success = false;
            @Override
            protected Void doInBackground(Void... params) {
                CydarelApplication app = CydarelApplication.getInstance();
                success = app.unregisterDevice(preferences, null, true);
                AccountUtil.IsDeviceActive(preferences, true,false,true,false, 0);
                return null;
            }
            @Override
            protected void onPostExecute(Void result){
                dialog.dismiss();
                Toast toast;
                if (success) {
                    toast = Toast.makeText(CydarelUserPreferences.this, getString(R.string.device_registration_unregister_message_success), Toast.LENGTH_SHORT);
                }
                else{
                    toast = Toast.makeText(CydarelUserPreferences.this, getString(R.string.device_registration_unregister_message_failed), Toast.LENGTH_SHORT);
                }
                toast.show();
                initRegistration();
            }
        };
        task.execute((Void[]) null);
    }

    /**
     * Builds a title-less dialog with one radio button per active service. Each button's tag holds
     * its ActiveSubscriptionService, and selectService reads it back from there.
     */
    private void chooseSubscriptionToUse(DeviceActivationResponse response) {
        mChooseServiceDialog = new Dialog(this);
        mChooseServiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mChooseServiceDialog.setContentView(R.layout.active_subscription_choice);

        LinearLayout selectSubsciprtion = (LinearLayout) mChooseServiceDialog.findViewById(R.id.selectSubsciprtion);
        TextView title = (TextView)mChooseServiceDialog.findViewById(R.id.currentNav);
        title.setText(getString(R.string.deactive_subscription_choice_title));
        Iterator<ActiveSubscriptionService> itr = response.ActiveSubscriptionServices.iterator();
        RadioButton firstRadioButton = null;
        LayoutInflater inflater = LayoutInflater.from(this);
        while(itr.hasNext()){
            ActiveSubscriptionService item = itr.next();
            View itemView = inflater.inflate(R.layout.active_subscription_choice_item, null);
            RadioButton newRadioButton = (RadioButton)itemView.findViewById(R.id.selectControl);
            newRadioButton.setText(item.Name);
            newRadioButton.setTag(item);
            newRadioButton.setOnClickListener(mServiceSelectedClicked);
            // Focus moves the highlight colour: the focused button is coloured and the one losing
            // focus gets mDefaultColor back.
            newRadioButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View viewChange, boolean hasFocus) {
                         if (hasFocus) {
                             highlightCurrentRow(viewChange);
                        }
                        else {
                             unhighlightCurrentRow(viewChange);
                         }
                }
            });

            // The first button's default text colour is stored once and later used to restore
            // every button's colour.
            if (firstRadioButton == null){
                mDefaultColor=newRadioButton.getTextColors().getDefaultColor();
                firstRadioButton = newRadioButton;
            }
            selectSubsciprtion.addView(itemView);
        }

        mChooseServiceDialog.show();

        // Focus is requested after show() so that the first option starts focused and highlighted.
        if (firstRadioButton != null){
            firstRadioButton.requestFocus();
        }

    }

    /**
     * Text colour taken from the first subscription button. It stays 0 until
     * chooseSubscriptionToUse has run.
     */
    public
    int mDefaultColor;

    /**
     * Gets the focus-change view, which is the radio button itself. View.findViewById returns the
     * view itself when its own id matches, so the lookup finds that button.
     */
    private void unhighlightCurrentRow(View rowView) {
        if (rowView != null){
            RadioButton name = (RadioButton)rowView.findViewById(R.id.selectControl);
            if (name != null){
                name.setTextColor(mDefaultColor);
            }
        }
    }

    /**
     * Like unhighlightCurrentRow, but sets the fixed highlight colour.
     */
    private void highlightCurrentRow(View rowView) {
        if (rowView != null){
            RadioButton name = (RadioButton)rowView.findViewById(R.id.selectControl);
            if (name != null){
                name.setTextColor(Color.parseColor("#9CCFDF"));
            }
        }
    }


    private final View.OnClickListener mServiceSelectedClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        selectService(v);
        }
    };

    /**
     * Runs on a click on a subscription radio button. The clicked view is cast to RadioButton, and
     * the service it stands for comes from its tag.
     */
    private void selectService(View v) {

        if (mChooseServiceDialog != null){
            mChooseServiceDialog.dismiss();
            mChooseServiceDialog = null;
        }
        final View vFinal = v;
        String msgStatus = getString(R.string.message_device_deactivating);
        final ProgressDialog dialog = ProgressDialog.show(CydarelUserPreferences.this, "", msgStatus, true);
        RadioButton serviceChoiceSelected = (RadioButton)vFinal;
        final ActiveSubscriptionService subscriptionService = (ActiveSubscriptionService)serviceChoiceSelected.getTag();
        dialog.show();
        final Context preferences = this;
        AsyncTask task = new AsyncTask<Void, Void, Void>() {
            DeactivateDeviceResponse response = null;
            @Override
            protected Void doInBackground(Void... params) {
                DeviceService deviceService = new DeviceService(null, preferences);

                CydarelApplication app = CydarelApplication.getInstance();
                String userId = app.getUserId_2();
                String deviceId = app.getDeviceId_2();

                // Only the selected subscription, identified by its Id, is deactivated for this
                // user and device.
                response = deviceService.deactivateDeviceService(userId,deviceId,subscriptionService.Id);
                // Only a valid response refreshes the activation state here, and onPostExecute
                // then shows the success toast.
                if (response != null && response.IsValid){
                    AccountUtil.IsDeviceActive(preferences, true,false,true,false, 0);
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result){
                dialog.dismiss();
                // There are three outcomes: an invalid response shows its Description in an alert,
                // a null response shows the failure toast, and a valid response shows the success
                // toast and refreshes the registration summary.
                if (response != null && !response.IsValid){
                    Utils.AlertOk(preferences, getString(R.string.error_dialog_title), response.Description);
                }
                else if (response == null) {
                    Toast.makeText(preferences, getString(R.string.device_registration_unregister_message_failed), Toast.LENGTH_SHORT).show();
                }
                else {
                        Toast toast;
                        toast = Toast.makeText(preferences, getString(R.string.deactive_service_success), Toast.LENGTH_SHORT);
                        toast.show();
                          initRegistration();
                }
            }
        };
        task.execute((Void[]) null);

    }

    /**
     * incrementUiCounter here pairs with decrementUiCounter in onPause, so the cast manager knows
     * when this screen is visible. The registration summary is refreshed each time the screen
     * returns.
     */
    @Override
    protected void onResume() {
        if (mCastManager != null) {
            mCastManager.incrementUiCounter();
            PreferenceScreen pscreen = (PreferenceScreen) getPreferenceScreen().findPreference("chromecast_pref");
            if (null != pscreen) {
                mCastManager.updateCaptionSummary("chromecast_pref", pscreen);
            }
        }
        initRegistration();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mCastManager != null) {
            mCastManager.decrementUiCounter();
        }
        super.onPause();
    }

    /**
     * Removes the listener registered in onCreate, so this activity gets no more change callbacks
     * after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Reads the application_destruction flag from the default preferences, returning false when it
     * is unset.
     */
    public static boolean isDestroyAppOnDisconnect(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx)
                .getBoolean("application_destruction", false);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Without a cast manager, changes to these keys do not update any summary.
        if (mCastManager == null) return;

        if ("volume_target".equals(key)) {
            String value = sharedPreferences.getString("volume_target", "");
            String summary = getResources().getString(
                    R.string.prefs_volume_title_summary, value);
            mVolumeListPreference.setSummary(summary);
        } else if ("termination_policy".equals(key)) {
            mTerminationListPreference.setSummary(
                    getTerminationSummary(sharedPreferences));
            if (mCastManager != null) {
                mCastManager.setStopOnDisconnect(mStopOnExit);
            }
        }
    }

    /**
     * Any value other than "0" maps to label index 1. For example, "0" gives labels[0] and sets
     * mStopOnExit to false, while "1" gives labels[1] and sets it to true.
     */
    private String getTerminationSummary(SharedPreferences sharedPreferences) {
        String valueStr = sharedPreferences.getString(
                "termination_policy", "0");
        String[] labels = getResources().getStringArray(
                R.array.prefs_termination_policy_names);
        int value = "0".equals(valueStr) ? 0 : 1;
        mStopOnExit = value == 0 ? false : true;
        return labels[value];
    }

    /**
     * Returns false when the flag is unset or when reading it throws, in which case the exception
     * is logged.
     */
    public static boolean isFtuShown(Context ctx) {
        boolean ftuShown = false;
        try {
            SharedPreferences sharedPref =
                    PreferenceManager.getDefaultSharedPreferences(ctx);
            if (null != sharedPref) {
                ftuShown = sharedPref.getBoolean("ftu_shown", false);
            }
        } catch (Exception e) {
           DebugUtil.LogE(null,"isFtuShown",e);
        }
        return ftuShown;
    }

    /**
     * commit writes the flag synchronously, so a call to isFtuShown right after this sees true.
     * Exceptions are logged, not thrown.
     */
    public static void setFtuShown(Context ctx) {
        try {
            SharedPreferences sharedPref =
                    PreferenceManager.getDefaultSharedPreferences(ctx);
            if (null != sharedPref) {
                sharedPref.edit().putBoolean("ftu_shown", true).commit();
            }
        } catch (Exception e) {
            DebugUtil.LogE(null,"setFtuShown",e);
        }
    }
}

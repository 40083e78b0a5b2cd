/*
 * Shared string keys and fixed values for the program's settings. The class adds no behaviour to
 * PreferenceActivity, and every member is a constant. Each string is what is written to and looked
 * up in stored settings. Changing one means values saved under the old string are no longer found
 * under the new one.
 */
package com.cydarel.lib.ui;

import android.preference.PreferenceActivity;

public class UserPreferences extends PreferenceActivity
{
	// pre-defined values for terminations behavior
	public static final String STOP_ON_DISCONNECT = "1";
	/**
	 * The two termination values are strings, not booleans. A stored policy has to match one of
	 * them exactly as text.
	 */
	public static final String CONTINUE_ON_DISCONNECT = "0";
	
	// keys associated with the preferences
    public static final String APP_DESTRUCTION_KEY = "application_destruction";
    /**
     * These keys use lowercase string values, unlike the upper-case PREF_ keys below. A value must
     * be copied exactly when adding a key here.
     */
    public static final String TERMINATION_POLICY_KEY = "termination_policy";
    public static final String VOLUME_SELCTION_KEY = "volume_target";
    public static final String FTU_SHOWN_KEY = "ftu_shown";
    
    
    
    
    // keys for intervals picker
    public static final int DEFAULT_HOUR = 2;
	/**
	 * An int, unlike the string keys around it, so it cannot serve as a settings key.
	 */
	public static final int DIALOG_TIMEPICKER = 1;
	
    /**
     * Each PREF_ key's string value equals its constant name. Keeping that pattern makes stored
     * entries easy to match to constants.
     */
    public static final String PREF_USER_ID = "PREF_USER_ID";
    public static final String PREF_USER_FIRST_NAME = "PREF_USER_FIRST_NAME";
    public static final String PREF_USER_LAST_NAME = "PREF_USER_LAST_NAME";
    public static final String PREF_USER = "PREF_USER";
    public static final String PREF_LAST_START = "PREF_LAST_START";
    public static final String PREF_PRIVATE_ACCESS_CODE = "PREF_PRIVATE_ACCESS_CODE";
    public static final String PREF_NETWORK_CHECK = "PREF_NETWORK_CHECK";
    public static final String PREF_NO_FILE_RECORDINGS = "PREF_NO_FILE_RECORDINGS";
        
    public static final String PREF_SHOW_ADS = "PREF_SHOW_ADS";
    public static final String PREF_DOWNLOAD_WIFI = "PREF_DOWNLOAD_WIFI";
    public static final String PREF_EXTERNAL_PLAYER = "PREF_EXTERNAL_PLAYER";
    public static final String PREF_PREVIEW_WINDOW = "PREF_PREVIEW_WINDOW";
    public static final String PREF_AUTO_UPDATE ="PREF_AUTO_UPDATE";
    public static final String PREF_UPDATE_TIME ="PREF_UPDATE_TIME";
    
    public static final String PREF_FREQ_CHOICE ="PREF_FREQ_CHOICE";
    public static final String PREF_UI_LANGUAGE ="PREF_UI_LANGUAGE";
    public static final String PREF_MODE = "PREF_MODE";
    public static final String PREF_MIN_MAG = "PREF_MIN_MAG";
    public static final String PREF_UPDATE_CHOICE = "PREF_UPDATE_CHOICE";
    public static final String PREF_BACKGROUND_PLAY = "PREF_BACKGROUND_PLAY";
    public static final String PREF_BACKGROUND_PLAY_ITEM = "PREF_BACKGROUND_PLAY_ITEM";
    
    
    /**
     * The interval is stored under separate hour and minute keys next to PREF_INTERVAL. Code
     * writing one part should keep the others consistent.
     */
    public static final String PREF_INTERVAL = "PREF_INTERVAL";
    public static final String PREF_INTERVAL_HOUR = "PREF_INTERVAL_HOUR";
	public static final String PREF_INTERVAL_MINUTE = "PREF_INTERVAL_MINUTE";
	public static final String PREF_CLOUD_RECORD = "PREF_CLOUD_RECORD";
	public static final String PREF_AUDIBLE_ALERT = "PREF_AUDIBLE_ALERT";
	public static final String PREF_CLOUD_ALERT = "PREF_CLOUD_ALERT";
	
	
    public static final String PREF_LANGUAGE = "PREF_LANGUAGE";
 	public static final String PREF_RECORDING_PATH = "PREF_RECORDING_PATH";
 	
	/**
	 * Device registration entries are stored under separate keys for name, id, code, status and
	 * session.
	 */
	public static final String PREF_USER_DEVICE = "PREF_USER_DEVICE";
	public static final String PREF_DEVICE_REGISTRATION_NAME = "PREF_DEVICE_REGISTRATION_NAME";
	public static final String PREF_DEVICE_REGISTRATION_ID = "PREF_DEVICE_REGISTRATION_ID";
    public static final String PREF_DEVICE_REGISTRATION_CODE = "PREF_DEVICE_REGISTRATION_CODE";
    public static final String PREF_DEVICE_REGISTRATION_STATUS = "PREF_DEVICE_REGISTRATION_STATUS";
    public static final String PREF_DEVICE_SEARCH_DESCRIPTION = "PREF_DEVICE_SEARCH_DESCRIPTION";
    public static final String PREF_DEVICE_SESSION_ID = "PREF_DEVICE_SESSION_ID";
    
    public static final String PREF_DEVICE_FREEAIR_TV_SERVICE = "PREF_DEVICE_FREEAIR_TV_SERVICE";
    
    
    public static final String PREF_DEVICE_SOFTWARE_VERSION = "PREF_DEVICE_SOFTWARE_VERSION";
    public static final String PREF_ANTENNA_SOURCE = "PREF_ANTENNA_SOURCE";
 	
 	
 	

    /**
     * Its value does not follow the PREF_ naming pattern used by the keys above.
     */
    public static final String PREFERENCE_NAME = "CydarelPreferences";
    
    
    


}

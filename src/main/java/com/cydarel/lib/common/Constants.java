/*
 * Holds the build-wide settings shared across the library: the server base paths, the network
 * timeout, the release feature switches, the test switches, and the ids of categories built on the
 * device rather than fetched. The server string is read once, when the class is first loaded, and
 * both paths are derived from it then, so changing the property later has no effect. WebAppPath
 * must stay declared before ApplicationPath, because static fields initialise in declaration order
 * and ApplicationPath reads WebAppPath.
 */
package com.cydarel.lib.common;

/**
 * Build-wide settings. The local category ids are large positive numbers (like
 * CategoryChannelsItem.CHANNELS_CATEGORY_ID) so they never meet a server category id.
 * Server paths come from the system property cydarel.server.
 */
public class Constants
{
	/**
	 * When the property is unset, the built-in local default is used; either way, the value is
	 * fixed for the life of the process.
	 */
	private static final String SERVER = System.getProperty("cydarel.server", "http://localhost:8765/");

	// server paths: ApplicationPath without a trailing "/", WebAppPath with one
	public static final String WebAppPath = SERVER.endsWith("/") ? SERVER : SERVER + "/";
	/**
	 * This drops the last character, which the line above guarantees is "/": a property value of
	 * "s" or "s/" gives WebAppPath "s/" and ApplicationPath "s".
	 */
	public static final String ApplicationPath = WebAppPath.substring(0, WebAppPath.length() - 1);
	/**
	 * Secure requests use exactly the same base as plain ones.
	 */
	public static final String SecureApplicationPath = ApplicationPath;
	public static final boolean OVERRIDE_SERVER_URL = false;

	// timeouts
	public static final int NETWORK_CONNECT_TIMEOUT = 15000;
	public static final int GOOGLE_ANALYTICS_REFRESH = 60;

	// feature flags (release values)
	public static final boolean EnableRemoteControl = true;
	/**
	 * These flags are compile-time constants, so classes that read them have the value copied in
	 * when they are compiled; after changing one, rebuild every class that uses it.
	 */
	public static final boolean UsePaypal = true;
	public static final boolean OpenBrowserForActivation = false;
	public static final boolean SendForUpgrade = false;
	public static final boolean DoNotShowAds = false;
	public static final boolean DoNotShowCast = false;
	public static final boolean ShowAmazonAds = false;
	public static final boolean AllButtons = false;
	public static final boolean CheckForPlayService = true;
	public static final boolean BypassNook = false;
	public static final boolean IsFireTV = false;
	/**
	 * Unlike its neighbours this is a boxed Boolean, which is unboxed wherever it is tested.
	 */
	public static final Boolean ListenToNetworkConnection = true;
	public static final String AmazonAdKey = "";
	public static final String BIZ_USER_NAME = "";
	public static final String ModelPrefix = "";

	// test switches, off
	public static final boolean TestCrash = false;
	public static final boolean TestFreeAir = false;
	public static final String TEST_USER_NAME = "";
	public static final String TEST_PASSWORD = "";

	/**
	 * Unlike the constant flags, a method call is not copied into callers at compile time; here it
	 * always returns false.
	 */
	public static boolean Debug() {
		return false;
	}

	// local category ids
	public static final int DISCOVER_CATEGORY_ID = 10000100;
	public static final int FEATURED_CATEGORY_ID = 10000101;
	public static final int RADIO_LOCAL_CATEGORY_ID = 10000102;
	public static final int BY_LANGUAGE_VIDEO_CATEGORY_ID = 10000103;
	public static final int BY_LANGUAGE_AUDIO_CATEGORY_ID = 10000104;
	public static final int BY_LANGUAGE_RADIO_CATEGORY_ID = 10000105;
	public static final int MY_CYDAREL_CATEGORY_ID = 10000110;
	public static final int MY_LIVETV_CATEGORY_ID = 10000111;
	/**
	 * Ids come in blocks, each starting at a value ending in 0 and followed by its neighbours:
	 * 10000120 here, then 10000121 to 10000123.
	 */
	public static final int LIBRARY_CATEGORY_ID = 10000120;
	public static final int LIBRARY_PURCHASED_CATEGORY_ID = 10000121;
	public static final int LIBRARY_RENT_CATEGORY_ID = 10000122;
	public static final int LIBRARY_PAST_CATEGORY_ID = 10000123;
	public static final int ALACARTE_CATEGORY_ID = 10000130;
	public static final int ALACARTE_CHANNELS_CATEGORY_ID = 10000131;
	public static final int ALACARTE_CONTENT_CATEGORY_ID = 10000132;
	public static final int ALACARTE_PROGRAMS_CATEGORY_ID = 10000133;
	public static final int CLOUD_CATEGORY_ID = 10000140;
	public static final int CLOUD_CATEGORY_CHANNEL_ID = 10000141;
	public static final int CLOUD_CATEGORY_CONTENT_ID = 10000142;
	public static final int CLOUD_CATEGORY_PROGRAM_ID = 10000143;
	public static final int CLOUD_ALL_RECORDINGS_CATEGORY_ID = 10000144;
	public static final int DOWNLOAD_CATEGORY_ID = 10000150;
	public static final int DOWNLOAD_CATEGORY_VIDEO_ID = 10000151;
	public static final int DOWNLOAD_CATEGORY_AUDIO_ID = 10000152;
	public static final int HISTORY_CATEGORY_ID = 10000160;
	public static final int HISTORY_CATEGORY_VIDEO_ID = 10000161;
	public static final int HISTORY_CATEGORY_AUDIO_ID = 10000162;
	public static final int HISTORY_CATEGORY_RADIO_ID = 10000163;
	public static final int history_category_internettv_ID = 10000164;
	public static final int HISTORY_CATEGORY_LIVE_ONDEMAND_ID = 10000165;
	public static final int FAVORITES_CATEGORY_ID = 10000170;
	public static final int FAVORITES_CATEGORY_VIDEO_ID = 10000171;
	public static final int FAVORITES_CATEGORY_AUDIO_ID = 10000172;
	public static final int FAVORITES_CATEGORY_RADIO_ID = 10000173;
	public static final int FAVORITES_VIDEO_PROGRAM_ID = 10000174;
	public static final int FAVORITES_AUDIO_PROGRAM_ID = 10000175;
	public static final int FAVORITES_RADIO_PROGRAM_ID = 10000176;
	public static final int FAVORITES_LIVETV_PROGRAM_ID = 10000177;
	public static final int FAVORITES_LIVE_ONDEMAND_PROGRAM_ID = 10000178;
	public static final int FAVORITES_VIDEO_PROGRAM_QUEUED_ID = 10000179;
	/**
	 * The favourites block runs on to 10000180, so a new block must not start there; the search
	 * block starts at 10000190.
	 */
	public static final int FAVORITES_AUDIO_PROGRAM_QUEUED_ID = 10000180;
	public static final int SEARCH_CATEGORY_PERSONAL_ID = 10000190;
	public static final int SEARCH_CATEGORY_VIDEO_ID = 10000191;
	public static final int SEARCH_CATEGORY_AUDIO_ID = 10000192;
	public static final int SEARCH_CATEGORY_VIDEO_PROGRAM_ID = 10000193;
	public static final int SEARCH_CATEGORY_AUDIO_PROGRAM_ID = 10000194;
	public static final int SEARCH_CATEGORY_RADIO_ID = 10000195;
	public static final int SEARCH_category_internettv_ID = 10000196;
	public static final int SEARCH_CATEGORY_LIVE_ON_DEMAND = 10000197;
	public static final int SEARCH_CATEGORY_CHANNELS_ID = 10000198;
	/**
	 * The recording ids go past 10000199 into the next hundred, using 10000200 to 10000204.
	 */
	public static final int RECORDINGS_CATEGORY_ID = 10000200;
	public static final int RECORDING_NOW_CATEGORY_ID = 10000201;
	public static final int SCHEDULE_CATEGORY_ID = 10000202;
	public static final int WATCHLIST_CATEGORY_ID = 10000203;
	public static final int WATCHLIST_HISTORY_CATEGORY_ID = 10000204;
	/**
	 * The local recording ids follow, from 10000210 to 10000214.
	 */
	public static final int LOCAL_RECORDINGS_CATEGORY_ID = 10000210;
	public static final int LOCAL_BY_CHANNEL_RECORDINGS_CATEGORY_ID = 10000211;
	public static final int LOCAL_BY_DATE_RECORDINGS_CATEGORY_ID = 10000212;
	public static final int LOCAL_ALL_RECORDINGS_CATEGORY_ID = 10000213;
	/**
	 * This is the highest local id, so a new local category needs an unused value to keep every id
	 * unique.
	 */
	public static final int LOCAL_BROWSE_RECORDINGS_CATEGORY_ID = 10000214;
}

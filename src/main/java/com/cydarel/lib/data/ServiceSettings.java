package com.cydarel.lib.data;

import android.content.Context;
import android.os.Handler;

import com.cydarel.lib.common.Constants;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.db.DatabaseHelper;
import com.cydarel.lib.db.ServiceSettingsDBAdapter;
import com.cydarel.lib.service.SettingsService;

// update the ServiceSettings object with application and server specific config items
// the application items are specific to the channel line-up and ids of the categories used in the application
public class ServiceSettings {	
	/**
	 * Defaults used until settings from the server are stored; every category id is kept as a
	 * string.
	 */
	public long id = 0;
	public String Version = "1";	
	public String DefaultCategoryId = "171";
	public String DefaultVideoCategoryId = "172";
	public String DefaultAudioCategoryId = "173";
	
	public String DefaultQueueCategoryId = "174";
	public String DefaultLoadCategoryId = "170";
	public String DefaultFeaturedCategoryId = "184";
	public String DefaultFavoriteCategoryId = "186";
	public String DefaultSearchCategoryId = "187";
	public String SearchVideoCategoryId = "188";
	public String SearchAudioCategoryId = "189";
	public String SearchProgramsCategoryId = "190";
	public String SearchChannelsCategoryId = "191";
	
	public String QueueVideoId = "175";// category for video queued items
	public String QueueAudioId = "176";// category for audio queued items
	public String QueueCategoryId = "177";// category for queued folders
	public String QueueProgramId = "179";// category for only queued programs
	public String QueueChannelId = "178";// category for only queued channels
	public String PreferencesId = "313";
	public String PreferencesMediaLanguagesId = "314";
	public String ContentPath = "http://www.mediaportal.example/Files/Thumbs/";
	public String DefaultRadioCategoryId = "315";
	public String DefaultRadioLocationCategoryId = "318";
	public String DefaultLiveTVCategoryId = "2210";
	public String DefaultLiveTVLocationCategoryId = "2211";
	public String DefaultMoviesCategoryId = "0";
	public String DefaultEthnicCategoryId = "0";		
	public String DefaultHelpChannelId = "0";
	public String DefaultFreeAirCategoryId = "4583";		
	public String ApplicationPath = "http://www.mediaportal.example";
	public String SecureApplicationPath = "https://www.mediaportal.example";
	
	public String AdMobAppId = "YOUR_ADMOB_APP_ID";//apply for new id from ad server
	
	public String DefaultPrivateCategoryId = "0";		
	public String DefaultLiveCategoryId = "2210";		
	
	public String DefaultSubscriptionId = "";
	public String DefaultLiveSubscriptionId = "";
	public String DefaultLanguageCategoryId = "";
	public String DefaultSparkCategoryId = "";
	
	public Boolean isLoaded = false;//was the server reachable
	
	public int PaymentProcessor = 0;
	
	/**
	 * Any instance built with this constructor becomes the shared one returned by getInstance.
	 */
	public ServiceSettings() {
		singleton = this;
	}
	
	public ServiceSettings(Handler handler, Context c, int providerId) {
		// The singleton is set before the fetch, so getInstance called during construction returns
		// this object before its settings are stored.
		singleton = this;
		SettingsService geoServiceApp = new SettingsService(handler, c);	
		ServiceSettings server = geoServiceApp.getSettings(this, providerId);
		if (server != null) {
			// When the override is on, the constant URLs replace whatever the server sent, before
			// anything is saved.
			if (Constants.OVERRIDE_SERVER_URL) {
				server.ApplicationPath = Constants.ApplicationPath;
				server.SecureApplicationPath = Constants.SecureApplicationPath;
			}
			ServiceSettingsDBAdapter sdba = new ServiceSettingsDBAdapter(c);
			ServiceSettings settings = sdba.get();
			if (settings != null) {
				// On a version mismatch the stored id is not copied, so the row is written with
				// the id the server object carries.
				if (settings.Version.equalsIgnoreCase(server.Version) == false) {
					//database version has incremented so clear all content
					DatabaseHelper.clear(c);
				} else {
					server.id = settings.id;//incase it changed in the database retain its value
				}
				sdba.insertOrUpdate(server);
				isLoaded = true;
			} else {
				// On the first run, with no stored row, the settings are saved only when the
				// server object reports them loaded.
				if (server.isLoaded) {
					sdba.insertOrUpdate(server);
					isLoaded = true;
				}				
			}		
		} else {
			isLoaded = false;
		}
	}
	private static ServiceSettings singleton = null;
	public static ServiceSettings getInstance(Context c) {
		// The site id is parsed on every call, even when the singleton exists, and a non-numeric
		// id throws NumberFormatException.
		int siteId = Integer.parseInt(LibApplication.getInstance().getSiteId());
		if (singleton == null) {
			// Built with a null handler.
			singleton = new ServiceSettings(null, c, siteId);		
		}
		return singleton;
	}		
	
	public static void setInstance(ServiceSettings settings) {
		singleton = settings;
	}	
}

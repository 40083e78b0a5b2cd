/*
 * Fetches service settings from the web service, either global or for one site, and copies the
 * attributes of the response's ServiceSettings element into a caller-supplied ServiceSettings
 * object. getSettings builds the URL from Constants.ApplicationPath and gets a pull parser through
 * the inherited callService. It passes the parser to parseSettings, then calls destroy whether or
 * not parsing ran. parseSettings walks the parser events up to the closing ServiceSettings tag and
 * reports progress, success or failure through inherited report methods.
 */
package com.cydarel.lib.service;

import android.content.Context;
import android.os.Handler;

import com.cydarel.lib.common.Constants;
import com.cydarel.lib.data.ServiceSettings;

import org.xmlpull.v1.XmlPullParser;

public class SettingsService extends BaseService 
{
	/**
	 * Both paths are relative and are appended to Constants.ApplicationPath after a slash; the
	 * second one carries a %s that receives the site id.
	 */
	private static String settingUrl = "WebService/Navigation.asmx/GetServiceSettings?";
	private static String settingUrl2 = "WebService/Navigation.asmx/GetServiceSettingsForSite?siteId=%s";
	
	public SettingsService(Handler _mHandler, Context _mContext) 
	{
		super(_mHandler, _mContext);
	}
	
	/**
	 * Returns null when no parser could be obtained or when parsing throws; otherwise it returns
	 * the same settings object that was passed in, filled in place.
	 */
	public ServiceSettings getSettings(ServiceSettings settings, int siteId)
	{
		ServiceSettings ret = null;
		String url = Constants.ApplicationPath;
		// Only a positive site id selects the per-site call: 7 gives ApplicationPath +
		// "/WebService/Navigation.asmx/GetServiceSettingsForSite?siteId=7", while 0 or a negative
		// id uses the global GetServiceSettings call.
		if(siteId > 0)
		{
			url += "/"+settingUrl2;
			url = String.format(url, siteId);
		} else {
			url += "/"+settingUrl;
		}
		
		XmlPullParser parser = callService(url); 
		if(parser != null)
		{
			ret = parseSettings(parser, settings);			
		}
		// destroy runs on every path, including when callService returned null.
		destroy();
		return ret;		
	}
	
	/**
	 * Changes the given settings instead of building a new one, so fields the response never
	 * assigns keep their earlier values. An exception anywhere in the walk reports failure code 2
	 * and makes the method return null.
	 */
	private ServiceSettings parseSettings(XmlPullParser parser, ServiceSettings settings)
	{
		String tagname;

		try {
			int eventType = parser.getEventType();
			boolean done = false;		    
			// The loop stops at the end of the document or right after the first closing
			// ServiceSettings tag, so anything after that element is never read. A document
			// without that element leaves settings untouched and reports neither success nor
			// failure.
			while (eventType != XmlPullParser.END_DOCUMENT && !done){
				switch (eventType){
					case XmlPullParser.START_TAG:
						tagname = parser.getName();
						// Tag names match without regard to case.
						if(tagname.equalsIgnoreCase("ServiceSettings"))
						{			
							reportProgress(1, 1L);   
							// getAttributeValue yields null for an absent attribute, so each plain
							// assignment below clears its field when the server omits that
							// attribute.
							settings.Version = parser.getAttributeValue(null, "Version");   
							settings.DefaultCategoryId = parser.getAttributeValue(null, "DefaultCategoryId");
							settings.DefaultQueueCategoryId = parser.getAttributeValue(null, "DefaultQueueCategoryId");
							settings.DefaultLoadCategoryId = parser.getAttributeValue(null, "DefaultLoadCategoryId");
							settings.DefaultFeaturedCategoryId = parser.getAttributeValue(null, "DefaultFeaturedCategoryId");
							settings.DefaultFavoriteCategoryId = parser.getAttributeValue(null, "DefaultFavoriteCategoryId");
							settings.DefaultSearchCategoryId = parser.getAttributeValue(null, "DefaultSearchCategoryId");
							settings.SearchVideoCategoryId = parser.getAttributeValue(null, "SearchVideoCategoryId");
							settings.SearchAudioCategoryId = parser.getAttributeValue(null, "SearchAudioCategoryId");
							settings.SearchProgramsCategoryId = parser.getAttributeValue(null, "SearchProgramsCategoryId");
							settings.SearchChannelsCategoryId = parser.getAttributeValue(null, "SearchChannelsCategoryId");
							settings.QueueVideoId = parser.getAttributeValue(null, "QueueVideoId");
							settings.QueueAudioId = parser.getAttributeValue(null, "QueueAudioId");
							settings.QueueCategoryId = parser.getAttributeValue(null, "QueueCategoryId");
							settings.QueueProgramId = parser.getAttributeValue(null, "QueueProgramId");
							settings.QueueChannelId = parser.getAttributeValue(null, "QueueChannelId");
							settings.PreferencesId = parser.getAttributeValue(null, "PreferencesId");
							settings.PreferencesMediaLanguagesId = parser.getAttributeValue(null, "PreferencesMediaLanguagesId");
							settings.ContentPath = parser.getAttributeValue(null, "ContentPath");
							settings.DefaultSubscriptionId = parser.getAttributeValue(null, "DefaultSubscriptionId");
							settings.DefaultRadioCategoryId = parser.getAttributeValue(null, "DefaultRadioCategoryId");
							settings.DefaultRadioLocationCategoryId = parser.getAttributeValue(null, "DefaultRadioLocationCategoryId");
							settings.DefaultLiveTVCategoryId = parser.getAttributeValue(null, "DefaultLiveTVCategoryId");
							settings.DefaultLiveTVLocationCategoryId = parser.getAttributeValue(null, "DefaultLiveTVLocationCategoryId");
							settings.DefaultMoviesCategoryId = parser.getAttributeValue(null, "DefaultMoviesCategoryId");
							settings.DefaultEthnicCategoryId = parser.getAttributeValue(null, "DefaultEthnicCategoryId");
							// Several fields read attributes with different names, such as
							// HelpChannelId here and the Nav and OnDemand names further down.
							settings.DefaultHelpChannelId = parser.getAttributeValue(null, "HelpChannelId");
							settings.DefaultFreeAirCategoryId = parser.getAttributeValue(null, "DefaultFreeAirCategoryId");
							settings.ApplicationPath = parser.getAttributeValue(null, "ApplicationPath");
							// Missing paths fall back to the constants instead of staying null.
							if(settings.ApplicationPath == null)
							{
								settings.ApplicationPath = Constants.ApplicationPath;
							}
							settings.SecureApplicationPath= parser.getAttributeValue(null, "SecureApplicationPath");
							if(settings.SecureApplicationPath == null)
							{
								settings.SecureApplicationPath =Constants.SecureApplicationPath;
							}
							// Unlike most fields, AdMobAppId keeps its previous value when the
							// attribute is absent.
							if(parser.getAttributeValue(null, "AdMobAppId") != null){
								settings.AdMobAppId = parser.getAttributeValue(null, "AdMobAppId");
							}
							
							settings.DefaultVideoCategoryId = parser.getAttributeValue(null, "DefaultVideoNavCategoryId");
							settings.DefaultAudioCategoryId = parser.getAttributeValue(null, "DefaultAudioNavCategoryId");
							settings.DefaultLiveCategoryId = parser.getAttributeValue(null, "DefaultLiveOnDemandCategoryId");
							settings.DefaultLiveSubscriptionId = parser.getAttributeValue(null, "DefaultLiveSubscriptionId");
							settings.DefaultPrivateCategoryId = parser.getAttributeValue(null, "DefaultPrivateCategoryId");
							settings.DefaultLanguageCategoryId = parser.getAttributeValue(null, "DefaultLanguageCategoryId");
							settings.DefaultSparkCategoryId = parser.getAttributeValue(null, "DefaultSparkCategoryId");
							// A missing or non-numeric PaymentProcessor leaves the previous
							// number. For example "3" stores 3, while "abc" throws inside this
							// inner try and is swallowed without failing the whole parse.
							try
							{
								String objStatus = parser.getAttributeValue(null, "PaymentProcessor");
								if(objStatus != null){
									settings.PaymentProcessor = Integer.parseInt((String)objStatus);
								}							
							} catch (Exception e) {}
							// Set only once a ServiceSettings start tag has been read.
							settings.isLoaded = true;
						} 
						break;
					case XmlPullParser.END_TAG:
						tagname = parser.getName();
						if(tagname.equalsIgnoreCase("ServiceSettings"))
						{
							done = true;
							reportSuccess();
						}
						break;
					default:
						break;
				}
				eventType = parser.next();
			}		
		} catch (Exception e){
			reportFailure("Parsing error: " + e.getMessage(), 2);
			settings = null;
		}
		return settings;
	}
}

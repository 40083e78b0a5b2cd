/*
 * Turns EPG channel lookups and a user's TV service channel update into web service calls, and
 * returns the parsed EpgChannel lists or a BaseResponse. Each method follows the same order: it
 * fills a query template with values from the LibApplication singleton, passes the result to
 * resolveServiceUrl and then callService, parses only when a parser comes back, and calls destroy
 * before returning. The methods differ in what they return when the call fails.
 */
package com.cydarel.lib.service.epg;

import android.content.Context;
import android.os.Handler;

import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.data.epg.EpgChannel;
import com.cydarel.lib.service.NavigationService;
import com.cydarel.lib.service.results.BaseResponse;

import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public class EpgService extends NavigationService<EpgChannel>
{
	/**
	 * Placeholders are positional, so the String.format arguments must follow this order; int
	 * values become their decimal text, for example page 2 gives "page=2".
	 */
	private static String GetLiveChannelsForUser = "WebService/Navigation.asmx/GetLiveChannelsForUser?order=%s&user=%s&toLang=%s&page=%s&pageSize=%s&sessionId=%s";
	private static String LoadTVServiceChoicesForUser = "WebService/Cloud.asmx/LoadTVServiceChoicesForUser?user=%s&culture=%s&serviceId=%s&deviceId=%s&sessionId=%s";
	private static String UpdateUserTVServiceListWithChannels = "WebService/Cloud.asmx/UpdateUserTVServiceListWithChannels?user=%s&oldServiceId=%s&serviceId=%s&locale=%s&deviceCode=%s&sessionId=%s";

	public EpgService(Handler statusHandler, Context context)
	{
		super(statusHandler, context);		
	}
	
	/**
	 * Get the list of live channels for the current user.
	 * 
	 * @param order int Order of any listings.
	 * @param page int Page number of the results.
	 * @param pageSize int Page Size. This is the size of each page.
	 * @return ArrayList<EpgChannel> The channels, an empty list if there is no user, or null if the call failed.
	 */
	public ArrayList<EpgChannel> GetLiveChannelsForUser(int order, int page, int pageSize)
	{
		ArrayList<EpgChannel> programs = null;
		
		LibApplication app = LibApplication.getInstance();
		String language = app.getLanguage();
		String userId = app.getUserId_2();
		
		// With no user id the call is skipped and an empty list is returned, so callers can tell
		// "no user" (empty) from a failed call (null).
		if (userId.length() == 0)
		{
			programs = new ArrayList<EpgChannel>();
		}
		else
		{
			String theurl = String.format(GetLiveChannelsForUser, order, userId, language, page, pageSize, app
					.getSessionId());
			String theservice = resolveServiceUrl(theurl);
			XmlPullParser parser = callService(theservice);
			if (parser != null)
				programs = parseResults(EpgChannel.class, parser, "ProgramItemList", -1);
		}
		// Reached on both branches, so destroy runs even when no request was made.
		destroy();
		return programs;
	}
	
	public ArrayList<EpgChannel> LoadTVServiceChoicesForUser(String culture, String deviceId, String serviceId)
	{
		ArrayList<EpgChannel> channels;
		LibApplication app = LibApplication.getInstance();
		String userId    = app.getUserId_2(); 
		String strCommand = String.format(LoadTVServiceChoicesForUser, userId, culture, serviceId, deviceId, app.getSessionId());
		String theservice = resolveServiceUrl(strCommand);
		XmlPullParser parser = callService(theservice);
		// Unlike GetLiveChannelsForUser, a failed call here yields an empty list, so failure and
		// "no channels" look the same to the caller.
		if (parser != null)
			channels = parseResults(EpgChannel.class, parser, "LoadTVServiceChoices", -1);
		else 
			channels = new ArrayList<EpgChannel>();
		destroy();
		return channels;
	}
	
	public BaseResponse UpdateUserTVServiceListWithChannels(String oldServiceId, String serviceId, String locale, String deviceCode, ArrayList<String> channels)
	{
		// This base-class flag is set before callService and never reset in this class, so later
		// calls on the same instance also see it as true.
		mUsePost = true;
		
		LibApplication app = LibApplication.getInstance();
		String userId    = app.getUserId_2(); 
		
		String strCommand = String.format(UpdateUserTVServiceListWithChannels, userId, oldServiceId, serviceId, locale, deviceCode, app.getSessionId());
		
		// An empty list still appends "&channels=" so the parameter is present; otherwise each
		// entry is added as a repeated parameter, for example ["5","9"] gives
		// "&channels=5&channels=9", with no encoding.
		if (channels.size() == 0)
		{
			strCommand += "&channels=";
		}
		else
		{
			Iterator<String> mit  = channels.iterator();
			while (mit.hasNext())
			{
				String child = mit.next();
				strCommand += "&channels=" + child;
			}		
		}
		
		String theservice = resolveServiceUrl(strCommand);
		XmlPullParser parser = callService(theservice);
		BaseResponse results;
		
		// On failure the no-argument BaseResponse is returned, with IsValid false, Status 0 and
		// Message "".
		if (parser != null)
			results = new BaseResponse(mContext, parser, "UpdateUserTVService");
		else 
			results = new BaseResponse();
		
		destroy();
		return results;
	}
}

/*
 * Calls web services for a user's TV service selection and tuner channels: it lists the user's
 * chosen services, lists the services available for a region, deletes a service, and adds or
 * deletes a tuner channel. Each method fills a query template with the user id and session id from
 * LibApplication, resolves and calls it, and parses the XML when a parser is returned. It then
 * calls destroy before returning. On failure the two list methods, DeleteTVServiceForUser and
 * DeleteTunerChannel return null, while AddTunerChannel returns an invalid BaseResponse.
 * DeleteTunerChannel also reports success without a call when there is no user.
 */
package com.cydarel.lib.service.epg;

import android.content.Context;
import android.os.Handler;

import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.data.epg.TVService;
import com.cydarel.lib.service.NavigationService;
import com.cydarel.lib.service.results.BaseResponse;
import com.cydarel.lib.util.HTMLUtils;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class UserTVServiceList extends NavigationService <TVService>
{
	/**
	 * This template takes the session id first and the user second, unlike the others, so the
	 * format arguments must follow that order.
	 */
	private static String GetUserTVServiceList = "WebService/Cloud.asmx/GetUserTVServiceList?sessionId=%s&user=%s";
	private static String GetTVServiceList = "WebService/Cloud.asmx/GetTVServiceList?sessionId=%s&country=%s&culture=%s&zipCode=%s";
	private static String DeleteTVServiceForUser = "WebService/Cloud.asmx/DeleteTVServiceForUser?user=%s&serviceId=%s&sessionId=%s";
	private static String AddTunerChannel = "WebService/Device.asmx/AddTunerChannel?user=%s&deviceCode=%s&channelId=%s&displayName=%s&majorChannel=%s&minorChannel=%s&audioLang=%s&dbChannelNum=%s&sourceId=%s&src=%s&sessionId=%s";
	private static String DeleteTunerChannel = "WebService/Device.asmx/DeleteTunerChannel?user=%s&deviceCode=%s&channelId=%s&sessionId=%s";	
    
	public UserTVServiceList(Handler statusHandler, Context context)
	{
		super(statusHandler, context);		
	}

	/**
	 * Get a list of User Selected Services. These are services that the current user has chosen.
	 * 
	 * @return ArrayList<TVService> The services, or null if the call failed.
	 */
	public ArrayList<TVService> GetUserTVServiceList()
	{
		ArrayList<TVService> lTVServices = null;
		
		LibApplication app = LibApplication.getInstance();
		// The arguments are ordered session id, then user id, to match the template's placeholder
		// order.
		String strCommand    = String.format(GetUserTVServiceList, app.getSessionId(), app.getUserId_2());
		String theservice = resolveServiceUrl(strCommand);
		XmlPullParser parser = callService(theservice);

		if (parser != null)			
			lTVServices = parseResults(TVService.class, parser, "UserTVServiceList", -1);
		
		destroy();
		return lTVServices;
	}

	/**
	 * Get a list of TV Services. This gets the services which the user can choose.
	 * 
	 * @param country Country.
	 * @param culture Culture.
	 * @param zipCode Zip Code.
	 * @return ArrayList<TVService> The services, or null if the call failed.
	 */
	public ArrayList<TVService> GetTVServiceList(String country, String culture, String zipCode)
	{
		ArrayList<TVService> lTVServices = null;
		LibApplication app = LibApplication.getInstance();

		// Only zipCode is passed through HTMLUtils.encode; country and culture go into the query
		// unchanged.
		String strCommand    = String.format(GetTVServiceList, app.getSessionId(), country, culture, HTMLUtils.encode(zipCode));
		String theservice = resolveServiceUrl(strCommand);
		XmlPullParser parser = callService(theservice);

		if (parser != null)
			lTVServices = parseResults(TVService.class, parser, "TVServiceList", -1);

		destroy();
		return lTVServices;
	}

	/**
	 * Delete a service for a user.
	 * 
	 * @param serviceId Id of the TVService to delete.
	 * @return BaseResponse A Base Response With the reply, or null if the call failed.
	 */
	public BaseResponse DeleteTVServiceForUser(String serviceId)
	{
		BaseResponse results = null;
		LibApplication app = LibApplication.getInstance();

		// The user id comes first and the session id last here, matching this template.
		String theurl = String.format(DeleteTVServiceForUser, app.getUserId_2(),serviceId, app.getSessionId());
		String theservice = resolveServiceUrl(theurl);
		XmlPullParser parser = callService(theservice);

		if (parser != null)
			results = new BaseResponse(mContext, parser, "DeleteUserTVService");

		destroy();
		return results;
	}
	
	public BaseResponse AddTunerChannel(String deviceCode, String channelId, String displayName, String majorChannel, String minorChannel, String audioLang, String dbChannelNum, String sourceId, String src)
	{
		BaseResponse results;
		LibApplication app = LibApplication.getInstance();

		// The two free-text values, displayName and audioLang, are encoded; the ids and channel
		// numbers are inserted as given, in the template's eleven-placeholder order.
		String theurl     = String.format(AddTunerChannel, 
				           app.getUserId_2(), 
				           deviceCode, 
				           channelId,
				           HTMLUtils.encode(displayName),
				           majorChannel,
				           minorChannel,
				           HTMLUtils.encode(audioLang),
				           dbChannelNum,
				           sourceId,
				           src,
				           app.getSessionId());
			
		String theservice = resolveServiceUrl(theurl);
		XmlPullParser parser = callService(theservice);

		// Unlike DeleteTVServiceForUser, a failed call here yields a BaseResponse with IsValid
		// false instead of null.
		if (parser != null)
			results = new BaseResponse(mContext, parser, "AddTunerChannelResult");
		else 
			results = new BaseResponse();
			
		destroy();
		return results;
	}
	
	public BaseResponse DeleteTunerChannel(String deviceCode, String channelId)
	{
		BaseResponse results = null;
		LibApplication app = LibApplication.getInstance();
		String userId = app.getUserId_2();
		
		// With no user id, no request is sent and a response with IsValid true is returned, so the
		// delete counts as successful.
		if (userId.length() == 0)
		{
			results = new BaseResponse();
			results.IsValid = true;
		}
		else
		{			
			String theurl     = String.format(DeleteTunerChannel, 
					           userId, 
					           deviceCode, 
					           channelId,
					           app.getSessionId());
			
			String theservice = resolveServiceUrl(theurl);
			XmlPullParser parser = callService(theservice);
			
			// When callService returns no parser, results stays null, so callers must check for
			// null as well as IsValid.
			if (parser != null)
				results = new BaseResponse(mContext, parser, "DeleteTunerChannelResult");
		}
		
		// Runs on both branches, including the no-user path where no request was made.
		destroy();
		return results;
	}
}

/*
 * Builds analytics web-service requests from URL templates, sends each through the inherited
 * resolveServiceUrl and callService, and turns the XML reply into a tracking result. Every public
 * method appends the application's current session id and calls destroy() after the exchange,
 * whether or not parsing worked. Each returns null when no parser comes back or the result
 * constructor throws. The three start variants differ only in how many service and cloud ids they
 * send. The one-time variant also sends an elapsed time, and track reports progress against a
 * token.
 */
package com.cydarel.app.service;

import android.content.Context;
import android.os.Handler;

import com.cydarel.app.CydarelApplication;
import com.cydarel.app.data.OneTimeContentTrackingInfo;
import com.cydarel.lib.service.BaseService;
import com.cydarel.lib.service.results.ContentTrackingInfo;
import com.cydarel.lib.service.results.ContentTrackingResponse;

import org.xmlpull.v1.XmlPullParser;

public class AnalyticsService extends BaseService
{
	/**
	 * Relative templates are filled positionally by String.format, so each method's argument order
	 * must match these placeholders; the session id comes last except in the one-time template,
	 * where elapsedTime follows it.
	 */
	private static String startTrackingUrl = "WebService/Analytics.asmx/StartTracking?user=%s&contentId=%s&contentSourceId=%s&sessionId=%s";
	private static String startTrackingWithServiceUrl = "WebService/Analytics.asmx/StartTrackingWithService?user=%s&contentId=%s&contentSourceId=%s&serviceId=%s&serviceType=%s&sessionId=%s";
	private static String startTrackingWithServiceAndCloudUrl = "WebService/Analytics.asmx/StartTrackingWithServiceAndCloud?user=%s&contentId=%s&contentSourceId=%s&serviceId=%s&serviceType=%s&cloudServiceId=%s&cloudServiceType=%s&sessionId=%s";
	private static String trackUrl = "WebService/Analytics.asmx/Track?token=%s&total=%s&sessionId=%s";
	private static String onetimeTrackingWithServiceUrl = "WebService/Analytics.asmx/OneTimeTrackingWithServiceAndCloud?user=%s&contentId=%s&contentSourceId=%s&serviceId=%s&serviceType=%s&cloudServiceId=%s&cloudServiceType=%s&sessionId=%s&elapsedTime=%s";
	
	public AnalyticsService(Handler uiHandler, Context ctx)
	{
		super(uiHandler, ctx);
	}
	
	public ContentTrackingInfo startTracking(String user, String contentId, String contentSource)
	{
		ContentTrackingInfo contentTracking = null;
		
		// With %s, String.format inserts each argument as its string form, so a null user becomes
		// the text "null" in the query.
		String fullUrl = String.format(startTrackingUrl,user, contentId,contentSource,CydarelApplication.getInstance().getSessionId());
		XmlPullParser xp = callService(resolveServiceUrl(fullUrl));
		
		if (xp != null)
		{
			try
			{
				// Any parse exception is swallowed and contentTracking stays null, so callers
				// cannot tell a failed parse from a failed call.
				contentTracking = new ContentTrackingInfo(xp);
			}
			catch (Exception e)
			{
			}
		}

		destroy();
		
		return contentTracking;
	}
	
	public ContentTrackingInfo startTrackingWithService(String user, String contentId, String contentSource, int serviceId, int serviceType)
	{
		ContentTrackingInfo contentTracking = null;
		
		// The int ids are formatted in decimal: serviceId 5 and serviceType 2 give
		// serviceId=5&serviceType=2.
		String fullUrl = String.format(startTrackingWithServiceUrl,user, contentId,contentSource,serviceId,serviceType,CydarelApplication.getInstance().getSessionId());
		XmlPullParser xp = callService(resolveServiceUrl(fullUrl));
		
		if (xp != null)
		{
			try
			{
				contentTracking = new ContentTrackingInfo(xp);
			}
			catch (Exception e)
			{
			}
		}

		destroy();
		
		return contentTracking;
	}
	
	public ContentTrackingInfo startTrackingWithServiceAndCloud(String user, String contentId, String contentSource, int serviceId, int serviceType, int cloudServiceId, int cloudServiceType)
	{
		ContentTrackingInfo contentTracking = null;
		
		String fullUrl = String.format(startTrackingWithServiceAndCloudUrl,user, contentId,contentSource,serviceId,serviceType,cloudServiceId,cloudServiceType,CydarelApplication.getInstance().getSessionId());
		XmlPullParser xp = callService(resolveServiceUrl(fullUrl));
		
		if (xp != null)
		{
			try
			{
				contentTracking = new ContentTrackingInfo(xp);
			}
			catch (Exception e)
			{
			}
		}

		destroy();
		
		return contentTracking;
	}

	public OneTimeContentTrackingInfo onetimeTrackingWithServiceAndCloud(String user, String contentId, String contentSource, int serviceId, int serviceType, int cloudServiceId, int cloudServiceType, int elapsedTime)
	{
		OneTimeContentTrackingInfo contentTracking = null;

		// elapsedTime is the ninth argument, after the session id, matching the template's final
		// placeholder.
		String fullUrl = String.format(onetimeTrackingWithServiceUrl,user, contentId,contentSource,serviceId,serviceType,cloudServiceId,cloudServiceType,CydarelApplication.getInstance().getSessionId(),elapsedTime);
		XmlPullParser xp = callService(resolveServiceUrl(fullUrl));

		if (xp != null)
		{
			try
			{
				contentTracking = new OneTimeContentTrackingInfo(xp);
			}
			catch (Exception e)
			{
			}
		}

		destroy();

		return contentTracking;
	}

	/**
	 * getResult is unboxed in the parse condition only when a parser came back, so a null
	 * getResult then throws a NullPointerException; with false the request is still sent and null
	 * is returned.
	 */
	public ContentTrackingResponse track(String token, int elapsedTime,Boolean getResult)
	{
		ContentTrackingResponse contentTracking = null;
		String fullUrl = String.format(trackUrl,token,elapsedTime, CydarelApplication.getInstance().getSessionId());
		XmlPullParser xp = callService(resolveServiceUrl(fullUrl));
		
		// The response is only parsed when the caller asks for it
		if (xp != null && getResult)
		{
			try
			{
				contentTracking = new ContentTrackingResponse(xp);
			}
			catch (Exception e)
			{
			}
		}

		destroy();
		
		return contentTracking;
	}
}

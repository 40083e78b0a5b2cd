/*
 * Looks up content sources for a program or for a set of values: each method fills its endpoint
 * template, calls the service through callService and parses the reply into ContentSourceItem
 * objects with the inherited parseResults. Every method returns null when the call fails and calls
 * destroy before returning, whatever the outcome.
 */
package com.cydarel.lib.service;

import android.content.Context;
import android.os.Handler;

import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.data.ContentSourceItem;
import com.cydarel.lib.util.HTMLUtils;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class ContentSourceService extends
		NavigationService<ContentSourceItem> {
	
	private static String GetProgramContentSourcesWithUserForDevice = "WebService/Navigation.asmx/GetProgramContentSourcesWithUserForDevice?contentId=%s&sessionId=%s&user=%s&deviceCode=%s";
	private static String programContentSourcesWithUserUrl = "WebService/Navigation.asmx/GetProgramContentSourcesWithUser?contentId=%s&sessionId=%s&user=%s";
	private static String getContentSourcesForValuesUrl = "WebService/Navigation.asmx/GetContentSourcesForValues?values=%s&sessionId=%s";

	public ContentSourceService(Handler handler, Context context) {
		super(handler, context);
	}

	public ContentSourceService(Handler handler, Context context,
			Boolean usePost) {
		super(handler, context, usePost);
	}

	public ArrayList<ContentSourceItem> getContentSourcesWithUser(
			String contentId, String user) {
		
		// contentId and user are passed through HTMLUtils.encode before insertion, unlike the
		// device lookup below.
		ArrayList<ContentSourceItem> oRet = null;

		// fill the url string
		String oUrlString = String.format(programContentSourcesWithUserUrl,
				HTMLUtils.encode(contentId),
				LibApplication.getInstance().getSessionId(),
				HTMLUtils.encode(user));

		XmlPullParser p = callService(resolveServiceUrl(oUrlString));
		if (p != null) {
			String oBaseTag = "ContentSourcesItemList";
			oRet = parseResults(ContentSourceItem.class, p, oBaseTag, -1);
		}

		destroy();

		return oRet;
	}
	
	
	public ArrayList<ContentSourceItem> GetProgramContentSourcesWithUserForDevice(
			String programId) {

		ArrayList<ContentSourceItem> oRet = null;

		LibApplication oApp = LibApplication.getInstance();

		// User and device ids come from the application singleton, and programId is inserted
		// without encoding.
		String oUrlString = String
				.format(GetProgramContentSourcesWithUserForDevice, programId,
						oApp.getSessionId(), oApp.getUserId_2(),
						oApp.getDeviceId_2());

		XmlPullParser p = callService(resolveServiceUrl(oUrlString));
		if (p != null) {
			String oBaseTag = "ContentSourcesItemList";
			oRet = parseResults(ContentSourceItem.class, p, oBaseTag, -1);
		}

		destroy();

		return oRet;
	}
	
	/**
	 * genericIDs is sent as one encoded query value, so how several ids are joined is up to the
	 * caller.
	 */
	public ArrayList<ContentSourceItem> getContentSourcesForValues(
			String genericIDs) {
		
		ArrayList<ContentSourceItem> oRet = null;

		// fill the url string
		String oUrlString = String.format(getContentSourcesForValuesUrl,
				HTMLUtils.encode(genericIDs),
				LibApplication.getInstance().getSessionId());

		XmlPullParser p = callService(resolveServiceUrl(oUrlString));
		if (p != null) {
			// This reply uses a different root element from the two lookups above, so the tag
			// handed to parseResults differs.
			String oBaseTag = "YTItemList";
			oRet = parseResults(ContentSourceItem.class, p, oBaseTag, -1);
		}

		destroy();

		return oRet;
	}

}

/*
 * Asks the navigation web service for a playable content URL. GetContentUrlForUserByContentId
 * builds the query from its arguments plus the session, user and UI language taken from the
 * LibApplication singleton, then wraps the parsed reply in a result object.
 */
package com.cydarel.lib.service;

import android.content.Context;
import android.os.Handler;

import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.service.results.GetContentUrlForUserByContentIdResult;

import org.xmlpull.v1.XmlPullParser;

public class PlaybackService extends BaseService {

	private static String GetContentUrlForUserByContentId = "WebService/Navigation.asmx/GetContentUrlForUserByContentId?contentId=%s&session=%s&user=%s&mediaId=%s&playTicket=%s&lang=%s";


	public PlaybackService(Handler handler, Context context) {		
		super(handler, context);
	}


	public GetContentUrlForUserByContentIdResult GetContentUrlForUserByContentId(String contentId, String mediaId) {
		GetContentUrlForUserByContentIdResult retVal = null;

		LibApplication appLib = LibApplication.getInstance();

		// The playTicket argument is always sent empty. The result stays null when callService
		// returns no parser, so callers must check it.
		String get = String.format(GetContentUrlForUserByContentId, contentId, appLib.getSessionId(), appLib.getUserId_2(), mediaId, "", appLib.getUILanguage());

		XmlPullParser parser = callService(resolveServiceUrl(get));
		if (parser != null)
			retVal = new GetContentUrlForUserByContentIdResult(parser);

		destroy();

		return retVal;
	}
}

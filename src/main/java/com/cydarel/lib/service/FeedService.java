/*
 * Fetches one page of portal content: GetPortalContentPage puts the content id and page index into
 * the query and calls the service through BaseService. It returns the Text value read under
 * PortalContentPage, or null when no parser comes back.
 */
package com.cydarel.lib.service;

import android.content.Context;
import android.os.Handler;

import org.xmlpull.v1.XmlPullParser;

public class FeedService extends BaseService {

	private static String GetPortalContentPage = "WebService/Feed.asmx/GetPortalContentPage?contentId=%s&pageIndex=%s";

	public FeedService(Handler handler, Context context) {		
		super(handler, context);
	}

	public String GetPortalContentPage(String contentId, int page) {
		String retVal = null;

		String get = String.format(GetPortalContentPage, contentId, page);

		XmlPullParser parser = callService(resolveServiceUrl(get));
		if (parser != null)
			retVal = parseValue("PortalContentPage", "Text", parser);

		destroy();

		return retVal;
	}
}

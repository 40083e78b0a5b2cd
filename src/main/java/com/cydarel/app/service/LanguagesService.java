/*
 * Fetches the list of languages from the navigation web service and turns the XML reply into
 * LanguageItem objects with a hand-written pull-parser loop. getLanguages builds the URL, calls
 * the inherited callService, parses any reply that comes back and then calls destroy. While
 * parsing, the loop reports progress, success or failure through the inherited report methods.
 */
package com.cydarel.app.service;

import android.content.Context;
import android.os.Handler;

import com.cydarel.app.data.LanguageItem;
import com.cydarel.lib.service.NavigationService;
import com.cydarel.lib.util.NetworkUtil;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class LanguagesService extends NavigationService<LanguageItem> {

	/**
	 * Has no query parameters, so it goes to resolveServiceUrl as is, without String.format.
	 */
	private static String getLanguagesUrl = "WebService/Navigation.asmx/GetLanguages?";
	
	public LanguagesService(Handler handler, Context context) {
		super(handler, context);
	}
	
	public ArrayList<LanguageItem> getLanguages() {
		XmlPullParser parser;
		ArrayList<LanguageItem> results = null;
		String url = getLanguagesUrl;
		
		parser = callService(resolveServiceUrl(url));
		
		if (parser != null) {
			results = parseLanguageList(parser);
		}
		// Called whether or not a parser came back, and only after parsing has finished.
		destroy();
		
		return results;
	}
	
	/**
	 * Returns null if no LanguageItemList element is reached. After a parsing exception, whatever
	 * was added to the list so far is still returned.
	 */
	private ArrayList<LanguageItem> parseLanguageList(XmlPullParser parser)	{
		boolean done = false;
		int eventType = -1;
		String name = null;
		ArrayList<LanguageItem> newList = null;
		LanguageItem languageItem = null;
		
		int currentResultCount = 0;
		Boolean foundResult = false;
		
		try {
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
						
					case XmlPullParser.START_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase("LanguageItemList")) {
							foundResult = true;
							// Length is inherited state. If the attribute is absent, Length keeps
							// its prior value, and that value is then used as the progress total.
							if (parser.getAttributeValue(null, "Length") != null)
								Length = Integer.parseInt(parser.getAttributeValue(null, "Length"));	
							newList = new ArrayList<LanguageItem>();	
						} else if (name.equalsIgnoreCase("NavItems")) {
							foundResult = true;
							currentResultCount++;
							// Progress is the item count over Length, so with Length 5 the third
							// NavItems element reports 3 of 5.
							reportProgress(currentResultCount, Length);
							languageItem = new LanguageItem(parser);
							if (languageItem != null)
								newList.add(languageItem);
						}
						break;
						
					case XmlPullParser.END_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase("LanguageItemList")) {
							// Stopping on the closing list tag leaves any later content in the
							// document unread.
							done = true;
							reportSuccess();
						}
						break;
				}
				
				eventType = parser.next();
			}
		} catch (Exception e) {
			reportFailure("Parsing error: " + e.getMessage(), 2);
		}
		
		// The network is checked only when neither the list tag nor an item tag appeared, so an
		// empty but well-formed list reports nothing further.
		if (!foundResult) {
			if (!NetworkUtil.IsNetworkUp2(this.mContext, false, null, true))
				reportFailure("Network connection is not available.", 0);
		}
		
		return newList;
	}
}

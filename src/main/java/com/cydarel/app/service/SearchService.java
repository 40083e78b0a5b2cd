/*
 * Fetches a page of a user's saved search terms from the queue web service. It formats the
 * username, page, page size and session id into the URL, hands the reply to the inherited
 * parseResults under a SearchItemList element, and calls destroy before returning the list or
 * null.
 */
package com.cydarel.app.service;

import android.content.Context;
import android.os.Handler;

import com.cydarel.app.CydarelApplication;
import com.cydarel.app.data.SearchCategoryItem;
import com.cydarel.lib.service.NavigationService;
import com.cydarel.lib.util.HTMLUtils;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class SearchService extends NavigationService<SearchCategoryItem> {
	private static String getSearchTermListUrl = "WebService/Queue.asmx/GetSearchTermList?user=%s&page=%s&pageSize=%s&sessionId=%s";
	
	public SearchService(Handler handler, Context context) {
		super(handler, context);
	}
	
	public ArrayList<SearchCategoryItem> getSearchItems(String username, int page, int pageSize)	{
		XmlPullParser parser;
		ArrayList<SearchCategoryItem> results = null;
		// The username is encoded before formatting.
		String url = String.format(getSearchTermListUrl, HTMLUtils.encode(username), page, pageSize, CydarelApplication.getInstance().getSessionId());
		
		parser = callService(resolveServiceUrl(url));		
		
		if (parser != null) {
			results = parseResults(SearchCategoryItem.class, parser, "SearchItemList", -1);					
		}

		destroy();
		
		return results;
	}
}

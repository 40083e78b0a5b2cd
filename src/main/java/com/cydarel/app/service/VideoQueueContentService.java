/*
 * Fetches one page of a user's video queue from the web service as VideoQueueItem objects. The
 * request goes through the inherited NavigationService helpers: the URL is resolved and called,
 * and the returned XML parser is handed to parseResults.
 */
package com.cydarel.app.service;

import android.content.Context;
import android.os.Handler;

import com.cydarel.app.CydarelApplication;
import com.cydarel.app.data.ContentItem;
import com.cydarel.app.data.VideoQueueItem;
import com.cydarel.lib.service.NavigationService;
import com.cydarel.lib.util.HTMLUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public class VideoQueueContentService extends NavigationService<VideoQueueItem> {
	
	private static String videoQueueContentUrl = "WebService/Queue.asmx/GetVideoQueueContent?user=%s&lang=%s&page=%s&pageSize=%s&sessionId=%s";
	
	public VideoQueueContentService(Handler resultHandler, Context context) {
		super(resultHandler, context);
	}
	
	public ArrayList<VideoQueueItem> getQueueVideoContent(String user, String lang, int page, int pageSize) {
		
		ArrayList<VideoQueueItem> results = null; 
		
		// The user name is URL-encoded but lang is inserted as given, and the session id is read
		// from the application singleton at call time.
		String formatedVideoQueueContentUrl = String.format(videoQueueContentUrl, HTMLUtils.encode(user), lang, page, pageSize, 
				CydarelApplication.getInstance().getSessionId());
		XmlPullParser parser = callService(resolveServiceUrl(formatedVideoQueueContentUrl));
		
		// A null parser skips parsing, so results stays null and null is what the caller gets
		// back.
		if (parser != null)				
			results = parseResults(VideoQueueItem.class, parser, "ContentItemList", -1);	

		// With no results the loop is skipped; otherwise every item's fields are overwritten in
		// place, so the returned list carries the new values.
		if (results != null) {
			Iterator<VideoQueueItem> itr = results.iterator();
			while (itr.hasNext()) {
				ContentItem item = itr.next();
				// Queue items always get media type 1 and status 3
				item.MediaType = 1;
				item.Status = 3;
			}
		}

		// destroy runs on every path, including after a failed call or parse, before the list or
		// null is returned.
		destroy();
		return results;

	}

}

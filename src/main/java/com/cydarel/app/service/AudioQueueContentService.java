/*
 * Fetches one page of the user's audio queue from the queue web service and parses the
 * ContentItemList reply into AudioQueueItem objects. Before returning, it stamps each item with
 * fixed media type and status values. A null result means the call or the parse produced nothing.
 */
package com.cydarel.app.service;

import android.content.Context;
import android.os.Handler;

import com.cydarel.app.CydarelApplication;
import com.cydarel.app.data.AudioQueueItem;
import com.cydarel.app.data.ContentItem;
import com.cydarel.lib.service.NavigationService;
import com.cydarel.lib.util.HTMLUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public class AudioQueueContentService extends NavigationService<AudioQueueItem>
{
	private static String audioQueueContentUrl = "WebService/Queue.asmx/GetAudioQueueContent?user=%s&lang=%s&page=%s&pageSize=%s&sessionId=%s";

	public AudioQueueContentService(Handler uiHandler, Context ctx)
	{
		super(uiHandler, ctx);
	}

	public ArrayList<AudioQueueItem> getQueueAudioContent(String userId, String language, int page, int pagesize)
	{
		ArrayList<AudioQueueItem> contentItems=null;
	
		// Only the user id is HTML-encoded; language and the page numbers go in as formatted, and
		// the session id comes from the application singleton.
		String fullUrl = String.format(audioQueueContentUrl, HTMLUtils.encode(userId),language,page,pagesize,CydarelApplication.getInstance().getSessionId());
	
		XmlPullParser xp = callService(resolveServiceUrl(fullUrl));
	
		if (xp != null)
		{
			contentItems = parseResults(AudioQueueItem.class, xp, "ContentItemList", -1);
		}
	
		// Mark every queued item with the audio media type and queue status
		if(contentItems != null)
		{
			Iterator<AudioQueueItem> itr = contentItems.iterator();
			while(itr.hasNext())
			{
				// Each item is read as ContentItem, the type through which MediaType and Status
				// are set.
				ContentItem item = itr.next();
				item.MediaType = 2;
				item.Status = 3;
			}
		}
	
		destroy();
	
		return contentItems;
	}

}

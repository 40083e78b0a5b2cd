/*
 * Wraps the channel endpoints of the navigation, queue and cloud web services. Each method formats
 * a URL template with its arguments plus the application's session id, calls the service, and
 * parses a ChannelItemList reply into ChannelItem objects. It then calls destroy() before
 * returning. The queue, cloud and a la carte lookups stamp a fixed Status on every returned
 * channel, while category and search results keep whatever status the parse gave. getChannel
 * reuses the list parser and unwraps a single result.
 */
package com.cydarel.app.service;

import android.content.Context;
import android.os.Handler;

import com.cydarel.app.CydarelApplication;
import com.cydarel.app.data.ChannelItem;
import com.cydarel.lib.service.NavigationService;
import com.cydarel.lib.util.HTMLUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public class ChannelService extends NavigationService<ChannelItem>
{
	/**
	 * Templates are filled positionally, so each method's String.format arguments follow the
	 * placeholder order and end with the session id.
	 */
	private static String getChannelUrl = "WebService/Navigation.asmx/GetChannel?channelId=%s&sessionId=%s";
	private static String categoryChannelsUrl = "WebService/Navigation.asmx/GetCategoryChannels?categoryId=%s&contentType=%s&lang=%s&count=%s&sessionId=%s";
	private static String searchChannelsUrl = "WebService/Navigation.asmx/SearchChannels?user=%s&contentType=%s&lang=%s&searchTerm=%s&includeDescription=%s&page=%s&pageSize=%s&sessionId=%s";
	private static String channelsQueueUrl = "WebService/Queue.asmx/GetQueueChannels?user=%s&contentType=%s&lang=%s&page=%s&pageSize=%s&sessionId=%s";
	private static String channelsCloudUrl = "WebService/Cloud.asmx/GetCloudChannels?user=%s&page=%s&pageSize=%s&sessionId=%s";
	private static String channelsAlacarteUrl = "WebService/Queue.asmx/GetAlacarteChannels?user=%s&page=%s&pageSize=%s&sessionId=%s";

	public ChannelService(Handler uiHandler, Context ctx)
	{
		super(uiHandler, ctx);
	}

	public ArrayList<ChannelItem> getCategoryChannels(int categoryId,
			int contentType,  String language, int count)
	{
		ArrayList<ChannelItem> channelItems=null;
		
		String fullUrl = String.format(categoryChannelsUrl, categoryId,contentType,language,count,CydarelApplication.getInstance().getSessionId());
		
		XmlPullParser xp = callService(resolveServiceUrl(fullUrl));
		
		if (xp != null)
		{
			// count is passed to the service as given, and the returned list is not trimmed
			// locally.
			channelItems = parseResults(ChannelItem.class, xp, "ChannelItemList", -1);
		}
		
		destroy();
		
		return channelItems;
	}

	public ChannelItem getChannel(int id)
	{
		ChannelItem channelItem=null;
		
		String fullUrl = String.format(getChannelUrl, id,CydarelApplication.getInstance().getSessionId());
		
		XmlPullParser xp = callService(resolveServiceUrl(fullUrl));
		
		ArrayList<ChannelItem> channelItems=null;
		
		if (xp != null)
		{
			// The single-channel reply is parsed as a list, like the others.
			channelItems = parseResults(ChannelItem.class, xp, "ChannelItemList", -1);
		}
		
		// Only exactly one parsed channel counts as a hit; a null list, an empty list, or two or
		// more channels all give null.
		if(channelItems!=null && channelItems.size()==1)
		{
			channelItem=channelItems.get(0);
		}
		
		destroy();
		
		return channelItem;
	}

	public ArrayList<ChannelItem> getAlacarteChannels(String userId, int page, int pagesize)
	{
		ArrayList<ChannelItem> channelItems=null;
	
		// page and pagesize are formatted as decimal integers: page 2 and pagesize 20 give
		// page=2&pageSize=20.
		String fullUrl = String.format(channelsAlacarteUrl, userId,page,pagesize,CydarelApplication.getInstance().getSessionId());
	
		XmlPullParser xp = callService(resolveServiceUrl(fullUrl));
	
		if (xp != null)
		{
			channelItems = parseResults(ChannelItem.class, xp, "ChannelItemList", -1);
		}
	
		// Mark every returned channel with the a la carte status
		if(channelItems != null)
		{
			Iterator<ChannelItem> itr = channelItems.iterator();
			while(itr.hasNext())
			{
				ChannelItem item = itr.next();
				item.Status = 12;
			}
		}
	
		destroy();
	
		return channelItems;
	}

	public ArrayList<ChannelItem> getCloudChannels(String userId, int page, int pagesize)
	{
		ArrayList<ChannelItem> channelItems=null;
	
		String fullUrl = String.format(channelsCloudUrl, userId,page,pagesize,CydarelApplication.getInstance().getSessionId());
	
		XmlPullParser xp = callService(resolveServiceUrl(fullUrl));
	
		if (xp != null)
		{
			channelItems = parseResults(ChannelItem.class, xp, "ChannelItemList", -1);
		}
	
		// Mark every returned channel with the cloud status
		if(channelItems != null)
		{
			Iterator<ChannelItem> itr = channelItems.iterator();
			while(itr.hasNext())
			{
				ChannelItem item = itr.next();
				item.Status = 8;
			}
		}
	
		destroy();
	
		return channelItems;
	}

	public ArrayList<ChannelItem> getQueueChannels(String userId, int contentType, String language,
			int page, int pagesize)
	{
		ArrayList<ChannelItem> channelItems=null;
		
		// Argument order is user, content type, language, page, page size, then session id,
		// matching the queue template.
		String fullUrl = String.format(channelsQueueUrl, userId,contentType,language,page,pagesize,CydarelApplication.getInstance().getSessionId());
		
		XmlPullParser xp = callService(resolveServiceUrl(fullUrl));
		
		if (xp != null)
		{
			channelItems = parseResults(ChannelItem.class, xp, "ChannelItemList", -1);
		}
		
		// Mark every returned channel with the queue status
		if(channelItems != null)
		{
			Iterator<ChannelItem> itr = channelItems.iterator();
			while(itr.hasNext())
			{
				ChannelItem item = itr.next();
				item.Status = 3;
			}
		}
		
		destroy();
		
		return channelItems;
	}

	public ArrayList<ChannelItem> searchChannels(String userId, int contentType, String language,
			String searchTerm, Boolean includeDescription, int page, int pagesize)
	{
		ArrayList<ChannelItem> channelItems=null;
		
		// Only searchTerm passes through HTMLUtils.encode; includeDescription is formatted by %s,
		// so Boolean.TRUE gives includeDescription=true and a null Boolean gives
		// includeDescription=null.
		String fullUrl = String.format(searchChannelsUrl, userId,contentType,language,
		HTMLUtils.encode(searchTerm),
		includeDescription,page,
		pagesize,CydarelApplication.getInstance().getSessionId());
		
		XmlPullParser xp = callService(resolveServiceUrl(fullUrl));
		
		if (xp != null)
		{
			// Search results keep the status the parser gives them; unlike the queue, cloud and a
			// la carte lookups, no stamping loop follows.
			channelItems = parseResults(ChannelItem.class, xp, "ChannelItemList", -1);
		}
		
		destroy();
		
		return channelItems;
	}

}

/*
 * Represents a channel whose children are its programs, fetched page by page from ProgramService
 * for the current user and handed to setChildren, with ChildrenCount taken from the service's
 * Length. The favorites calls hand off to the shared by-type helpers using the channel
 * subscription type. Channels report themselves as shareable and as favorable.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.os.Handler;

import com.cydarel.app.CydarelApplication;
import com.cydarel.app.service.ProgramService;

import java.util.ArrayList;
import java.util.Iterator;

public class ChannelItem extends CatalogItem
{
		
	@Override
	public ArrayList getChildren(Context context, Handler handler, int page, int pageSize)
	{
	
		// needToLoad decides from page and pageSize whether to fetch; when it says no, the current
		// Children are returned as they are.
		Boolean doIt = needToLoad(page,pageSize);
		if (doIt)
		{			
			ProgramService programs = new ProgramService(handler,context);
			CydarelApplication app = CydarelApplication.getInstance();
			String lang = app.getLanguage();
			// status 8: load without a language filter and pass the status on to the programs
			if (this.Status==8)
			{
				lang= "";
			}
			ArrayList <ProgramItem> list = programs.getChannelProgramsWithUser(Integer.parseInt(Id), 0,lang, page, pageSize,app.getUserId_2());	
		    // Every program loaded for a status-8 channel is stamped with status 8 before the list
		    // is stored.
		    if (this.Status==8)
			{
				Iterator <ProgramItem> itr = list.iterator();
				while (itr.hasNext())
				{
					ProgramItem item = itr.next();
					item.Status = 8;
				}
			}
			setChildren(list);
			
			ChildrenCount = programs.Length;
			
		}
		return Children;
	}
	
	
	@Override
	public void removeFromFavorites(Context context)
	{
		removeFromFavoritesByType(context, SubscriptionType.CHANNEL);
	}
	@Override
	public void addToFavorites(Context context)
	{
		addToFavoritesByType(context, SubscriptionType.CHANNEL);
	}
	@Override
	public Boolean isShareableContent()
	{
		return true;
	}
	@Override
	public Boolean isFavoribleContent()
	{
		return  true;
	}
}

/*
 * Loads category lists from the navigation web service, sending the application's UI language and
 * session id with each request and parsing the CategoryItemList reply into CategoryItem objects.
 * Each method builds its URL, calls the service, parses only if a parser came back, then calls
 * destroy() before returning, so a failed call yields null. The media-language variant also tags
 * every returned item with the requested language.
 */
package com.cydarel.app.service;

import android.content.Context;
import android.os.Handler;

import com.cydarel.app.CydarelApplication;
import com.cydarel.app.data.CategoryItem;
import com.cydarel.lib.service.NavigationService;

import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public class CategoryService extends NavigationService<CategoryItem>
{
	private static String categoryUrl = "WebService/Navigation.asmx/GetCategory?parentId=%s&lang=%s&useOrder=%s&sessionId=%s";
	private static String categoryMediaLangUrl = "WebService/Navigation.asmx/GetCategoryByMediaLanguage?parentId=%s&lang=%s&useOrder=%s&sessionId=%s&mediaLang=%s";
	private static String localRadioCategoryUrl = "WebService/Navigation.asmx/GetLocalRadioCategoryPath?user=%s&lang=%s&sessionId=%s";

	public CategoryService(Handler uiHandler, Context ctx)
	{
		super(uiHandler, ctx);
	}
	
	public ArrayList<CategoryItem> getCategoryChildren(int parentid, int useOrder)
	{
		ArrayList<CategoryItem> categoryItems=null;
		
		CydarelApplication app = CydarelApplication.getInstance();
		
		// parentid is the first placeholder and useOrder is sent as its integer value, so parentid
		// 7 and useOrder 1 give parentId=7 and useOrder=1.
		String fullUrl = String.format(categoryUrl, parentid,app.getUILanguage(),useOrder,app.getSessionId());
		
		XmlPullParser xp = callService(resolveServiceUrl(fullUrl));
		
		
		if (xp != null)
		{
			categoryItems = parseResults(CategoryItem.class, xp, "CategoryItemList", -1);
		}
		
		destroy();
		
		return categoryItems;
	}

	public ArrayList<CategoryItem> getCategoryChildrenForLanguage(int parentid, int useOrder, String language)
	{
		ArrayList<CategoryItem> categoryItems=null;
		
		CydarelApplication app = CydarelApplication.getInstance();
		
		// The caller's language fills only mediaLang; lang still carries the UI language, so the
		// two can differ within one request.
		String fullUrl = String.format(categoryMediaLangUrl, parentid,app.getUILanguage(),useOrder,app.getSessionId(),language);
		
		XmlPullParser xp = callService(resolveServiceUrl(fullUrl));
		
		
		if (xp != null)
		{
			categoryItems = parseResults(CategoryItem.class, xp, "CategoryItemList", -1);
			
			if(categoryItems != null)
			{
				Iterator<CategoryItem> itr = categoryItems.iterator();
				while(itr.hasNext())
				{
					CategoryItem item = itr.next();
					// Overwrites MediaLanguage on each item with the requested language, replacing
					// whatever the parse left there.
					item.MediaLanguage = language;
				}
			}
		}
		
		destroy();
		
		return categoryItems;
	}
	
	/**
	 * Get the local radio path for which the user is registered
	 */
	public ArrayList<CategoryItem> getLocalRadioCategoryChildren()
	{
		ArrayList<CategoryItem> categoryItems = null;
		
		CydarelApplication app = CydarelApplication.getInstance();
	
		// Takes no arguments: the user comes from getUserId_2 on the application, alongside the UI
		// language and session id.
		String fullUrl = String.format(localRadioCategoryUrl, app.getUserId_2(),app.getUILanguage(),app.getSessionId());
		
		XmlPullParser xp = callService(resolveServiceUrl(fullUrl));
		
		
		if (xp != null)
		{
			categoryItems = parseResults(CategoryItem.class, xp, "CategoryItemList", -1);
		}
		
		destroy();
		
		return categoryItems;
	}

}

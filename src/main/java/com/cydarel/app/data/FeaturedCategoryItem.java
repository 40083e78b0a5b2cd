/*
 * Provides the featured node as a shared instance with its Id from
 * ServiceSettings.DefaultFeaturedCategoryId. getChildren fetches its programs through
 * getCategoryPrograms on every call, and the application's mode string chooses the category and
 * the second argument.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.os.Handler;

import com.cydarel.app.CydarelApplication;
import com.cydarel.lib.data.ServiceSettings;

import java.util.ArrayList;

public class FeaturedCategoryItem extends CategoryItem
{
	private static FeaturedCategoryItem singleton = null; 
	
	public static FeaturedCategoryItem getInstance()
	{
		if (singleton == null)
		{
			singleton = new FeaturedCategoryItem();
			
			ServiceSettings serviceSettings = ServiceSettings.getInstance(CydarelApplication.getInstance().getApplicationContext());
			
			singleton.Id = serviceSettings.DefaultFeaturedCategoryId;
		}
		
		return singleton;
	}	
	
	public FeaturedCategoryItem()
	{
		super();
		
		singleton = this;
	}  
	
	@Override
	public ArrayList getChildren(Context context, Handler handler, int page, int pageSize) 
	{
		CydarelApplication app = CydarelApplication.getInstance();
		// Mode "0" and any unrecognised value use this node's own Id with 43; "1" uses category
		// 3469 and "2" uses 3473, both with 30. getCydarelMode must not return null, since
		// equalsIgnoreCase is called on its result.
		String type = app.getCydarelMode();
		
		if (type.equalsIgnoreCase("0"))
			Children = getCategoryPrograms(Integer.parseInt(this.Id), 43, context, handler, page, pageSize);
		else if (type.equalsIgnoreCase("1"))
			Children = getCategoryPrograms(3469, 30, context, handler, page, pageSize);
		else if (type.equalsIgnoreCase("2"))
			Children = getCategoryPrograms(3473, 30, context, handler, page, pageSize);
		else
			Children = getCategoryPrograms(Integer.parseInt(this.Id), 43, context, handler, page, pageSize);
		
		return Children;		
	}    
}

/*
 * Singleton discover category whose Id depends on the app mode read when it is built. Mode "1"
 * gives 3469, mode "2" gives 3473, and any other mode gives DISCOVER_CATEGORY_ID. Its name and
 * icon come from the application.
 */
package com.cydarel.app.data;

import android.graphics.BitmapFactory;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.lib.common.Constants;

public class DiscoverCategoryItem extends CategoryItem
{
	private static DiscoverCategoryItem singleton = null;
	
	public static DiscoverCategoryItem getInstance() {
		if (singleton == null) {
			singleton = new DiscoverCategoryItem();
		}
		return singleton;
	}
	
	/**
	 * The mode is read only here, so the singleton keeps the Id for the mode that was active when
	 * it was first created.
	 */
	public DiscoverCategoryItem()
	{
		CydarelApplication app = CydarelApplication.getInstance();
		String mode = app.getCydarelMode();
		if (mode.equalsIgnoreCase("1"))
		{
			Id = Integer.toString(3469); 
		}		
		else if (mode.equalsIgnoreCase("2"))
		{
			Id = Integer.toString(3473);
		}
		else
		{
			Id = Integer.toString(Constants.DISCOVER_CATEGORY_ID);
		}
		Name = CydarelApplication.getInstance().getAppDiscoverName(app);
	    mImageIcon= BitmapFactory.decodeResource(app.getResources(),R.drawable.cat_discover);
	    singleton = this;
	}
	
}

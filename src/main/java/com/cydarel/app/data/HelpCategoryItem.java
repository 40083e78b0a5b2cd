/*
 * Menu entry that opens the help web page instead of listing content. getChildren passes the help
 * URL and title strings to ActivityUtil.openUrl and returns the Children field unchanged.
 * HelpChannelItem inserts this single instance at the top of its own children.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.lib.util.ActivityUtil;

import java.util.ArrayList;

public class HelpCategoryItem extends CategoryItem
{
	private static HelpCategoryItem singleton = null; 
	
	public static HelpCategoryItem getInstance()
	{
		if (singleton == null)
		{
			singleton = new HelpCategoryItem();
		}
		
		return singleton;
	}		
	
	public HelpCategoryItem()
	{
		super();
		
		SkipTop = true;
		// The Id is Integer.MAX_VALUE as text, "2147483647", rather than a ServiceSettings value
		// like the other items.
		Id = Integer.toString(Integer.MAX_VALUE);
		
		Context context = CydarelApplication.getInstance();
		Name = context.getString(R.string.menu_help);
		Resources res = context.getResources();
		mImageIcon = BitmapFactory.decodeResource(res, R.drawable.help);
		
		singleton = this;
	}	
	
	@Override
	public ArrayList getChildren(Context context, Handler handler, int page, int pageSize) 
	{
		ActivityUtil.openUrl(context, context.getString(R.string.help_app_url), context.getString(R.string.help_app));
			
		return Children;
	}
}

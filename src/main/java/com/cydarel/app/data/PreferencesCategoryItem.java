package com.cydarel.app.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.ui.CydarelUserPreferences;
import com.cydarel.app.ui.NavList;
import com.cydarel.lib.data.ServiceSettings;

import java.util.ArrayList;

public class PreferencesCategoryItem extends  CategoryItem {
	
	private static PreferencesCategoryItem	singleton	= null;

	public static PreferencesCategoryItem getInstance() {
		if(singleton == null) {						
			singleton = new PreferencesCategoryItem();			
		}
		return singleton;
	}
			
	
	public PreferencesCategoryItem() {
		// This category requires offer level 5.
		BaseOfferLevelRequired = 5;
		ServiceSettings.getInstance(CydarelApplication.getInstance().getApplicationContext());
		//Initialize constants
		Id = Integer.toString(Integer.MAX_VALUE);
		Context ctx = CydarelApplication.getInstance();		
		Name = ctx.getString(R.string.menu_preferences);

		mImageIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.cat_settings);
		
		singleton = this;

	}
	
	/**
	 * Loads no children; it opens the preferences screen and returns Children unchanged. The
	 * context must be an Activity for the cast to work, and the screen is started with request
	 * code SHOW_PREFERENCES.
	 */
	@Override
	public ArrayList getChildren(Context context, Handler mHandler, int page, int size) {
		//Open the user preferences activity
		Intent i = new Intent(context, CydarelUserPreferences.class);
		((Activity)context).startActivityForResult(i, NavList.SHOW_PREFERENCES);		
		return Children;
	}
}

/*
 * Free-air channel list node built on UserEpgChannels; it shares DefaultFreeAirCategoryId and the
 * free-air icon with FreeAirCategoryItem. getChildren loads channels through the base class and,
 * when none come back, opens FreeAirSelectTVService so channels can be chosen. showLoginRequired
 * and isLoginRequired answer the login checks from device activation, the user id and
 * isBasicService.
 */
package com.cydarel.app.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.ui.freeair.FreeAirSelectTVService;
import com.cydarel.app.util.AccountUtil;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.data.ServiceSettings;
import com.cydarel.lib.data.epg.UserEpgChannels;
import com.cydarel.lib.ui.epg.SelectTVService;

import java.util.ArrayList;

public class FreeAirChannelsItem extends UserEpgChannels
{
	private static FreeAirChannelsItem singleton = null; 
	
	public static FreeAirChannelsItem getInstance()
	{
		if (singleton == null)
		{
			singleton = new FreeAirChannelsItem();
		}

		return singleton;
	}		

	public FreeAirChannelsItem()
	{
		super();

		// The same offer level is passed to AccountUtil.IsDeviceActive in showLoginRequired.
		this.BaseOfferLevelRequired = 5;

		ServiceSettings serviceSettings = ServiceSettings.getInstance(CydarelApplication.getInstance().getApplicationContext());
		Id = serviceSettings.DefaultFreeAirCategoryId;		

		Context context = CydarelApplication.getInstance();
		Name = context.getString(R.string.freeair_epg);
		Resources res = context.getResources();
		mImageIcon = BitmapFactory.decodeResource(res, R.drawable.freeair_play);
		singleton = this;
	}	
	
	@Override	 
	public ArrayList getChildren(Context context, Handler handler, int page, int pageSize) 
	{		 
		Children = super.getChildren(context, handler, page, pageSize);
	
		// When no channels come back, opens channel selection with request code SELECT_TV_SERVICE. The context
		// must be an Activity, otherwise the cast throws ClassCastException.
		if (Children == null || ChildrenCount == 0)
		{
			// The SELECT_CHANNELS extra is set to true. The result is delivered to the calling
			// Activity's onActivityResult, not to this item.
			Intent intent = new Intent(context, FreeAirSelectTVService.class);
			intent.putExtra("SELECT_CHANNELS", true);
			((Activity)context).startActivityForResult(intent, SelectTVService.SELECT_TV_SERVICE);
		}
		
		return Children;
	}	

	@Override
    public Boolean showLoginRequired(Context context)
    {
		LibApplication app = LibApplication.getInstance();
		
		// Returns true at once when the device is active and a user id is present. Otherwise
		// AccountUtil.IsDeviceActive decides: false from it gives false, and true gives true.
		// getUserId_2 must not return null.
		if (app.isDeviceActive(true) && app.getUserId_2().length() != 0)
			return true;
		else if (AccountUtil.IsDeviceActive(context, false, true, false, true, BaseOfferLevelRequired) == false)
			return false;
		else
			return true;	
    }

	@Override
	public Boolean isLoginRequired() 
	{
		LibApplication app = LibApplication.getInstance();
		
		// Login is required only when isBasicService returns null; any non-null value means it is
		// not.
		if (app.isBasicService() == null)
			return true;
		else
			return false;
	}	
}

/*
 * Catalog entry, an EpgChannel, that starts the free-air player instead of listing content.
 * getChildren launches the player through the application and returns the Children field
 * untouched.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.lib.data.ServiceSettings;
import com.cydarel.lib.data.epg.EpgChannel;

import java.util.ArrayList;

public class FreeAirCategoryItem extends EpgChannel
{
	private static FreeAirCategoryItem singleton = null; 
	
	public static FreeAirCategoryItem getInstance()
	{
		if (singleton == null)
		{
			singleton = new FreeAirCategoryItem();
		}
		
		return singleton;
	}		
	
	public FreeAirCategoryItem()
	{
		super();
					
		// All state is set in the constructor, so the first getInstance call reads ServiceSettings
		// and decodes the icon. The Id is the same DefaultFreeAirCategoryId that
		// FreeAirChannelsItem uses.
		this.BaseOfferLevelRequired = 5;
		
		ServiceSettings serviceSettings = ServiceSettings.getInstance(CydarelApplication.getInstance().getApplicationContext());
		Id = serviceSettings.DefaultFreeAirCategoryId;		
				
		Context context = CydarelApplication.getInstance();
		Name = context.getString(R.string.freeair_player);
		Resources res = context.getResources();
		mImageIcon = BitmapFactory.decodeResource(res, R.drawable.freeair_play);

		singleton = this;
	}	

	@Override
	public ArrayList getChildren(Context currentContext, Handler handler, int page, int pageSize) 
	{	
		// The player is launched on every call, with 0 as the second argument.
		CydarelApplication.getInstance().launchFreeAirPlayer(currentContext, 0);
		
		return Children;				
	}	
}

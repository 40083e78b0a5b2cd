/*
 * Category node for a la carte channels that loads pages of ChannelItem from ChannelService for
 * the current user. getChildren resets on the first page and asks the base class whether a load is
 * needed. It then stores the page along with the count the service reports.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.service.ChannelService;
import com.cydarel.app.util.AccountUtil;
import com.cydarel.lib.common.Constants;

import java.util.ArrayList;

public class AlacarteChannelCategoryItem extends CategoryItem {
	private static AlacarteChannelCategoryItem singleton = null;
	/**
	 * @return singleton
	 */
	public static AlacarteChannelCategoryItem getInstance() {
		if (singleton == null) {
			singleton = new AlacarteChannelCategoryItem();
		}
		return singleton;
	}

	public AlacarteChannelCategoryItem() {
		// Assigned before the rest of the setup, so any new construction replaces what getInstance
		// returns.
		singleton = this;
		
		Name = CydarelApplication.getInstance().getApplicationContext().getString(R.string.category_alacarte_channels);
		ParentId=Constants.ALACARTE_CATEGORY_ID;
		MediaType = 0;
		Id = Integer.toString(Constants.ALACARTE_CHANNELS_CATEGORY_ID);
		mImageIcon = BitmapFactory.decodeResource(CydarelApplication.getInstance().getApplicationContext().getResources(), R.drawable.cat_channels);
	}

	@Override
	public ArrayList getChildren(Context ctx, Handler handler, int offset,
			int limit) {
		
		// Offset 1 is treated as the first page: nullChildren runs before needToLoadIgnoreChildren
		// decides, so that decision sees the state nullChildren leaves.
		if (offset == 1) { 
			nullChildren();
		}		
		
		Boolean needToLoad = needToLoadIgnoreChildren(offset, limit);
	
		if (needToLoad) 
		{
			ChannelService service = new  ChannelService(handler, ctx);
			CydarelApplication app = CydarelApplication.getInstance();
			String user = app.getUserId_2();
			ArrayList<ChannelItem> list = service.getAlacarteChannels(user, offset, limit);
			setChildren(list);
			// The count comes from the service's Length, not from the size of the page just
			// returned.
			ChildrenCount = service.Length;
		}
		
		return Children;
		
	}

	@Override
	public Boolean isLoginRequired()
	{
		return true;
	}
	
	@Override
	public Boolean showLoginRequired(Context ctx)
	{
		// Returns the IsDeviceActive result for these fixed flags; booleanValue throws if that
		// call returns null.
		if (!AccountUtil.IsDeviceActive(ctx, false, true, false, true, 0).booleanValue())
		{
			return false;
		}
		
		return true;
	}
	
	@Override
	public Boolean isShareableContent()
	{
		return false;
	}

}

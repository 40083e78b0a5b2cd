/*
 * Category node for a la carte content that loads pages of ContentItem from ContentService for the
 * current user. On each request it may reset on the first page, then consults the base class
 * before fetching. It records the service-reported count alongside the page.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.service.ContentService;
import com.cydarel.app.util.AccountUtil;
import com.cydarel.lib.common.Constants;

import java.util.ArrayList;

public class AlacarteContentCategoryItem extends CategoryItem {
	private static AlacarteContentCategoryItem singleton = null;
	/**
	 * @return singleton
	 */
	public static AlacarteContentCategoryItem getInstance() {
		if (singleton == null) {
			singleton = new AlacarteContentCategoryItem();
		}
		return singleton;
	}

	public AlacarteContentCategoryItem() {
		// Set first, so the newest instance is the one getInstance hands out.
		singleton = this;
		
		Name = CydarelApplication.getInstance().getApplicationContext().getString(R.string.category_alacarte_content);
		ParentId=Constants.ALACARTE_CATEGORY_ID;
		MediaType = 0;
		Id = Integer.toString(Constants.ALACARTE_CONTENT_CATEGORY_ID);
		mImageIcon = BitmapFactory.decodeResource(CydarelApplication.getInstance().getApplicationContext().getResources(), R.drawable.cat_content);
	}

	@Override
	public ArrayList getChildren(Context ctx, Handler handler, int offset,
			int limit) {
		
		// A request for offset 1 starts over: nullChildren runs before the load decision is made,
		// so needToLoadIgnoreChildren sees the state nullChildren leaves.
		if (offset == 1) { 
			nullChildren();
		}		
		
		Boolean needToLoad = needToLoadIgnoreChildren(offset, limit);
	
		if (needToLoad) 
		{
			ContentService service = new  ContentService(handler, ctx);
			CydarelApplication app = CydarelApplication.getInstance();
			String user = app.getUserId_2();
			ArrayList<ContentItem> list = service.getAlacarteContent(user, offset, limit);
			setChildren(list);
			// ChildrenCount takes service.Length rather than list.size(), so it can differ from
			// the number of items in this page.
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
		// The result mirrors IsDeviceActive for these flags; a null from that call would make
		// booleanValue throw.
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

/*
 * A library sub-category listing the user's purchased content, fetched page by page from
 * ContentService for the current user id. The constructor stores itself as the instance
 * getInstance returns, and viewing this category requires login.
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

public class PurchasedContentCategoryItem extends CategoryItem {	
	
	private static PurchasedContentCategoryItem	singleton	= null;
	
	public PurchasedContentCategoryItem()
	{
		singleton = this;
		//Initialize constants
		Name = CydarelApplication.getInstance().getApplicationContext().getString(R.string.category_library_purchased);
		ParentId = Constants.LIBRARY_CATEGORY_ID;
		MediaType = 0;
		Id = Integer.toString(Constants.LIBRARY_PURCHASED_CATEGORY_ID);
		mImageIcon = BitmapFactory.decodeResource(CydarelApplication.getInstance().getApplicationContext().getResources(), R.drawable.cat_purchased);		
	}
	
	public static PurchasedContentCategoryItem getInstance() {
		if(singleton == null) {						
			singleton = new PurchasedContentCategoryItem();			
		}
		return singleton;
	}

	@Override
	public ArrayList getChildren(Context context, Handler mHandler, int page, int size) {
		
		// Requesting page 1 discards earlier children, so going back to the start always refetches
		// instead of reusing an old list.
		if( page == 1) {
			nullChildren();
		}
		
		Boolean needLoading = needToLoadIgnoreChildren( page, size);
	
		if( needLoading) {			
			ContentService service = new ContentService(mHandler, context);
			CydarelApplication ctx = CydarelApplication.getInstance();
			String user = ctx.getUserId_2();
			ArrayList<ContentItem>list = service.getPurchasedContent( user, page, size);			
			setChildren(list);
			// ChildrenCount takes the service's Length, not the size of the returned page.
			ChildrenCount = service.Length;			
		} 
		
		return Children;
	}	
	
	@Override
	public Boolean isLoginRequired() { return true;}
	
	@Override
	public Boolean showLoginRequired(Context ctx) {
		// Returns true when AccountUtil reports the device active for these flags, and false
		// otherwise.
		if( !AccountUtil.IsDeviceActive(ctx, false, true, false, true,0))
			return false;
		else
			return true;
	}
	
	@Override
	public Boolean isShareableContent() {
		return true;
	}
}

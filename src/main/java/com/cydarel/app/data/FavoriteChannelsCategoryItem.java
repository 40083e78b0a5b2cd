/*
 * Lists the current user's favorite channels through ChannelService and can clear them through
 * QueueService. A successful clear drops the cached children and updates the
 * mFavoriteChannelsOnDemand flags, so the next getChildren call can reload. One shared instance is
 * kept through getInstance.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.service.ChannelService;
import com.cydarel.app.service.QueueService;

import java.util.ArrayList;

/*
 * Virtual category listing the user's favorite channels.
 */
public class FavoriteChannelsCategoryItem extends CategoryItem {

	private static FavoriteChannelsCategoryItem singleton=null;
	public FavoriteChannelsCategoryItem() {
		singleton=this;
		mImageIcon = BitmapFactory.decodeResource(CydarelApplication.getInstance().getApplicationContext().getResources(), R.drawable.cat_channels);
	}
	
	public static FavoriteChannelsCategoryItem getInstance() {
		if (singleton==null)
			new FavoriteChannelsCategoryItem();
		return singleton;
		
	}

	 
	@Override
	public ArrayList getChildren(Context context, Handler mHandler,int page,int pageSize) {
		Boolean lload = needToLoadIgnoreChildren(page, pageSize);
		if (lload) {
			ChannelService service = new ChannelService(mHandler,context);
			CydarelApplication application = CydarelApplication.getInstance();
			String userId= application.getUserId_2();
			// The 0 argument is passed to getQueueChannels as is, alongside the user id, language
			// and paging.
			setChildren(service.getQueueChannels(userId,0, application.getLanguage(), page, pageSize));
			ChildrenCount = service.Length;
		}
		return Children;
	}	
	
	/**
	 * Returns the service's result. The cached children and the flag are touched only when it is
	 * true, so a failed clear leaves the list showing.
	 */
	public Boolean clearFavorites(Context context, Handler mHandler) {
		Boolean rc = false;
		QueueService service = new QueueService(mHandler,context);
		CydarelApplication application = CydarelApplication.getInstance();
		String userId= application.getUserId_2();
		rc = service.clearFavorites(userId,SubscriptionType.CHANNEL);
		if (rc) {
			nullChildren();
			// Uses clearFlag with 3 on mFavoriteChannelsOnDemand, in the same way as the program
			// favorites category.
			clearFlag(mFavoriteChannelsOnDemand, 3);
		}
		return rc;
	}
	
	@Override
	public Boolean isLoginRequired() {
		return true;
	}

}

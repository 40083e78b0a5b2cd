/*
 * Represents the signed-in user's video queue as one shared category whose id, name and icon come
 * from service settings and resources. getChildren fetches pages through VideoQueueContentService
 * and stores the results as children.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.service.VideoQueueContentService;
import com.cydarel.lib.data.ServiceSettings;

import java.util.ArrayList;

public class VideoQueueCategoryItem extends CategoryItem {

	private static VideoQueueCategoryItem singleton = null;
	public VideoQueueCategoryItem(){
		// Assigned first, so getInstance returns the most recently constructed instance.
		singleton = this;
		
		ServiceSettings settings = ServiceSettings.getInstance(CydarelApplication.getInstance().getApplicationContext());
		Id=settings.QueueVideoId;
		MediaType = 1;
		Name = CydarelApplication.getInstance().getApplicationContext().getString(R.string.category_queue_video);
		mImageIcon=BitmapFactory.decodeResource(CydarelApplication.getInstance().getApplicationContext().getResources(), R.drawable.cat_video);
	}
	
	public static VideoQueueCategoryItem getInstance() {
		if (singleton == null) {
			singleton = new VideoQueueCategoryItem();
		}
		return singleton;
	}
	
	@Override
	public ArrayList getChildren(Context context, Handler handler, int page, int pageSize){
		Boolean needToLoad = needToLoadIgnoreChildren(page, pageSize);
		// The service is called only when needToLoadIgnoreChildren reports that the requested page
		// is not yet loaded; otherwise the cached children are returned.
		if (needToLoad){
			VideoQueueContentService service = new VideoQueueContentService(handler,context);
			CydarelApplication app = CydarelApplication.getInstance();
			String user = app.getUserId_2();
			ArrayList<VideoQueueItem> list = service.getQueueVideoContent(user,app.getLanguage(), page,pageSize);
			
			// setChildren receives the list even when it is null, but favorites are adopted only
			// for a non-null list.
			setChildren(list);
			
			if (list!=null) {
				ContentItem.adoptNewFavoriteList(list, this);
			}
			// The count is taken from the service's Length rather than from the size of the
			// returned page.
			ChildrenCount = service.Length;
		}
		return Children;
	}

	@Override
	public Boolean isLoginRequired(){
		return true;
	}
}

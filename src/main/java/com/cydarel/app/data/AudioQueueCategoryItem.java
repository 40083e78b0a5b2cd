/*
 * Category node for the audio queue; its id comes from ServiceSettings.QueueAudioId and its
 * MediaType 2 matches AudioQueueItem. When the base class says a load is needed, getChildren loads
 * a page of queued audio for the current user and language through AudioQueueContentService. It
 * then hands the list to ContentItem.adoptNewFavoriteList with this category.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.service.AudioQueueContentService;
import com.cydarel.lib.data.ServiceSettings;

import java.util.ArrayList;

public class AudioQueueCategoryItem extends CategoryItem {
	private static AudioQueueCategoryItem singleton = null;
	public static AudioQueueCategoryItem getInstance() {
		if (singleton == null) {
			singleton = new AudioQueueCategoryItem();
		}
		return singleton;
	}
	
	public AudioQueueCategoryItem() {
		singleton = this;
		
		ServiceSettings settings = ServiceSettings.getInstance(CydarelApplication.getInstance().getApplicationContext()); 
    	Id = settings.QueueAudioId;
    	MediaType = 2;
    	Name = CydarelApplication.getInstance().getApplicationContext().getString(R.string.category_queue_audio);
    	mImageIcon = BitmapFactory.decodeResource(CydarelApplication.getInstance().getApplicationContext().getResources(), R.drawable.cat_audio);
	}
	
	@Override
	public ArrayList getChildren(Context ctx, Handler handler, int offset,
			int limit) {
		// Unlike the a la carte categories, offset 1 does not reset children first here; the
		// decision rests only on needToLoadIgnoreChildren.
		Boolean needToLoad = needToLoadIgnoreChildren( offset,  limit);
    	if (needToLoad)
    	{
    		AudioQueueContentService service = new AudioQueueContentService(handler, ctx);
    		CydarelApplication app = CydarelApplication.getInstance();
    		String domainPath = app.getUserId_2();
    		ArrayList<AudioQueueItem> list = service.getQueueAudioContent(domainPath,  app.getLanguage(), offset, limit);
    		setChildren(list);
    		// Skipped on a null list, while setChildren and the Length-based count still run.
    		if (list!=null)
    			ContentItem.adoptNewFavoriteList(list, this);
    		ChildrenCount = service.Length;
    	}
    	return Children;
	}

	@Override
	public Boolean isLoginRequired()
	{
		return true;
	}

}

/*
 * Builds the fixed Downloads node. On the first getChildren call it creates its children list,
 * links the shared video and audio download categories to itself as their parent, and caches them,
 * video first.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

/*
 * Virtual category "Downloads" holding the video and audio download categories.
 */
public class DownloadCategoryItem extends CategoryItem {

	private static DownloadCategoryItem singleton=null;

	public DownloadCategoryItem() {
		singleton=this;
	}
	
	public static DownloadCategoryItem getInstance() {
		if (singleton==null)
			new DownloadCategoryItem();
		return singleton;
		
	}

	 
	@Override
	public ArrayList getChildren(Context context, Handler mHandler,int page,int pageSize) {
		// The list is built only once; later calls ignore page and pageSize and return the same
		// two entries.
		if (Children==null) {	
		    Children = new ArrayList();
		       DownloadVideoCategoryItem fcItemVideo=DownloadVideoCategoryItem.getInstance();
		       fcItemVideo.Parent=this;
		       Children.add(fcItemVideo);
		       DownloadAudioCategoryItem fcItemAudio=DownloadAudioCategoryItem.getInstance();
		       fcItemAudio.Parent=this;
		       Children.add(fcItemAudio);

               ChildrenCount= Children.size();
		}
		
		return Children;

	}

}

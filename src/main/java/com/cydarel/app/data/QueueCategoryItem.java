/*
 * Builds the queue menu once, holding the shared video and audio queue items with this object as
 * their parent; later calls return the same list.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

public class QueueCategoryItem extends CategoryItem {	
	
	private static QueueCategoryItem	singleton	= null;

	public static QueueCategoryItem getInstance() {
		if(singleton == null) {						
			singleton = new QueueCategoryItem();			
		}
		return singleton;
	}
	
	public QueueCategoryItem()
	{
		singleton = this;
	}

	@Override
	public ArrayList getChildren(Context context, Handler mHandler, int page, int size) {

		if( Children == null) {
			Children = new ArrayList();
			
			VideoQueueCategoryItem video = VideoQueueCategoryItem.getInstance();
			video.Parent = this;
			Children.add( video);
			
			AudioQueueCategoryItem audio = AudioQueueCategoryItem.getInstance();
			audio.Parent = this;
			Children.add( audio);
			
			// The count is fixed at 2 because exactly the two entries above are added.
			ChildrenCount = 2;
		}
		
		return Children;
	}	
}

/*
 * A video queue entry that, once viewing completes, leaves the shared video queue category and
 * broadcasts a content update for its parent.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class VideoQueueItem extends ContentItem {
	
	public VideoQueueItem(){
		super();
		
		MediaType = 1;
	}
	@Override
	public void recordViewingCompleted(Context c){
		super.recordViewingCompleted(c);
		
		ArrayList temp = new ArrayList();
		temp.add(this);
		
		// Status is set to 7 after the base handling runs and before removal. removeChildren takes
		// a list, so the item is wrapped in a one-element list.
		Status = 7;
		
		VideoQueueCategoryItem.getInstance().removeChildren(temp);
		
		if (Parent!=null){
			// The action name ends with the parent's Id, so only listeners for that parent receive
			// it. Id must be numeric for parseInt.
			Intent result = new Intent("CONTENT_UPDATE"+Parent.Id);
			result.putExtra("CONTENT_UPDATE_MESSAGE", 4);
			result.putExtra("CONTENT_UPDATE_ITEM", Integer.parseInt(Id));
			c.sendBroadcast(result);
		}
	}
}

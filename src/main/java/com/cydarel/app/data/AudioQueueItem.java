/*
 * Queued audio item that, once viewing completes, removes itself from the audio queue category and
 * broadcasts the change to listeners of its parent's id.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class AudioQueueItem extends ContentItem {

	public AudioQueueItem()
	{
		super();
		MediaType = 2;
	}
	
	@Override
	public void recordViewingCompleted(Context c) 
	{
		super.recordViewingCompleted(c);
		
		//TODO: decide if disposal is good in all viewing related scenarios 
		ArrayList temp = new ArrayList();
		temp.add(this);
		Status = 7;
		
		AudioQueueCategoryItem.getInstance().removeChildren(temp);
		
		//Broadcast Intent
		if (Parent != null)
		{
			Intent result = new Intent("CONTENT_UPDATE"+Parent.Id);
    		result.putExtra("CONTENT_UPDATE_MESSAGE", 4);
    		// Id must parse as an int, or Integer.parseInt throws NumberFormatException after the
    		// removal has already happened.
    		result.putExtra("CONTENT_UPDATE_ITEM", Integer.parseInt(Id));
    		c.sendBroadcast(result);
		}
    }
}

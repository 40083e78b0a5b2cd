/*
 * Root category for recordings stored on the device. On the first request for children it syncs
 * the local recordings database and builds a fixed set of four sub-categories (by channel, by
 * date, all, and browse), then caches them in Children; the newest instance is also kept in a
 * static field for global lookup.
 */
package com.cydarel.lib.data.dvr;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.cydarel.lib.R;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.db.dvr.LocalDvrDBAdapter;

import java.util.ArrayList;

public class LocalDvrCategoryItem extends BaseItem {
	public LocalDvrCategoryItem(int parentId, int _Id, String _name, int imgageid) {
		ParentId = parentId;
		Name = _name;
		Id = Integer.toString(_Id);
		mImageIcon = BitmapFactory.decodeResource(LibApplication.getInstance().getApplicationContext().getResources(),
		imgageid);		
		// Each construction replaces the static instance, so getInstance returns the most recently
		// built root, or null until one is built.
		singleton = this;
	}	
	
	private static LocalDvrCategoryItem singleton = null;
	public static LocalDvrCategoryItem getInstance() {
		return singleton;
	}	
	
    @Override
    public ArrayList getChildren(Context context, Handler handler, int page, int pageSize) { 
    	// Children doubles as a cache: the sync and list building run only once per instance, so
    	// later calls return the same four items without resyncing the database.
    	if (Children == null) {
    		//this is defaulting to static categories
          LocalDvrDBAdapter.syncAll(context, true);
    	  Children = new ArrayList();    	  
    	  ViewLocalDvrByChannelCategoryItem localByChannel = new ViewLocalDvrByChannelCategoryItem(Integer.parseInt(Id), Constants.LOCAL_BY_CHANNEL_RECORDINGS_CATEGORY_ID, context.getString(R.string.local_recordings_by_channel), R.drawable.channels);
    	  Children.add(localByChannel);   
    	  
    	  ViewLocalDvrByDateCategoryItem localByDate = new ViewLocalDvrByDateCategoryItem(Integer.parseInt(Id), Constants.LOCAL_BY_DATE_RECORDINGS_CATEGORY_ID, context.getString(R.string.local_recordings_by_date), R.drawable.schedule_cal);
    	  Children.add(localByDate);
    	  
    	  ViewLocalDvrAllCategoryItem localAll = new ViewLocalDvrAllCategoryItem(Integer.parseInt(Id), Constants.LOCAL_ALL_RECORDINGS_CATEGORY_ID, context.getString(R.string.all_local_recordings), R.drawable.file_list);
    	  Children.add(localAll);
    	  
    	  BrowseDvrCategoryItem itemLocal = new BrowseDvrCategoryItem(Integer.parseInt(Id), Constants.LOCAL_BROWSE_RECORDINGS_CATEGORY_ID, context.getString(R.string.browse_local_recordings), R.drawable.folder_explorer);
    	  Children.add(itemLocal);
    	  ChildrenCount = Children.size();
    	}
        return Children;
    }
}

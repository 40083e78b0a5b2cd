/*
 * Category showing the local recordings for one channel, queried fresh from the database on each
 * request by the channel name given at construction.
 */
package com.cydarel.lib.data.dvr;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.db.dvr.LocalDvrDBAdapter;

import java.util.ArrayList;

public class ViewLocalDvrForChannelCategoryItem extends BaseItem {
	private String mChannelName = "";
	public ViewLocalDvrForChannelCategoryItem(int parentId, int _Id, String _name, int imgageid, String channel) {
		ParentId = parentId;
		Name = _name;
		Id = Integer.toString(_Id);
		mImageIcon = BitmapFactory.decodeResource(LibApplication.getInstance().getApplicationContext().getResources(),
		imgageid);		    	
		mChannelName = channel;
	}

    @Override
    public ArrayList getChildren(Context context, Handler handler, int page, int pageSize) {  
		LocalDvrDBAdapter adapter = new LocalDvrDBAdapter(context);
		ArrayList items = adapter.getByChannel(mChannelName, 2);
		// ChildrenCount changes only when the query returns a list; a null result is returned as
		// is and leaves the previous count.
		if (items != null)
			ChildrenCount = items.size();
		return items;
    }
}

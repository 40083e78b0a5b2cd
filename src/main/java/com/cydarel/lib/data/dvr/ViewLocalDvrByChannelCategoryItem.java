/*
 * Category that lists one child category per channel name returned by the local recordings
 * database, each child filtering recordings to that channel.
 */
package com.cydarel.lib.data.dvr;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.cydarel.lib.R;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.db.dvr.LocalDvrDBAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class ViewLocalDvrByChannelCategoryItem extends BaseItem {
	public ViewLocalDvrByChannelCategoryItem(int parentId, int _Id, String _name, int imgageid) {
		ParentId = parentId;
		Name = _name;
		Id = Integer.toString(_Id);
		mImageIcon = BitmapFactory.decodeResource(LibApplication.getInstance().getApplicationContext().getResources(),
		imgageid);		
	}    

	// one child category per recorded channel
    @Override
    public ArrayList getChildren(Context context, Handler handler, int page, int pageSize) {  
		ArrayList localChildren = new ArrayList();
		LocalDvrDBAdapter adapter = new LocalDvrDBAdapter(context);
		ArrayList items = adapter.getChannels(2);
		if (items != null) {
			Iterator itr = items.iterator();	
			// Child ids are positions starting at 1, so with channels A and B the children get ids
			// 1 and 2; they are unique only within this list. The channel name serves as both
			// display name and filter key.
			int index = 1;
			while(itr.hasNext()) {
				String item = (String)itr.next();	
				ViewLocalDvrForChannelCategoryItem localByChannel = new ViewLocalDvrForChannelCategoryItem(Integer.parseInt(Id), index, item, R.drawable.channels, item);
				localChildren.add(localByChannel);
				index++;
			}
		}
		if (localChildren != null)
			ChildrenCount = localChildren.size();
		return localChildren;       
    }
}

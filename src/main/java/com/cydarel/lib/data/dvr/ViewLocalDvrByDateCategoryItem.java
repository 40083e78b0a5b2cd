/*
 * Category that lists one child category per recording date string returned by the local
 * recordings database; each child gets the date as its name and as the value it filters by.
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

public class ViewLocalDvrByDateCategoryItem extends BaseItem {
	public ViewLocalDvrByDateCategoryItem(int parentId, int _Id, String _name, int imgageid) {
		ParentId = parentId;
		Name = _name;
		Id = Integer.toString(_Id);
		mImageIcon = BitmapFactory.decodeResource(LibApplication.getInstance().getApplicationContext().getResources(),
		imgageid);		
	}

	// one child category per recording date
    @Override
    public ArrayList getChildren(Context context, Handler handler, int page, int pageSize) {  
		ArrayList localChildren =  new ArrayList();
		LocalDvrDBAdapter adapter = new LocalDvrDBAdapter(context);
		ArrayList items = adapter.getDates(2);
		if (items != null){
			Iterator itr = items.iterator();
			// Ids are assigned from 1 in list order by the post-increment, so three dates yield
			// children 1, 2 and 3; the list is rebuilt and ChildrenCount reset on every call.
			int index = 1;
			while(itr.hasNext()) {
				String item = (String)itr.next();	
				ViewLocalDvrForDateCategoryItem localByDate = new ViewLocalDvrForDateCategoryItem(Integer.parseInt(Id), index++, item, R.drawable.schedule_cal, item);
				localChildren.add(localByDate);
			}
		}
		if (localChildren != null)
			ChildrenCount = localChildren.size();
		return localChildren;       
    }
}

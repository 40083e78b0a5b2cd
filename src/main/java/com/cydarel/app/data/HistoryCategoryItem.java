/*
 * Builds, once, the fixed list of history subcategories, each taken from its own shared instance
 * and pointed back at this object as parent.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.os.Handler;

import com.cydarel.lib.util.DeviceUtil;

import java.util.ArrayList;

public class HistoryCategoryItem extends CategoryItem {
	
	private static HistoryCategoryItem singleton = null;
	
	public HistoryCategoryItem()
	{
		super();
		
		singleton = this;
	}	
	
	static public HistoryCategoryItem getInstance()
	{
		if (singleton == null)
		{
			// the constructor registers itself as the singleton
			new HistoryCategoryItem();
		}
		return singleton;
	}

	@Override
	public ArrayList getChildren(Context context, Handler handler, int currentPage, int pageSize) {
		
		// The list is built only while Children is null, so later calls return the same list and
		// ignore the paging arguments.
		if (Children == null)
		{
			Children = new ArrayList();
			
			// When isNook() is true the live-on-demand entry is left out, so ChildrenCount becomes
			// 3 instead of 4.
			if (!DeviceUtil.isNook()) {
				HistoryLiveOnDemandCategoryItem item = HistoryLiveOnDemandCategoryItem.getInstance();
				item.Parent = this;
				Children.add(item);
			}
			HistoryVideoCategoryItem item1 = HistoryVideoCategoryItem.getInstance();
			item1.Parent = this;
			Children.add(item1);
			
			HistoryAudioCategoryItem item2 = HistoryAudioCategoryItem.getInstance();
			item2.Parent = this;
			Children.add(item2);
			
			HistoryRadioCategoryItem item3 = HistoryRadioCategoryItem.getInstance();
			item3.Parent = this;
			Children.add(item3);
			
			ChildrenCount = Children.size();
		}
		
		return Children;
	}
	
}

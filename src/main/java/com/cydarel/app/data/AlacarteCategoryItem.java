/*
 * Groups the three a la carte categories (channels, programs, content) under one parent node,
 * built once and then served from the cached Children list.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

public class AlacarteCategoryItem extends CategoryItem {
	private static AlacarteCategoryItem singleton = null;
	/**
	 * @return singleton
	 */
	public static AlacarteCategoryItem getInstance() {
		if (singleton == null) {
			singleton = new AlacarteCategoryItem();
		}
		return singleton;
	}

	public AlacarteCategoryItem() {
		singleton = this;
	}

	@Override
	public ArrayList getChildren(Context ctx, Handler handler, int offset,
			int limit) {
		// Built only on the first call, and offset and limit are ignored. Each child is a
		// singleton, so setting Parent here repoints that shared instance at this item, and
		// ChildrenCount ends at 3.
		if (Children == null) {
			Children = new ArrayList();
			
			AlacarteChannelCategoryItem ch = AlacarteChannelCategoryItem.getInstance();
			ch.Parent = this;
			Children.add(ch);
			
			AlacarteProgramCategoryItem p = AlacarteProgramCategoryItem.getInstance();
			p.Parent = this;
			Children.add(p);
			
			AlacarteContentCategoryItem c = AlacarteContentCategoryItem.getInstance();
			c.Parent = this;
			Children.add(c);
			ChildrenCount = Children.size();
		}
		return Children;
	}

	@Override
	public Boolean isShareableContent()
	{
		return true;
	}

}

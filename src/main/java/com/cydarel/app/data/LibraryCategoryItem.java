/*
 * Builds, once, the library list of three subcategories taken from their shared instances, each
 * pointed back at this object as parent.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

public class LibraryCategoryItem extends CategoryItem {
	
	private static LibraryCategoryItem singleton = null;
	
	public LibraryCategoryItem()
	{
		super();
		
		singleton = this;
	}	
	
	static public LibraryCategoryItem getInstance()
	{
		if (singleton == null)
		{
			singleton = new LibraryCategoryItem();
		}
		return singleton;
	}
	
	@Override
	public ArrayList getChildren(Context context, Handler handler, int currentPage, int pageSize) {
		
		// Built only while Children is null; later calls return the same list regardless of
		// context or paging.
		if (Children == null) {
			Children = new ArrayList();
			
			RentedContentCategoryItem item = RentedContentCategoryItem.getInstance();
			item.Parent = this;			
			Children.add(item);
			
			PurchasedContentCategoryItem item2 = PurchasedContentCategoryItem.getInstance();
			item2.Parent = this;			
			Children.add(item2);
			
			RentedHistoryContentCategoryItem item3 = RentedHistoryContentCategoryItem.getInstance();
			item3.Parent = this;			
			Children.add(item3);
			
			// The count is fixed at 3 to match the three adds above, not read from
			// Children.size().
			ChildrenCount = 3;
    	}
		
    	return Children;
	}
	
	@Override
	public Boolean isShareableContent() {
		return true;
	}
	
}

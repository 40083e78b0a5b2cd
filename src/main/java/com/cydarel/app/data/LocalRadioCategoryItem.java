/*
 * Loads local radio subcategories from CategoryService, dropping the first two entries of the
 * returned list.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.os.Handler;

import com.cydarel.app.service.CategoryService;

import java.util.ArrayList;

public class LocalRadioCategoryItem extends CategoryItem {

	@Override
	public ArrayList getChildren(Context context, Handler handler, int currentPage, int pageSize) {
		
    	// The fetch repeats whenever ChildrenCount is 0, for example after a null list or one left
    	// empty by the two removals.
    	if (ChildrenCount == 0) {
			CategoryService service = new CategoryService(handler, context);
			Children  = service.getLocalRadioCategoryChildren();
			
			if (Children != null) {
				// skip the two leading entries
				Children.remove(0);
				Children.remove(0);
				
				ChildrenCount = Children.size();
			}
    	}
    	
    	return Children;
	}
}

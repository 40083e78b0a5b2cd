/*
 * Category node whose programs are requested through getCategoryPrograms on every call, keyed by
 * its ParentId rather than its own Id, with 30 as the second argument and the caller's paging.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

public class FeaturedInCategoryItem extends CategoryItem
{		
	public FeaturedInCategoryItem()
	{
		super();		
	} 
	
	@Override
	public ArrayList getChildren(Context context, Handler handler, int page, int pageSize) 
	{		
		Children = getCategoryPrograms(ParentId, 30, context, handler, page, pageSize);
		
		return Children;		
	}   	
}

/*
 * Singleton root of the cloud section, whose children are the cloud content, program and channel
 * singletons. The constructor registers itself as the singleton and loads its name and icon from
 * application resources. getChildren builds this fixed three-item list once, re-parents each
 * shared child to this node, and calls no service.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.lib.common.Constants;

import java.util.ArrayList;

public class CloudCategoryItem extends CategoryItem
{

private static CloudCategoryItem singleton = null;
	public CloudCategoryItem()
	{
		super();
		singleton = this;
		Context context = CydarelApplication.getInstance();
		Name  = context.getString(R.string.category_cloud);
		MediaType  = 0;
		Id = Integer.toString(Constants.CLOUD_CATEGORY_ID);
		mImageIcon= BitmapFactory.decodeResource(context.getResources(),R.drawable.cat_cydarel_play);
		
	}
	public static CloudCategoryItem getInstance() {
		if (singleton == null) {
			// The constructor stores the instance itself, so the result of new does not need to be
			// assigned.
			new CloudCategoryItem();
		}
		return singleton;
	}
	@Override
	public ArrayList getChildren(Context context, Handler handler, int page, int pageSize)
	{
			
			if (Children==null)
			{
				Children = new ArrayList <CatalogItem>();
				CloudContentCategoryItem cloudContent = CloudContentCategoryItem.getInstance();
				cloudContent.Parent = this;
				Children.add(cloudContent);
				CloudProgramCategoryItem cloudProgram = CloudProgramCategoryItem.getInstance();
				cloudProgram.Parent = this;
				Children.add(cloudProgram);
				CloudChannelCategoryItem cloudChannel = CloudChannelCategoryItem.getInstance();
				cloudChannel.Parent = this;
				Children.add(cloudChannel);
			

				// The count is fixed to match the three children added above.
				ChildrenCount = 3;
			}
			return Children;
	}
	
	@Override
	public Boolean isShareableContent()
	{
		return false;
	}
	
}

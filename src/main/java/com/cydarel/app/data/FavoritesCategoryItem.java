/*
 * Builds the top-level favorites node of the catalog as a shared instance whose Id comes from
 * ServiceSettings.DefaultFavoriteCategoryId. Its children are other shared singletons (channels,
 * live on demand, radio, video, video queue, audio, audio queue and categories).
 * getFavoritesSubCategory labels them, links them to this node and registers them in Catalog.
 * getChildren calls that builder only while ChildrenCount is zero, and the builder creates the
 * list only while Children is null, so the tree is assembled once and then reused.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.lib.data.ServiceSettings;
import com.cydarel.lib.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class FavoritesCategoryItem extends CategoryItem
{	
	private static FavoritesCategoryItem singleton = null; 
	
	/**
	 * Id is assigned after construction. getFavoritesSubCategory parses it into every child's
	 * ParentId, so it must be set before the first getChildren call.
	 */
	public static FavoritesCategoryItem getInstance()
	{
		if (singleton == null)
		{
			singleton = new FavoritesCategoryItem();
			
			ServiceSettings serviceSettings = ServiceSettings.getInstance(CydarelApplication.getInstance().getApplicationContext());
			singleton.Id = serviceSettings.DefaultFavoriteCategoryId;
		}
		
		return singleton;
	}
		
	public FavoritesCategoryItem()
	{
		super();
		
		// Construction replaces the shared instance, so a directly constructed object becomes the
		// one getInstance returns.
		singleton = this;
	}

	@Override
	public ArrayList getChildren(Context context, Handler handler, int page, int pageSize) 
	{
		// A non-zero ChildrenCount means the list was already built, so the cached Children are
		// returned as they are.
		if (ChildrenCount == 0)
		{
			Children = getFavoritesSubCategory(context);
		}
		
		return Children;		
	}
	
	public ArrayList<CategoryItem> getFavoritesSubCategory(Context context)
	{		
		if (Children == null)
		{
			Children = new ArrayList<CategoryItem>();		
						
			ServiceSettings serviceSettings = ServiceSettings.getInstance(context);
				
			// The children are shared singletons, so building here overwrites their Name, ParentId
			// and icon for every other holder of the same instance. The channels and categories
			// nodes also get their Id from ServiceSettings here.
			CategoryItem item = FavoriteChannelsCategoryItem.getInstance();
			item.Id = serviceSettings.QueueChannelId;
			item.Name = context.getString(R.string.category_favorites_channels);
			item.ParentId = Integer.parseInt(Id);
			item.MediaType = 0;
			item.Parent = this;
			Resources res11 = CydarelApplication.getInstance().getApplicationContext().getResources();
			item.mImageIcon = BitmapFactory.decodeResource(res11, R.drawable.cat_channels);
			
			Children.add(item);
			
			// Not supported for nook
			if (DeviceUtil.isNook() == false)
			{
				// On a Nook the list has seven entries instead of eight, so every later position
				// shifts down by one.
				item = FavoriteLiveOnDemandProgramsCategoryItem.getInstance();
				item.Name = context.getString(R.string.category_favorites_loveondemand);
				item.ParentId = Integer.parseInt(Id);
				Resources res10 = CydarelApplication.getInstance().getApplicationContext().getResources();
				item.mImageIcon = BitmapFactory.decodeResource(res10, R.drawable.cat_tv);			
				
				Children.add(item);				
			}						
						
			item = FavoriteRadioProgramsCategoryItem.getInstance();
			item.Name = context.getString(R.string.category_favorites_radio);
			item.ParentId = Integer.parseInt(Id);
			Resources res7 = CydarelApplication.getInstance().getApplicationContext().getResources();
			item.mImageIcon = BitmapFactory.decodeResource(res7, R.drawable.cat_radio);  		    
		    
			Children.add(item);	
			
			item = FavoriteVideoProgramsCategoryItem.getInstance();
			item.Name = context.getString(R.string.category_favorites_video);
			item.ParentId = Integer.parseInt(Id);
			Resources res8 = CydarelApplication.getInstance().getApplicationContext().getResources();
			item.mImageIcon = BitmapFactory.decodeResource(res8, R.drawable.cat_video);  		    
		    
			Children.add(item);	
			
			item = FavoriteVideoQueuedProgramsCategoryItem.getInstance();
			item.Name = context.getString(R.string.category_favorites_video_queue);
			item.ParentId = Integer.parseInt(Id);
			Resources res7a = CydarelApplication.getInstance().getApplicationContext().getResources();
			item.mImageIcon = BitmapFactory.decodeResource(res7a, R.drawable.cat_video_queue);			
			
			Children.add(item);	
		    
		    item = FavoriteAudioProgramsCategoryItem.getInstance();
			item.Name = context.getString(R.string.category_favorites_audio);
			item.ParentId = Integer.parseInt(Id);
			Resources res9 = CydarelApplication.getInstance().getApplicationContext().getResources();
			item.mImageIcon = BitmapFactory.decodeResource(res9, R.drawable.cat_audio);  		    
		    
			Children.add(item);
			
			item = FavoriteAudioQueuedProgramsCategoryItem.getInstance();
			item.Name = context.getString(R.string.category_favorites_audio_queue);
			item.ParentId = Integer.parseInt(Id);
			Resources res9a = CydarelApplication.getInstance().getApplicationContext().getResources();
			item.mImageIcon = BitmapFactory.decodeResource(res9a, R.drawable.cat_audio_queue);			
			
			Children.add(item);					
			
			// FavoritesCategoriesCategoryItem.getInstance requests that node's own children the
			// first time it is called, so building this list can trigger that request.
			item = FavoritesCategoriesCategoryItem.getInstance();
			item.Id = serviceSettings.QueueCategoryId;
			item.Name = context.getString(R.string.category_favorites_categories);
			item.ParentId = Integer.parseInt(Id);
			item.MediaType = 0;
			item.Parent = this;
			Resources res = CydarelApplication.getInstance().getApplicationContext().getResources();
			item.mImageIcon = BitmapFactory.decodeResource(res, R.drawable.cat_categories);

			Children.add(item);
		}
		
		// Each child, new or cached, gets this node as Parent and is registered in Catalog with
		// flag 0x01; ChildrenCount becomes the list size, 8 or 7.
		if (Children != null)
		{
			ChildrenCount = Children.size();
			
			Iterator<CatalogItem> itr = Children.iterator();
			
			while (itr.hasNext())
			{
				CatalogItem new_item = itr.next();
				
				new_item.Parent = this;
				Catalog.getInstance().addItem(new_item, 0x01);				
			}						
		}
		else
		{
			ChildrenCount = 0;
		}						
		
		return Children;		
	}
}

/*
 * Represents the favorite-categories node of the catalog as a single shared instance. getInstance
 * creates it, takes its Id from ServiceSettings.QueueCategoryId and at once requests its children
 * through FavoriteCategoryService for the current user. getFavoritesTypesSubCategory instead
 * builds four per-type child nodes (video, audio, radio, live) and registers them in Catalog.
 * addToFavoritesByType and removeFromFavoritesByType then edit those nodes locally, so that build
 * must have run first. clearFavorites clears the favorites through QueueService and drops the
 * cached children only on success.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.service.FavoriteCategoryService;
import com.cydarel.app.service.QueueService;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.data.ServiceSettings;

import java.util.ArrayList;
import java.util.Iterator;

public class FavoritesCategoriesCategoryItem extends CategoryItem
{	
	private static FavoritesCategoriesCategoryItem singleton = null; 
	/**
	 * Per-type child nodes, assigned only inside the Children == null branch of
	 * getFavoritesTypesSubCategory and null until then; itemLiveTV and itemLive hold the same
	 * object.
	 */
	CategoryItem itemVideo, itemAudio, itemRadio, itemLive, itemLiveTV;
	
	/**
	 * Creates the instance lazily. Id must be set before getChildren runs. That call passes a null
	 * Handler, page 0 and page size 0, so the first access already requests the children.
	 */
	public static FavoritesCategoriesCategoryItem getInstance()
	{
		if (singleton == null)
		{
			singleton = new FavoritesCategoriesCategoryItem();
			
			ServiceSettings serviceSettings = ServiceSettings.getInstance(CydarelApplication.getInstance().getApplicationContext());
			singleton.Id = serviceSettings.QueueCategoryId;
			singleton.getChildren(CydarelApplication.getInstance(), null, 0, 0);
		}
		
		return singleton;
	}
		
	public FavoritesCategoriesCategoryItem()
	{
		super();
		
		// Any construction replaces the shared instance, so getInstance afterwards returns the
		// most recently constructed object.
		singleton = this;
		Resources res = CydarelApplication.getInstance().getApplicationContext().getResources();		
		mImageIcon = BitmapFactory.decodeResource(res, R.drawable.cat_categories); 	
	}

	@Override
	public ArrayList getChildren(Context context, Handler handler, int page, int pageSize) 
	{
		// FavoriteCategoryService is called only when needToLoadIgnoreChildren reports true for
		// this page and size; otherwise the cached Children are returned as they are.
		Boolean ignore = needToLoadIgnoreChildren(page, pageSize);
		
		if (ignore == true)
		{
			FavoriteCategoryService cc = new FavoriteCategoryService(handler, context);	
			
			CydarelApplication app = CydarelApplication.getInstance();
			// The fetched list goes through setChildren, and ChildrenCount comes from the
			// service's Length rather than from the list size.
			setChildren(cc.getQeueuCategoryChildrenByType(app.getUserId_2(), 0));
		
			ChildrenCount = cc.Length;
		}
		
		return Children;		
	}
	
	public Boolean clearFavorites(Context context, Handler handler)
	{
		Boolean result = false;
		
		QueueService cc = new QueueService(handler, context);	
		
		CydarelApplication app = CydarelApplication.getInstance();
		result = cc.clearFavorites(app.getUserId_2(), SubscriptionType.Category);
		
		// Local state changes only after the QueueService call succeeds: the cached children are
		// nulled and clearFlag is applied with 3 to mFavoriteCategoriesOnDemand. On failure both
		// stay as they were.
		if (result)
		{
			nullChildren();
			
			clearFlag(mFavoriteCategoriesOnDemand, 3);
		}			
	
		return result;
	}	

	@Override
	public Boolean isLoginRequired() 
	{
		return true;
	}	
	
	public ArrayList<CategoryItem> getFavoritesTypesSubCategory(Context context)
	{		
		if (Children == null)
		{
			Children = new ArrayList<CategoryItem>();		
						
			ServiceSettings.getInstance(context);
				
			// Each child's Id comes from a Constants value and its ParentId from parsing this
			// node's Id. Id must therefore be a decimal integer string, or Integer.parseInt throws
			// NumberFormatException.
			itemVideo = new FavoritesCategoriesByTypeCategoryItemBase(Integer.toString(Constants.FAVORITES_CATEGORY_VIDEO_ID), 1, SubscriptionType.CATEGORYVIDEO);
		    itemVideo.Name = context.getString(R.string.category_video);
		    itemVideo.ParentId = Integer.parseInt(Id);
			Resources res = CydarelApplication.getInstance().getApplicationContext().getResources();
		    itemVideo.mImageIcon = BitmapFactory.decodeResource(res, R.drawable.cat_video);
				    
		    Children.add(itemVideo);
                                                                             
		    itemAudio = new FavoritesCategoriesByTypeCategoryItemBase(Integer.toString(Constants.FAVORITES_CATEGORY_AUDIO_ID), 2, SubscriptionType.CategoryAudio);
		    itemAudio.Name = context.getString(R.string.category_audio);
		    itemAudio.ParentId = Integer.parseInt(Id);
			Resources res2 = CydarelApplication.getInstance().getApplicationContext().getResources();
		    itemAudio.mImageIcon = BitmapFactory.decodeResource(res2, R.drawable.cat_audio);  	
		    
		    Children.add(itemAudio);
		    
		    itemRadio = new FavoritesCategoriesByTypeCategoryItemBase(Integer.toString(Constants.FAVORITES_CATEGORY_RADIO_ID), 4, SubscriptionType.CategoryRadio);
		    itemRadio.Name = context.getString(R.string.category_radio);
		    itemRadio.ParentId = Integer.parseInt(Id);
			Resources res3 = CydarelApplication.getInstance().getApplicationContext().getResources();
		    itemRadio.mImageIcon = BitmapFactory.decodeResource(res3, R.drawable.cat_radio);  		    
		    
		    Children.add(itemRadio);	      
		    
		    // The live node is built with CategoryLiveOndemand and is also stored as itemLiveTV,
		    // which the add and remove methods select for type CategoryLiveTV.
		    itemLive = new FavoritesCategoriesByTypeCategoryItemBase(Integer.toString(Constants.FAVORITES_LIVE_ONDEMAND_PROGRAM_ID), 7, SubscriptionType.CategoryLiveOndemand);
		    itemLive.Name = context.getString(R.string.category_internettv);
		    itemLive.ParentId = Integer.parseInt(Id);
		    itemLiveTV = itemLive;
			Resources res4 = CydarelApplication.getInstance().getApplicationContext().getResources();
			itemLive.mImageIcon = BitmapFactory.decodeResource(res4, R.drawable.cat_tv); 		    
		    
		    Children.add(itemLive);	    	    
		}
		
		// Freshly built or already present, every child gets this node as Parent and is registered
		// in Catalog with flag 0x01; ChildrenCount is reset to the list size.
		if (Children != null)
		{
			ChildrenCount = Children.size();
			
			Iterator<CatalogItem> itr = Children.iterator();
			
			while (itr.hasNext())
			{
				CatalogItem item = itr.next();
				
				item.Parent = this;
				Catalog.getInstance().addItem(item, 0x01);				
			}						
		}
		else
		{
			ChildrenCount = 0;
		}						
		
		return Children;		
	}
	
	/**
	 * Wraps the category in a one-element list and removes it from the node that matches type. Any
	 * other type changes nothing, and the method returns true in every case.
	 */
	public Boolean removeFromFavoritesByType(CatalogItem category, int type)
	{		
		ArrayList temp = new ArrayList();
		temp.add(category);	
		
		if (type == SubscriptionType.CATEGORYVIDEO)
		{
			itemVideo.removeChildren(temp);
		}
		else if (type == SubscriptionType.CategoryAudio)
		{
			itemAudio.removeChildren(temp);
		}
		else if (type == SubscriptionType.CategoryRadio)
		{
			itemRadio.removeChildren(temp);
		}	
		else if (type == SubscriptionType.CategoryLiveTV)
		{
			itemLiveTV.removeChildren(temp);
		}				
		
		return true;
	}		
	
	public Boolean addToFavoritesByType(CatalogItem category, int type)
	{		
		// The category is added to mFavoriteCategoriesOnDemand whatever the type, before the
		// per-type dispatch. A node's ChildrenCount grows only when setChildren returns true, for
		// example from 3 to 4.
		mFavoriteCategoriesOnDemand.add(category);	
		
		ArrayList temp = new ArrayList();
		temp.add(category);	
		
		if (type == SubscriptionType.CATEGORYVIDEO)
		{
			if (itemVideo.setChildren(temp))
				itemVideo.ChildrenCount++;
		}
		else if (type == SubscriptionType.CategoryAudio)
		{
			if (itemAudio.setChildren(temp))
				itemAudio.ChildrenCount++;
		}
		else if (type == SubscriptionType.CategoryRadio)
		{
			if (itemRadio.setChildren(temp))
				itemRadio.ChildrenCount++;
		}	
		else if (type == SubscriptionType.CategoryLiveTV)
		{
			if (itemLiveTV.setChildren(temp))
				itemLiveTV.ChildrenCount++;
		}				
		
		return true;
	}			
}

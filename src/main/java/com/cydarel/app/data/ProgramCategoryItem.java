/*
 * Loads a category's programs from the service. When that list is non-empty and no media language
 * is set, it places a channels entry at index 0 and a favorites-in-category entry at index 1 ahead
 * of the programs, both marked as not counting as children. Favorites calls map the category's
 * MediaType to a subscription type.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.os.Handler;

import com.cydarel.app.R;
import com.cydarel.lib.common.Constants;

import java.util.ArrayList;

public class ProgramCategoryItem extends CategoryItem {
	

	public ProgramCategoryItem() {
	}

	@Override
	public ArrayList getChildren(Context context, Handler mHandler, int page, int size) {
		//Load the programs of this category
		Children = getCategoryPrograms(Integer.parseInt(Id), 3, context, mHandler, page, size);

		if( Children != null && Children.size() > 0 && MediaLanguage.length() == 0) {            
			int targetPosition = 0;

			//Channels
			CatalogItem item = (CatalogItem) Children.get(targetPosition);
			// The class checks keep a list that already starts with these entries from getting
			// them a second time.
			if( item.getClass() != CategoryChannelsItem.class) {
				//Add Channels menu item
				CategoryItem channels = new CategoryChannelsItem();
				channels.Parent = this;
				channels.ParentId = Integer.parseInt( Id);
				// The string resource is a format pattern that is filled with this category's
				// Name.
				channels.Name = String.format( context.getString(R.string.channels_category), Name);
				channels.MediaType = MediaType;
				channels.Id = Integer.toString(CategoryChannelsItem.CHANNELS_CATEGORY_ID);							
				channels.CountAsChild = false;
				Children.add( targetPosition, channels);
			}

			
			//Favorites
			targetPosition = 1;
			// If the channels entry was just inserted, index 1 holds what was the first program.
			item = (CatalogItem) Children.get(targetPosition);
			if( item.getClass() != FavoritesInCategoryItem.class) 
			{
				CategoryItem favorites = new FavoritesInCategoryItem();
				favorites.Name = String.format( context.getString(R.string.favorites_category), Name);
				favorites.Id = Integer.toString(Constants.FAVORITES_CATEGORY_ID);
				favorites.Parent = this;
				favorites.ParentId = Integer.parseInt( Id);
				favorites.MediaType = MediaType;
				favorites.CountAsChild = false;
				Children.add( targetPosition, favorites);
			}

		}

		return Children;
	}
	
	@Override
	public Boolean isFavoribleContent() { return true;}
	
	@Override
	public void removeFromFavorites(Context ctx) {
		int subscriptionType = getSubscriptionTypeBaseOnType();
		removeFromFavoritesByType( ctx, subscriptionType);
	}
	
	@Override
	public void addToFavorites(Context ctx) {
		int subscriptionType = getSubscriptionTypeBaseOnType();
		addToFavoritesByType( ctx, subscriptionType);
	}
	
	/**
	 * Maps MediaType to a subscription type: 1 is video, 2 audio, 4 radio, 5 live TV and 7 live on
	 * demand. Any other value, such as 0 or 3, falls back to the plain Category type.
	 */
	private int getSubscriptionTypeBaseOnType()
	{
		int subscriptionType = SubscriptionType.Category;
		if( MediaType == 1) {
			subscriptionType = SubscriptionType.CATEGORYVIDEO;
		}
		else if( MediaType == 2) {
			subscriptionType = SubscriptionType.CategoryAudio;
		}		
		else if( MediaType == 4) {
			subscriptionType = SubscriptionType.CategoryRadio;
		}		
		else if( MediaType == 5) {
			subscriptionType = SubscriptionType.CategoryLiveTV;
		}
		else if( MediaType == 7) {
			subscriptionType = SubscriptionType.CategoryLiveOndemand;
		}		
		return subscriptionType;
	}
}

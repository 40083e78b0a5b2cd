/*
 * Builds a program-favorites node as a shared instance whose Id comes from
 * ServiceSettings.QueueProgramId. Its children are six shared singleton nodes (video, video queue,
 * audio, audio queue, radio and live TV), which getFavoritesProgramsSubCategory names, links to
 * this node and registers in Catalog. getChildren calls the builder only while ChildrenCount is
 * zero, and the list is created only while Children is null.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.os.Handler;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.lib.data.ServiceSettings;

import java.util.ArrayList;
import java.util.Iterator;

public class FavoritesProgramsCategoryCategoryItem extends CategoryItem
{	
	private static FavoritesProgramsCategoryCategoryItem singleton = null; 
	
	public static FavoritesProgramsCategoryCategoryItem getInstance()
	{
		if (singleton == null)
		{
			singleton = new FavoritesProgramsCategoryCategoryItem();
			
			ServiceSettings serviceSettings = ServiceSettings.getInstance(CydarelApplication.getInstance().getApplicationContext());
			singleton.Id = serviceSettings.QueueProgramId;
		}
		
		return singleton;
	}
		
	public FavoritesProgramsCategoryCategoryItem()
	{
		super();
		
		singleton = this;
	}

	@Override
	public ArrayList getChildren(Context context, Handler handler, int page, int pageSize) 
	{
		if (ChildrenCount == 0)
		{
			Children = getFavoritesProgramsSubCategory(context);
		}
		
		return Children;		
	}
	
	public ArrayList<CategoryItem> getFavoritesProgramsSubCategory(Context context)
	{		
		if (Children == null)
		{
			Children = new ArrayList<CategoryItem>();		
						
			ServiceSettings.getInstance(context);
				
			// Unlike FavoritesCategoryItem, no icons are set here, so these shared nodes keep
			// whatever icon they already had. Name and ParentId are overwritten on the shared
			// instances.
			CategoryItem item = FavoriteVideoProgramsCategoryItem.getInstance();
			item.Name = context.getString(R.string.category_favorites_video);
			// ParentId is parsed from this node's Id, so getInstance must already have set Id to a
			// decimal integer string.
			item.ParentId = Integer.parseInt(Id);
		    
		    Children.add(item);
            
					                                                 
			item = FavoriteVideoQueuedProgramsCategoryItem.getInstance();
			item.Name = context.getString(R.string.category_favorites_video_queue);
			item.ParentId = Integer.parseInt(Id);
		    
		    Children.add(item);	    
		    
		    item = FavoriteAudioProgramsCategoryItem.getInstance();
			item.Name = context.getString(R.string.category_favorites_audio);
			item.ParentId = Integer.parseInt(Id);
		    
		    Children.add(item);
		    
		    item = FavoriteAudioQueuedProgramsCategoryItem.getInstance();
			item.Name = context.getString(R.string.category_favorites_audio_queue);
			item.ParentId = Integer.parseInt(Id);
		    
		    Children.add(item);		    
	        
		    item = FavoriteRadioProgramsCategoryItem.getInstance();
			item.Name = context.getString(R.string.category_favorites_radio);
			item.ParentId = Integer.parseInt(Id);
		    
		    Children.add(item);	     
		    
		    item = FavoriteLiveTVProgramsCategoryItem.getInstance();
			item.Name = context.getString(R.string.category_favorites_internettv);
			item.ParentId = Integer.parseInt(Id);
		    
		    Children.add(item);		    			      
		}
		
		// Every child gets this node as Parent and is registered in Catalog with flag 0x01, so
		// whichever favorites parent built the shared nodes last becomes their Parent.
		// ChildrenCount becomes 6.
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

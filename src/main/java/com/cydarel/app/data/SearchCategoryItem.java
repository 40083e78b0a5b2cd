/*
 * Builds the fixed set of search sub-categories shown under a search entry and hands them out as
 * this category's children. getChildren rebuilds only while ChildrenCount is zero and delegates to
 * getSearchSubCategory, which creates one SearchItem per searchable kind, each with its own
 * constant id and this item's id as parent. After building, every child is linked back to this
 * item and added to the shared Catalog, and ChildrenCount is set to the list size so later calls
 * return the cached list.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.data.ServiceSettings;
import com.cydarel.lib.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class SearchCategoryItem extends CategoryItem
{
    public String mSearchTerm = "";

    /**
	 * Get children of this item.
	 * the list of child items.
	 */
    @Override
    public ArrayList getChildren(Context context, Handler handler, int pIndex, int pPageSize)
    {
        //if children are not loaded
        if (ChildrenCount == 0)
        {
            //get from search sub category
            Children = getSearchSubCategory(context);
        }

        //return collection of children
        return Children;
    }

    /**
     * Get search sub category
     *
     * @param context activity
     *
     * @return search subcategories 
     */
    public ArrayList<CategoryItem> getSearchSubCategory(Context context)
    {
        //only create sub categories item if it is null
        if (Children == null)
        {
            //Search subcategories
            Children = new ArrayList<CategoryItem>();

            ServiceSettings.getInstance(CydarelApplication.getInstance().getApplicationContext());

            CategoryItem gcRadio;
            CategoryItem gcChannel;
            CategoryItem gcVideoProgram;
            CategoryItem gcAudioProgram;
            CategoryItem liveOndemand; 
            
            // Children are added in display order: channels, then live/on-demand, radio, video
            // programs and audio programs.
            gcChannel = new SearchItem();
            gcChannel.Name = context.getString(R.string.category_channels);
            // Integer.parseInt throws NumberFormatException unless this category's Id already
            // holds an integer string, so Id must be set before the first getChildren call.
            gcChannel.ParentId = Integer.parseInt(Id);
            gcChannel.Id = Integer.toString(Constants.SEARCH_CATEGORY_CHANNELS_ID);
            gcChannel.mImageIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat_channels);

            Children.add(gcChannel);
            
            // When DeviceUtil.isNook() returns true the live/on-demand entry is left out, so the
            // list has four children instead of five.
            if(DeviceUtil.isNook() == false)
            {           
	            liveOndemand = new SearchItem();
	            liveOndemand.Name = context.getString(R.string.search_type_tvlive_ondemand);
	            liveOndemand.ParentId = Integer.parseInt(Id);
	            liveOndemand.Id = Integer.toString(Constants.SEARCH_CATEGORY_LIVE_ON_DEMAND);
	            liveOndemand.mImageIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat_tv);
	
	            Children.add(liveOndemand);
            }

            // The SearchItem children carry no search term yet; each one picks its service from
            // the Id set here when it is searched.
            gcRadio = new SearchItem();
            gcRadio.Name = context.getString(R.string.category_radio);
            gcRadio.ParentId = Integer.parseInt(Id);
            gcRadio.Id = Integer.toString(Constants.SEARCH_CATEGORY_RADIO_ID);
            gcRadio.mImageIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat_radio);

            Children.add(gcRadio);

            gcVideoProgram = new SearchItem();
            gcVideoProgram.Name = context.getString(R.string.category_favorites_video);
            gcVideoProgram.ParentId = Integer.parseInt(Id);
            gcVideoProgram.Id = Integer.toString(Constants.SEARCH_CATEGORY_VIDEO_PROGRAM_ID);
            gcVideoProgram.mImageIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat_video);
            Children.add(gcVideoProgram);

            gcAudioProgram = new SearchItem();
            gcAudioProgram.Name = context.getString(R.string.category_favorites_audio);
            gcAudioProgram.ParentId = Integer.parseInt(Id);
            gcAudioProgram.Id = Integer.toString(Constants.SEARCH_CATEGORY_AUDIO_PROGRAM_ID);
            gcAudioProgram.mImageIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat_audio);
            Children.add(gcAudioProgram);
        }

        //link children to this parent and register them in the catalog
        if (Children != null)
        {
            //how many children does this category have
            ChildrenCount = Children.size();

            // This loop runs on every call, including when Children already existed, so each child
            // is re-parented and re-added to the Catalog each time getSearchSubCategory runs.
            Iterator<CatalogItem> itr = Children.iterator();
            while(itr.hasNext())
            {
                CatalogItem item = itr.next();
                // Setting Parent lets a child navigate back up to this category; the Catalog
                // registration makes the child findable beyond this list.
                item.Parent = this;

                //add category inside catalog
                Catalog.getInstance().addItem(item, 1);
            }
        }
        else
        {
            //how many children does this category have
            ChildrenCount = 0;
        }
        // Returns the same list also stored in Children, so callers and this item share one list
        // object.
        return Children;
    }
}

/*
 * Builds the fixed sub-menu of the personal category: live TV, queue, favorites, library, à la
 * carte, downloads and history entries. Each entry gets this item as parent, a name from a string
 * resource and a decoded icon. getInstance returns the last constructed instance, because the
 * constructor also stores itself. getChildren builds the list only while ChildrenCount is zero,
 * and the helper creates entries only while Children is null. Each pass through the helper
 * recounts the list and registers every non-null child in Catalog. On a Nook device the library
 * and à la carte entries are left out, which gives five children instead of seven.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.data.ServiceSettings;
import com.cydarel.lib.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class MyCydarelCategoryItem extends CategoryItem {
	
	/**
	 * Holds the most recent instance; both getInstance and the constructor write it, so creating a
	 * second object replaces the one getInstance hands out.
	 */
	private static MyCydarelCategoryItem	singleton	= null;

	public static MyCydarelCategoryItem getInstance() {
		if(singleton == null) {						
			singleton = new MyCydarelCategoryItem();			
		}
		return singleton;
	}

	public MyCydarelCategoryItem() {
		//Initialize constants
		Id = Integer.toString(Constants.MY_CYDAREL_CATEGORY_ID);
		Context ctx = CydarelApplication.getInstance();		
		Name = ctx.getString(R.string.category_my_cydarel);
		
		mImageIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.cat_my_cydarel);

		singleton = this;
	}
	
	@Override
	public ArrayList getChildren(Context context, Handler mHandler, int page, int size) {
		// After one build ChildrenCount is non-zero, so later calls return the cached list without
		// decoding icons or touching the catalog again.
		if (ChildrenCount == 0) {
			Children = getMyCydarelSubCategory(context);
		} 

		return Children;
	}

    private ArrayList<CategoryItem> getMyCydarelSubCategory( Context context) {
        if( Children == null) {
            //Initialize return list
            Children = new ArrayList<CategoryItem>();

            ServiceSettings ss = ServiceSettings.getInstance(CydarelApplication.getInstance().getApplicationContext());

            //Live TV
            CategoryItem item = new MyLiveTVCategoryItem();
            item.Id = Integer.toString(Constants.MY_LIVETV_CATEGORY_ID);
            item.Name = context.getString(R.string.my_tv_live);
            // Id was set from an int constant in the constructor, so parsing it back gives that
            // same constant.
            item.ParentId = Integer.parseInt( Id);
            item.MediaType = 0;
            item.mImageIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat_tv);
            Children.add(item);

            //Queue
            CategoryItem queueItem = new QueueCategoryItem();
            // Unlike the other entries, the queue Id comes from service settings rather than a
            // constant. Constructing QueueCategoryItem here also makes it the instance that
            // QueueCategoryItem.getInstance returns.
            queueItem.Id = ss.DefaultQueueCategoryId;
            queueItem.Name = context.getString(R.string.category_queue);
            queueItem.ParentId = Integer.parseInt( Id);
            queueItem.MediaType = 0;
            queueItem.mImageIcon =  BitmapFactory.decodeResource(context.getResources(), R.drawable.cat_queue);
            Children.add(queueItem);

            //Favorites
            CategoryItem itemFav = FavoritesCategoryItem.getInstance();
            itemFav.ParentId = Integer.parseInt( Id);
            itemFav.Name = context.getString(R.string.category_favorites);
            itemFav.MediaType = 0;
            itemFav.mImageIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat_my_favorites);
            Children.add(itemFav);

            //Library
            if (!DeviceUtil.isNook()) {
                CategoryItem itemLib = LibraryCategoryItem.getInstance();
                itemLib.ParentId = Integer.parseInt(Id);
                itemLib.Name = context.getString(R.string.category_library);
                itemLib.MediaType = 0;
                itemLib.Id = Integer.toString(Constants.LIBRARY_CATEGORY_ID);
                itemLib.mImageIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat_library);
                Children.add(itemLib);
            }

            //A la carte
            if (!DeviceUtil.isNook()) {
                CategoryItem itemACS = AlacarteCategoryItem.getInstance();
                itemACS.ParentId = Integer.parseInt(Id);
                itemACS.Name = context.getString(R.string.category_alacarte);
                itemACS.Description  = context.getString(R.string.category_alacarte_about);
                itemACS.MediaType = 0;
                itemACS.Id = Integer.toString(Constants.ALACARTE_CATEGORY_ID);
                itemACS.mImageIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat_account_media);
                Children.add(itemACS);
            }

            //Download Queue
            DownloadCategoryItem itemDQ = new DownloadCategoryItem();
            itemDQ.ParentId = Integer.parseInt(Id);
            itemDQ.Name = context.getString(R.string.download_category);
            itemDQ.MediaType = 0;
            itemDQ.Id = Integer.toString(Constants.DOWNLOAD_CATEGORY_ID);
            itemDQ.mImageIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat_downloads);
            Children.add(itemDQ);

            //History
            HistoryCategoryItem itemH = new HistoryCategoryItem();
            itemH.ParentId = Integer.parseInt(Id);
            itemH.Name = context.getString(R.string.history_category);
            itemH.MediaType = 0;
            itemH.Id = Integer.toString(Constants.HISTORY_CATEGORY_ID);
            itemH.mImageIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.cat_history);
            Children.add(itemH);
        }

        //Update children count and store them in the catalog
        if( Children != null) {
            // The count is taken from the list itself, so it covers whichever conditional entries
            // were added; on a Nook, for example, it is 5.
            ChildrenCount = Children.size();
            Iterator<BaseItem> itr = Children.iterator();

            while (itr.hasNext()) {
                BaseItem item = itr.next();

                if (item != null) {
                    // Each child is linked back to this object and handed to Catalog.addItem. This
                    // runs on every helper call, including calls that reuse a list that was
                    // already built.
                    item.Parent = this;
                    Catalog.getInstance().addItem(item, 1);
                }
            }
        } else {
            ChildrenCount = 0;
        }

        return Children;
    }
}

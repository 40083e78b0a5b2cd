package com.cydarel.app.data;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.service.ContentService;
import com.cydarel.app.util.AccountUtil;
import com.cydarel.lib.common.Constants;

import java.util.ArrayList;

/**
 * Library category for past rentals. It mirrors the current rentals category but uses its own Id,
 * icon and service call.
 */
public class RentedHistoryContentCategoryItem extends CategoryItem
{
    //constructed as singeton
    private static RentedHistoryContentCategoryItem singleton = null;

    /**
     * Create the rental history library category and register it as the singleton.
     */
    public RentedHistoryContentCategoryItem()
    {
        //singleton
        singleton = this;
        // Name and icon come through the application instance, which must already exist when this
        // runs.
        Name = CydarelApplication.getInstance().getApplicationContext().getString(R.string.category_library_history);
        ParentId = Constants.LIBRARY_CATEGORY_ID;
        MediaType = 0;
        Id = Integer.toString(Constants.LIBRARY_PAST_CATEGORY_ID);
        mImageIcon = BitmapFactory.decodeResource(CydarelApplication.getInstance().getApplicationContext().getResources(), R.drawable.cat_rentals_past);
    }

    /**
     * Get an instance of <tt>RentedHistoryContentCategoryItem</tt>.
     *
     * @return an instance of <tt>RentedHistoryContentCategoryItem</tt>
     */
    public static RentedHistoryContentCategoryItem getInstance()
    {
        //make singleton if it is null
        if(singleton == null)
        {
        	// The constructor assigns singleton too, so any direct new also becomes the shared
        	// instance.
        	singleton = new RentedHistoryContentCategoryItem();
        }

        //return instance of this singeton
        return singleton;
    }

    /**
	 * Get children of this item.
	 * the list of child items.
	 */
    @Override
    public ArrayList getChildren(Context context, Handler handler, int pIndex, int pPageSize)
    {
        //if first page of items clear old items from category
        if(pIndex == 1)
        {
            // Page 1 means a new listing, so previously loaded pages are cleared before deciding
            // whether to fetch.
            nullChildren();
        }

        // Later pages are fetched only when this check says the requested range is not loaded yet.
        Boolean bNeedsToLoad = needToLoadIgnoreChildren(pIndex, pPageSize);

        //if children are not loaded
        if(bNeedsToLoad)
        {
            //fetch data from service
            ContentService service = new ContentService(handler, context);

            CydarelApplication mainApp = CydarelApplication.getInstance();
            String userId = mainApp.getUserId_2();

            //fill list
            ArrayList<ContentItem> items = service.getRentedHistoryContent(userId, pIndex, pPageSize);

            // ChildrenCount is taken from service.Length after this, so both must come from the
            // same service call.
            setChildren(items);

            //how many children does this category have
            ChildrenCount = service.Length;
        }

        //return collection of children
        return Children;
    }

    @Override
    public Boolean isLoginRequired()
    {
        return true;
    }

    @Override
    public Boolean showLoginRequired(Context contexn)
    {
    	Boolean showLoin = false;
    	int fpDeviceMode = 0;
    	
    	// Mode is fixed at 0. The result decides whether a login prompt is shown.
    	showLoin = AccountUtil.IsDeviceActive(contexn, false, true, false, true, fpDeviceMode);    
    	
        return showLoin;  
    }
    
    @Override
    public Boolean isShareableContent()
    {
    	return true;
    }
}

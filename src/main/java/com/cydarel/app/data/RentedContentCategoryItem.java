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
 * Library category for the user's current rentals. One instance is shared through getInstance, and
 * every page is fetched from ContentService.
 */
public class RentedContentCategoryItem extends CategoryItem
{
    //constructed as singeton
    private static RentedContentCategoryItem singleton = null;

    /**
     * Create the rentals library category and register it as the singleton.
     */
    public RentedContentCategoryItem()
    {
        //singleton
        singleton = this;
        // Name and icon are read through the application instance, so it must exist before this
        // category is built.
        Name = CydarelApplication.getInstance().getApplicationContext().getString(R.string.category_library_rentals);
        ParentId = Constants.LIBRARY_CATEGORY_ID;
        MediaType = 0;
        Id = Integer.toString(Constants.LIBRARY_RENT_CATEGORY_ID);
        mImageIcon = BitmapFactory.decodeResource(CydarelApplication.getInstance().getApplicationContext().getResources(), R.drawable.cat_rentals);
    }

    /**
     * Get an instance of <tt>RentedContentCategoryItem</tt>.
     *
     * @return an instance of <tt>RentedContentCategoryItem</tt>
     */
    public static RentedContentCategoryItem getInstance()
    {
        //make singleton if it is null
        if(singleton == null)
        {
        	// The constructor assigns singleton itself, so calling new directly elsewhere also
        	// replaces the shared instance.
        	singleton = new RentedContentCategoryItem();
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
            // Page 1 starts a fresh listing, so older pages are dropped before the load check.
            nullChildren();
        }

        Boolean bNeedsToLoad = needToLoadIgnoreChildren(pIndex, pPageSize);

        //if children are not loaded
        if(bNeedsToLoad)
        {
            //fetch data from service
            ContentService service = new ContentService(handler, context);

            //get user id
            CydarelApplication mainApp = CydarelApplication.getInstance();
            String userId = mainApp.getUserId_2();
            //fill list
            ArrayList<ContentItem> items = service.getRentedContent(userId, pIndex, pPageSize);

            // service.Length is read right after this call, so it describes the same request that
            // produced these items.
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
    	
    	// Mode is always 0 here. The returned flag decides whether the login prompt is shown.
    	showLoin = AccountUtil.IsDeviceActive(contexn, false, true, false, true, fpDeviceMode);    
    	
        return showLoin;     
    }
    
    @Override
    public Boolean isShareableContent()
    {
    	return true;
    }
}

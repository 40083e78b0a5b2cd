package com.cydarel.app.data;

import android.content.Context;
import android.os.Handler;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.service.QueueService;
import com.cydarel.app.service.SearchService;
import com.cydarel.lib.data.ServiceSettings;

import java.util.ArrayList;

/**
 * The user's saved searches. After every load or clear, the list is headed by a "new search"
 * entry.
 */
public class SearchPersonalCategoryItem extends CategoryItem
{
    private static SearchPersonalCategoryItem singleton = null;

    /**
     * Assigning singleton here means any new instance replaces the shared one.
     */
    public SearchPersonalCategoryItem()
    {
        //constructed as singeton
        singleton = this;
    }

    public static SearchPersonalCategoryItem getInstance()
    {
        //make singleton if it is null
        if (singleton == null)
        {
            singleton = new SearchPersonalCategoryItem();
        }

        //return instance of this singeton
        return singleton;
    }

    @Override
    public ArrayList getChildren(Context context, Handler handler, int pIndex, int pPageSize)
    {
        //if children are not loaded
        Boolean bNeedsToLoad = needToLoadIgnoreChildren(pIndex, pPageSize);

        // The "new search" entry is ensured after this block even when nothing was loaded, so it
        // survives cached returns.
        if (bNeedsToLoad)
        {
            SearchService service = new SearchService(handler, context);

            //get user id
            String userId = CydarelApplication.getInstance().getUserId_2();

            //fill list
            setChildren(service.getSearchItems(userId, pIndex, pPageSize));

            //how many children does this category have
            ChildrenCount = service.Length;
        }

        //add new search category in beginning
        addNewSearchCategory(context);

        //return collection of children
        return Children;
    }

    /**
     * Clear search items
     *
     * @param context
     * @param handler
     *
     * @return true when cleared
     */
    public Boolean clearSearch(Context context, Handler handler)
    {
        Boolean cleared = false;

        QueueService service = new QueueService(handler, context);
        // Saved searches are favorites of type SEARCH, so clearing goes through the favorites
        // queue.
        cleared = service.clearFavorites(CydarelApplication.getInstance().getUserId_2(), SubscriptionType.SEARCH);

        //clear if successfully cleared
        if (cleared)
        {
            // The local list is reset only after the service confirms. On failure the old children
            // stay.
            nullChildren();

            //add new search category in beginning
            addNewSearchCategory(context);
        }

        return cleared;
    }

    /**
     * Add new search category in beginning of list
     *
     * @param context
     */
    private void addNewSearchCategory(Context context)
    {
        //create when children null
        if(Children == null)
        {
            Children = new ArrayList<CatalogItem>();
        }

        Boolean addNew = false;

        CydarelApplication mainApp = CydarelApplication.getInstance();
        ServiceSettings settings = ServiceSettings.getInstance(mainApp.getApplicationContext());

        //check if first search category is "search"
        if(Children.size() > 0)
        {
            //be sure first item is new search category
            CatalogItem categoryItem = (CatalogItem) Children.get(0);
            // Only the first item is checked against DefaultSearchCategoryId, so a matching Id
            // elsewhere in the list still leads to another entry being inserted at the front.
            if(!categoryItem.Id.equals(settings.DefaultSearchCategoryId))
            {
                addNew = true;
            }
        }
        else
        {
            // An empty list always gets the entry.
            addNew = true;
        }

        //need to add
        if(addNew)
        {
            //create new search category with the default search category id
            SearchCategoryItem searchCategoryItem = new SearchCategoryItem();

            searchCategoryItem.Id = settings.DefaultSearchCategoryId;
            // This category's Id must be numeric, or parseInt throws.
            searchCategoryItem.ParentId = Integer.parseInt(Id);
            searchCategoryItem.MediaType = 0;
            // The count is raised by one for this entry. For example, 3 saved searches give a
            // ChildrenCount of 4.
            searchCategoryItem.Name = context.getString(R.string.category_search_new);
            searchCategoryItem.Parent = this;

            //add as first category
            Children.add(0, searchCategoryItem);

            //update count number
            ChildrenCount = ChildrenCount + 1;
        }
    }
}

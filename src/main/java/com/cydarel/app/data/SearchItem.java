/*
 * A search category that holds a search term and, when asked for children, runs that search
 * against the service matching its kind of content. Its numeric Id picks both the service and a
 * type number: ContentService for video and audio content, ProgramService for video, audio, radio,
 * internet TV and live/on-demand programs, and ChannelService for channels. A page is fetched only
 * when needToLoadIgnoreChildren reports it missing; results go through setChildren and the
 * service's Length becomes ChildrenCount. Changing the term drops cached results, and the item is
 * saved or removed as a favorite under SubscriptionType.SEARCH.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.os.Handler;

import com.cydarel.app.CydarelApplication;
import com.cydarel.app.service.ChannelService;
import com.cydarel.app.service.ContentService;
import com.cydarel.app.service.ProgramService;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.common.LibApplication;

import java.util.ArrayList;

public class SearchItem extends CategoryItem
{
    //search term for this search
    private String mSearchTerm = "";

    /**
     * Leaves the term empty; SearchCategoryItem uses this and then sets Name, Id, ParentId and
     * icon directly.
     */
    public SearchItem(){}

    /**
     * Create a search item for the given term.
     *
     * @param pName the search term, also used as name
     */
    public SearchItem(String pName)
    {
        // The term doubles as the displayed name, so a saved search shows the words that were
        // searched.
        Name = pName;
        mSearchTerm = pName;
    }

    /**
     * How search for this item.
     *
     * @param pSearch search term
     */
    public void setSearchTerm(String pSearch)
    {
        //if search term is changed, should we reset results
        if(!(mSearchTerm.length() == 0) && !mSearchTerm.equals(pSearch))
        {
            // Cached results are dropped only when an existing non-empty term changes: with term
            // "jazz", setting "rock" clears Children, while setting "jazz" again keeps them. When
            // the current term is empty nothing is cleared.
            Children = null;
        }

        //set search term
        mSearchTerm = pSearch;
    }

    /**
     * What is search term for this item.
     *
     * @return search term for this item.
     */
    public String getSearchTerm()
    {
        return mSearchTerm;
    }

    @Override
    public void removeFromFavorites(Context context)
    {
        // Favorites for searches are stored under SubscriptionType.SEARCH, the same code
        // SearchPersonalCategoryItem clears.
        removeFromFavoritesByType(context, SubscriptionType.SEARCH);
    }

    @Override
    public void addToFavorites(Context context)
    {
        addToFavoritesByType(context, SubscriptionType.SEARCH);
    }

    @Override
    public ArrayList getChildren(Context context, Handler handler, int pIndex, int pPageSize)
    {
        // Unlike the rental categories, this does not clear children when pIndex is 1, so earlier
        // pages stay until the term changes.
        Boolean bNeedsToLoad = needToLoadIgnoreChildren(pIndex, pPageSize);

        CydarelApplication mainApp = CydarelApplication.getInstance();
        //if children are not loaded
        if (bNeedsToLoad)
        {
            String userId = mainApp.getUserId_2();

            // Whether the search should also match descriptions is read once and passed to every
            // service call below.
            Boolean searchDescription = CydarelApplication.getInstance().searchDescription();

            //track search type
            String actionString = "Search";
            // A Search event with this item's Name and term is logged before querying, so every
            // page actually loaded logs one event.
            mainApp.trackEvent(actionString, Name, mSearchTerm, 0);

            //search by the type of this category
            if(Integer.parseInt(Id) == Constants.SEARCH_CATEGORY_VIDEO_ID)
            {
                // Id is parsed again for each branch test; if it matches none of the branches,
                // nothing is loaded and the current Children are returned.
                ContentService service = new ContentService(handler, context);
                setChildren(service.searchContent(userId, 1, CydarelApplication.getInstance().getLanguage(), mSearchTerm, searchDescription, pIndex, pPageSize));
                // A Length of -1 from the service becomes 0, so ChildrenCount is never negative;
                // every branch below repeats this rule.
                if(service.Length == -1)
                {
                    ChildrenCount = 0;
                }
                else
                {
                    ChildrenCount = service.Length;
                }
            }
            else if(Integer.parseInt(Id) == Constants.SEARCH_CATEGORY_AUDIO_ID)
            {
                ContentService service = new ContentService(handler, context);
                // Same content search as the branch above, but with type 2 instead of 1.
                setChildren(service.searchContent(userId, 2, CydarelApplication.getInstance().getLanguage(), mSearchTerm, searchDescription, pIndex, pPageSize));
                if(service.Length == -1)
                {
                    ChildrenCount = 0;
                }
                else
                {
                    ChildrenCount = service.Length;
                }
            }
            else if(Integer.parseInt(Id) == Constants.SEARCH_CATEGORY_VIDEO_PROGRAM_ID)
            {
                // All program searches use ProgramService and differ only in the type number: 1
                // video, 2 audio, 4 radio, 5 internet TV, 7 live/on-demand.
                ProgramService service = new ProgramService(handler, context);

                setChildren(service.searchPrograms(userId, 1, CydarelApplication.getInstance().getLanguage(), mSearchTerm, searchDescription, pIndex, pPageSize));
                if(service.Length == -1)
                {
                    ChildrenCount = 0;
                }
                else
                {
                    ChildrenCount = service.Length;
                }
            }
            else if(Integer.parseInt(Id) == Constants.SEARCH_CATEGORY_AUDIO_PROGRAM_ID)
            {
                ProgramService service = new ProgramService(handler, context);

                setChildren(service.searchPrograms(userId, 2, CydarelApplication.getInstance().getLanguage(), mSearchTerm, searchDescription, pIndex, pPageSize));
                if(service.Length == -1)
                {
                    ChildrenCount = 0;
                }
                else
                {
                    ChildrenCount = service.Length;
                }
            }
            else if(Integer.parseInt(Id) == Constants.SEARCH_CATEGORY_RADIO_ID)
            {
                ProgramService service = new ProgramService(handler, context);

                setChildren(service.searchPrograms(userId, 4, CydarelApplication.getInstance().getLanguage(), mSearchTerm, searchDescription, pIndex, pPageSize));
                if(service.Length == -1)
                {
                    ChildrenCount = 0;
                }
                else
                {
                    ChildrenCount = service.Length;
                }
            }
            else if(Integer.parseInt(Id) == Constants.SEARCH_category_internettv_ID)
            {
                ProgramService service = new ProgramService(handler, context);

                setChildren(service.searchPrograms(userId, 5, CydarelApplication.getInstance().getLanguage(), mSearchTerm, searchDescription, pIndex, pPageSize));
                if(service.Length == -1)
                {
                    ChildrenCount = 0;
                }
                else
                {
                    ChildrenCount = service.Length;
                }
            }      
            else if(Integer.parseInt(Id) == Constants.SEARCH_CATEGORY_LIVE_ON_DEMAND)
            {
                ProgramService service = new ProgramService(handler, context);

                setChildren(service.searchPrograms(userId, 7, CydarelApplication.getInstance().getLanguage(), mSearchTerm, searchDescription, pIndex, pPageSize));
                if(service.Length == -1)
                {
                    ChildrenCount = 0;
                }
                else
                {
                    ChildrenCount = service.Length;
                }
            }
            else if(Integer.parseInt(Id) == Constants.SEARCH_CATEGORY_CHANNELS_ID)
            {
                // Channel search goes to ChannelService with type 0.
                ChannelService service = new ChannelService(handler, context);
                setChildren(service.searchChannels(userId, 0, CydarelApplication.getInstance().getLanguage(), mSearchTerm, searchDescription, pIndex, pPageSize));
                if(service.Length == -1)
                {
                    ChildrenCount = 0;
                }
                else
                {
                    ChildrenCount = service.Length;
                }
            }
        }

        //return collection of children
        return Children;
    }

    @Override
    public Boolean isLoginRequired()
    {
        LibApplication mainApplication = LibApplication.getInstance();
        // Login is required only when isBasicService() returns null; any non-null value, whatever
        // it is, lets searching proceed without login.
        if (mainApplication.isBasicService() == null)
        {
            return true;
        }

        return false;
    }
}

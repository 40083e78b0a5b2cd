/*
 * Defines the queued video programs category as one shared instance over the selection base. It
 * sets the numbers, the video media type and the id, but no icon.
 */
package com.cydarel.app.data;

import com.cydarel.lib.common.Constants;

/*
* Virtual category listing the user's queued video programs.
*/
public class FavoriteVideoQueuedProgramsCategoryItem extends FavoriteProgramsSelectionCategoryItemBase {

    private static FavoriteVideoQueuedProgramsCategoryItem singleton=null;
    public FavoriteVideoQueuedProgramsCategoryItem() {
        // Subscription type 14 is treated as queued, so clearFavorites calls clearAllFlag on
        // mFavoriteQueuedProgramsOnDemand.
        super(304,14);
        singleton=this;
        MediaType = 1;
        Id=Integer.toString(Constants.FAVORITES_VIDEO_PROGRAM_QUEUED_ID);
    }

    public static FavoriteVideoQueuedProgramsCategoryItem getInstance() {
        if (singleton==null)
        {
            singleton = new FavoriteVideoQueuedProgramsCategoryItem();
        }
        return singleton;

    }

}

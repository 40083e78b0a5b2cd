/*
 * Defines the favorite video programs category as one shared instance. It passes its numbers to
 * the selection base and sets the video media type and id, but no icon.
 */
package com.cydarel.app.data;

import com.cydarel.lib.common.Constants;

/*
* Virtual category listing the user's favorite video programs.
*/
public class FavoriteVideoProgramsCategoryItem extends FavoriteProgramsSelectionCategoryItemBase {

    private static FavoriteVideoProgramsCategoryItem singleton=null;
    public FavoriteVideoProgramsCategoryItem() {
        // Selection 302 and subscription type 12 go to the base, and 12 selects the clearFlag
        // path.
        super(302,12);
        singleton=this;
        MediaType = 1;
        Id=Integer.toString(Constants.FAVORITES_VIDEO_PROGRAM_ID);
    }

    public static FavoriteVideoProgramsCategoryItem getInstance() {
        if (singleton==null)
        {
            singleton = new FavoriteVideoProgramsCategoryItem();
        }
        return singleton;

    }

}

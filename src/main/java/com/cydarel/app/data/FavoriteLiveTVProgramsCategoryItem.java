/*
 * Defines the favorite live TV programs category as one shared instance. Loading and clearing are
 * inherited from the selection base, and this class supplies only its numbers, media type, id and
 * icon.
 */
package com.cydarel.app.data;

import android.graphics.BitmapFactory;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.lib.common.Constants;

/*
* Virtual category listing the user's favorite live TV programs.
*/
public class FavoriteLiveTVProgramsCategoryItem extends FavoriteProgramsSelectionCategoryItemBase {

    private static FavoriteLiveTVProgramsCategoryItem singleton=null;
    public FavoriteLiveTVProgramsCategoryItem() {
        // Selection 307 feeds getQueueProgramsBySelection. Subscription type 17 sends
        // clearFavorites down the clearFlag branch.
        super(307,17);
        singleton=this;
        MediaType = 5;
        Id=Integer.toString(Constants.FAVORITES_LIVETV_PROGRAM_ID);
        mImageIcon = BitmapFactory.decodeResource(CydarelApplication.getInstance().getApplicationContext().getResources(), R.drawable.cat_internet_tv);
    }

    public static FavoriteLiveTVProgramsCategoryItem getInstance() {
        if (singleton==null)
        {
            singleton = new FavoriteLiveTVProgramsCategoryItem();
        }
        return singleton;

    }

}

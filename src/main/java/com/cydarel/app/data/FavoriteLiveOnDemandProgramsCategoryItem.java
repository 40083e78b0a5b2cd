/*
 * Defines the favorite live on-demand programs category as one shared instance over the selection
 * base. It differs from its siblings only in its numbers, two media types, its id and the TV icon.
 */
package com.cydarel.app.data;

import android.graphics.BitmapFactory;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.lib.common.Constants;

/*
* Virtual category listing the user's favorite live on-demand programs.
*/
public class FavoriteLiveOnDemandProgramsCategoryItem extends FavoriteProgramsSelectionCategoryItemBase {

    private static FavoriteLiveOnDemandProgramsCategoryItem singleton=null;
    public FavoriteLiveOnDemandProgramsCategoryItem() {
        // Selection 308 feeds the base's query. Subscription type 18 is not queued, so a clear
        // uses clearFlag on mFavoriteProgramsOnDemand.
        super(308,18);
        singleton=this;
        MediaType = 7;
        // Unlike the other subclasses, this one also sets MediaType2.
        MediaType2 = 8;
        Id=Integer.toString(Constants.FAVORITES_LIVE_ONDEMAND_PROGRAM_ID);
        mImageIcon = BitmapFactory.decodeResource(CydarelApplication.getInstance().getApplicationContext().getResources(), R.drawable.cat_tv);
    }

    public static FavoriteLiveOnDemandProgramsCategoryItem getInstance() {
        if (singleton==null)
        {
            singleton = new FavoriteLiveOnDemandProgramsCategoryItem();
        }
        return singleton;

    }

}

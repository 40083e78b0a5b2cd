/*
 * Defines the favorite radio programs category as one shared instance over the selection base. It
 * supplies only the numbers used for fetching and clearing, the radio media type, its id and the
 * radio icon.
 */
package com.cydarel.app.data;

import android.graphics.BitmapFactory;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.lib.common.Constants;

/*
* Virtual category listing the user's favorite radio programs.
*/
public class FavoriteRadioProgramsCategoryItem extends FavoriteProgramsSelectionCategoryItemBase {

    private static FavoriteRadioProgramsCategoryItem singleton=null;
    public FavoriteRadioProgramsCategoryItem() {
        // Selection 306 selects the programs. Subscription type 16 is not queued, so clearing
        // calls clearFlag on mFavoriteProgramsOnDemand.
        super(306,16);
        singleton=this;
        MediaType = 4;
        Id=Integer.toString(Constants.FAVORITES_RADIO_PROGRAM_ID);
        mImageIcon = BitmapFactory.decodeResource(CydarelApplication.getInstance().getApplicationContext().getResources(), R.drawable.cat_radio);
    }

    public static FavoriteRadioProgramsCategoryItem getInstance() {
        if (singleton==null)
        {
            singleton = new FavoriteRadioProgramsCategoryItem();
        }
        return singleton;

    }

}

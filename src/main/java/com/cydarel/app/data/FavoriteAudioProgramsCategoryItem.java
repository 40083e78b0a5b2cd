/*
 * Defines the favorite audio programs category as one shared instance. Fetching and clearing come
 * from the selection base, driven by the numbers passed to it. This class sets the audio media
 * type, the fixed id and the audio icon.
 */
package com.cydarel.app.data;

import android.graphics.BitmapFactory;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.lib.common.Constants;

/*
* Virtual category listing the user's favorite audio programs.
*/
public class FavoriteAudioProgramsCategoryItem extends FavoriteProgramsSelectionCategoryItemBase {

    private static FavoriteAudioProgramsCategoryItem singleton=null;
    public FavoriteAudioProgramsCategoryItem() {
        // Selection 301 drives the base's program query, and subscription type 11 drives
        // clearFavorites. Since 11 is not 13 or 14, clearing takes the clearFlag path.
        super(301,11);
        singleton=this;

        MediaType = 2;
        Id=Integer.toString(Constants.FAVORITES_AUDIO_PROGRAM_ID);
        mImageIcon = BitmapFactory.decodeResource(CydarelApplication.getInstance().getApplicationContext().getResources(), R.drawable.cat_audio);
    }

    public static FavoriteAudioProgramsCategoryItem getInstance() {
        if (singleton==null)
        {
            singleton = new FavoriteAudioProgramsCategoryItem();
        }
        return singleton;

    }

}

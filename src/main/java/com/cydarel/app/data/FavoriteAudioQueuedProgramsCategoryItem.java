/*
 * Defines the queued audio programs category as one shared instance on top of the selection base.
 * It only sets the selection and subscription numbers, the audio media type, its fixed id and the
 * audio queue icon.
 */
package com.cydarel.app.data;

import android.graphics.BitmapFactory;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.lib.common.Constants;

/*
* Virtual category listing the user's queued audio programs.
*/
public class FavoriteAudioQueuedProgramsCategoryItem extends FavoriteProgramsSelectionCategoryItemBase {

    private static FavoriteAudioQueuedProgramsCategoryItem singleton=null;
    public FavoriteAudioQueuedProgramsCategoryItem() {
        // Subscription type 13 is one of the two queued types, so clearFavorites in the base calls
        // clearAllFlag on mFavoriteQueuedProgramsOnDemand.
        super(303,13);
        singleton=this;
        MediaType = 2;
        Id=Integer.toString(Constants.FAVORITES_AUDIO_PROGRAM_QUEUED_ID);
        mImageIcon = BitmapFactory.decodeResource(CydarelApplication.getInstance().getApplicationContext().getResources(), R.drawable.cat_audio_queue);
    }

    public static FavoriteAudioQueuedProgramsCategoryItem getInstance() {
        if (singleton==null)
        {
            singleton = new FavoriteAudioQueuedProgramsCategoryItem();
        }
        return singleton;

    }

}

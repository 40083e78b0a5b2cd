/*
 * Base for categories holding the user's favorite categories of one media type, with id, media
 * type and subscription type fixed by the constructor. getChildren fetches through
 * FavoriteCategoryService by user and MediaType. clearFavorites asks QueueService to clear by
 * mSubscriptionType and, on success, drops the children and calls clearFlag on the categories
 * on-demand flag.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.os.Handler;

import com.cydarel.app.CydarelApplication;
import com.cydarel.app.service.FavoriteCategoryService;
import com.cydarel.app.service.QueueService;

import java.util.ArrayList;

/*
* Base for virtual categories listing the user's favorite categories of one media type.
*/
public class FavoritesCategoriesByTypeCategoryItemBase extends CategoryItem {

    /**
     * Used only by clearFavorites; the fetch keys on MediaType instead.
     */
    private int mSubscriptionType=-1;

    public FavoritesCategoriesByTypeCategoryItemBase(String id, int mediaType, int subType) {
        Id=id;
        MediaType=mediaType;
        mSubscriptionType=subType;
    }


    @Override
    public ArrayList getChildren(Context context, Handler mHandler,int page,int pageSize) {
        Boolean lload = needToLoadIgnoreChildren(page, pageSize);
        if (lload) {
            FavoriteCategoryService service = new FavoriteCategoryService(mHandler,context);
            CydarelApplication application = CydarelApplication.getInstance();
            String userId= application.getUserId_2();
            // page and pageSize reach only the load check; the service call receives just the user
            // id and media type.
            setChildren(service.getQeueuCategoryChildrenByType(userId,MediaType));
            ChildrenCount= service.Length;
        }

        return Children;
    }

    public Boolean clearFavorites(Context context, Handler mHandler) {
        Boolean rc = false;
        QueueService service = new QueueService(mHandler,context);
        CydarelApplication application = CydarelApplication.getInstance();
        String userId= application.getUserId_2();
        // When this returns false, children and flags stay as they were and false is passed back.
        rc = service.clearFavorites(userId, mSubscriptionType);
        if (rc) {
            nullChildren();
            // Value 3 is passed to clearFlag, as in the program and channel favorites categories.
            clearFlag(mFavoriteCategoriesOnDemand, 3);

        }
        return rc;
    }

    @Override
    public Boolean isLoginRequired() {
        return true;
    }

}

/*
 * Shares loading and clearing logic among favorite program categories that differ only by two
 * numbers fixed at construction. getChildren asks ProgramService for one page by mSelection.
 * clearFavorites asks QueueService to clear by mSubscriptionType, then resets cached children and
 * calls clearFlag or clearAllFlag depending on the type.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.os.Handler;

import com.cydarel.app.CydarelApplication;
import com.cydarel.app.service.ProgramService;
import com.cydarel.app.service.QueueService;

import java.util.ArrayList;

/*
* Base for virtual favorite program categories selected by a selection type and subscription type.
*/
public class FavoriteProgramsSelectionCategoryItemBase extends CategoryItem {

    private static FavoriteProgramsSelectionCategoryItemBase singleton=null;
    /**
     * -1 is only the default before the constructor sets it; each subclass in this package passes
     * a 300-range value.
     */
    protected int mSelection=-1;
    /**
     * Chooses both what QueueService clears and which flag method runs afterwards.
     */
    protected int mSubscriptionType=-1;

    public FavoriteProgramsSelectionCategoryItemBase(int sel, int subType) {
        mSelection=sel;
        mSubscriptionType=subType;
    }




    @Override
    public ArrayList getChildren(Context context, Handler mHandler,int page,int pageSize) {
        Boolean lload = needToLoadIgnoreChildren(page, pageSize);
        if (lload) {
            ProgramService service = new ProgramService(mHandler,context);
            CydarelApplication application = CydarelApplication.getInstance();
            String userId= application.getUserId_2();
            // The result and the service Length are both stored, so ChildrenCount reflects the
            // service total rather than this page.
            setChildren(service.getQueueProgramsBySelection(userId,mSelection, application.getLanguage(), page, pageSize));
            ChildrenCount= service.Length;
        }
        return Children;
    }

    public Boolean clearFavorites(Context context, Handler mHandler) {
        Boolean rc = false;
        QueueService service = new QueueService(mHandler,context);
        CydarelApplication application = CydarelApplication.getInstance();
        String userId= application.getUserId_2();
        // Nothing local changes unless this returns true.
        rc = service.clearFavorites(userId, mSubscriptionType);
        if (rc) {
            // For example, the video queue category (14) and the audio queue category (13) call
            // clearAllFlag, while the radio category (16) calls clearFlag.
            nullChildren();
            // queued subscription types clear all flags of the queued programs
            if (mSubscriptionType==14 || mSubscriptionType==13)
                clearAllFlag(mFavoriteQueuedProgramsOnDemand, 3);
            else
                clearFlag(mFavoriteProgramsOnDemand, 3);
        }
        return rc;
    }

    @Override
    public Boolean isLoginRequired() {
        return true;
    }

}

/*
 * Provides the audio branch of the Downloads tree as one shared instance. Its getChildren asks
 * ContentService for one page of the current user's downloaded audio items and passes them through
 * ContentItem.adoptNewDownloadList. It then stores them as children and takes the total count from
 * the service rather than from the page.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.service.ContentService;
import com.cydarel.lib.common.Constants;

import java.util.ArrayList;

/*
* Virtual category listing the user's downloaded audio content.
*/
public class DownloadAudioCategoryItem extends CategoryItem {


    /**
     * Holds the most recently constructed instance. The constructor assigns it itself, so
     * constructing directly also replaces what getInstance returns.
     */
    private static DownloadAudioCategoryItem singleton=null;

    public DownloadAudioCategoryItem() {
        ParentId = Constants.DOWNLOAD_CATEGORY_ID;
        Name = CydarelApplication.getInstance().getApplicationContext().getString(R.string.download_category_audio);
        MediaType = 2;
        Id=Integer.toString(Constants.DOWNLOAD_CATEGORY_AUDIO_ID);
        mImageIcon = BitmapFactory.decodeResource(CydarelApplication.getInstance().getApplicationContext().getResources(), R.drawable.cat_audio);

        singleton=this;
    }

    public static DownloadAudioCategoryItem getInstance() {
        if (singleton==null)
        {
            singleton = new DownloadAudioCategoryItem();
        }
        return singleton;

    }


    @Override
    public ArrayList getChildren(Context context, Handler mHandler, int page, int pageSize) {
        // needToLoadIgnoreChildren decides from page and pageSize whether to fetch; when it
        // returns false, the earlier children are returned unchanged.
        Boolean lload = needToLoadIgnoreChildren(page, pageSize);
        if (lload) {
            ContentService service = new ContentService(mHandler,context);
            CydarelApplication application = CydarelApplication.getInstance();
            String userId= application.getUserId_2();
            ArrayList<ContentItem> Children = service.getDownloadAudioContent(userId,application.getLanguage(), page, pageSize);
            // A null result skips adoptNewDownloadList but is still passed to setChildren.
            if (Children!=null) {
                ContentItem.adoptNewDownloadList(Children,context);
            }
            setChildren(Children);
            // The count is the service's Length, not the size of the page just fetched.
            ChildrenCount = service.Length;
        }
        return Children;
    }


    @Override
    public Boolean isLoginRequired() {
        return true;
    }


}

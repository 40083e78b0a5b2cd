/*
 * Supplies the internet TV branch of the history tree: the constructor sets a fixed parent id,
 * localized name, media type, id and icon and registers itself as the shared instance. getChildren
 * fetches a page of the user's live TV history from ContentService with the app's user id and
 * language and stores it via setChildren.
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

public class HistoryLiveTVCategoryItem extends CategoryItem {

	private static HistoryLiveTVCategoryItem singleton = null;

	public HistoryLiveTVCategoryItem() {
		super();

		ParentId = Constants.HISTORY_CATEGORY_ID;
		Name = CydarelApplication.getInstance().getApplicationContext().getString(R.string.history_category_internettv);
		MediaType = 5;

		Id = (Integer.toString(Constants.history_category_internettv_ID));

		mImageIcon = BitmapFactory.decodeResource(CydarelApplication.getInstance().getApplicationContext().getResources(),
				R.drawable.cat_internet_tv);

		// Any construction, including a direct new, replaces the object getInstance returns.
		singleton = this;
	}

	static public HistoryLiveTVCategoryItem getInstance() {
		if (singleton == null) {
			singleton = new HistoryLiveTVCategoryItem();
		}
		return singleton;
	}

	@Override
	public ArrayList getChildren(Context context, Handler handler, int currentPage, int pageSize) {
		// Page 1 alone triggers nullChildren ahead of the load check.
		if(currentPage == 1)
			nullChildren();

		Boolean needToRequestFromServer = needToLoadIgnoreChildren(currentPage,pageSize);

		if (needToRequestFromServer) {
			ContentService service = new ContentService(handler, context);

			CydarelApplication app = CydarelApplication.getInstance();
			String userId = app.getUserId_2();
			String lang = app.getLanguage();
			ArrayList<ContentItem> items = service.getHistoryLiveTVContent(userId, lang, currentPage, pageSize);
			
			
			setChildren(items);
			// The total comes from service.Length, not from the size of this page.
			ChildrenCount = service.Length;
		}
		return Children;
	}

	@Override
	public Boolean isLoginRequired() {
		return true;
	}

}

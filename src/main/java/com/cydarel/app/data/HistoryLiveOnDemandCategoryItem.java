/*
 * Supplies the live-on-demand branch of the history tree, with both media type fields set, and
 * pages the user's matching history from ContentService. It can also clear that history on the
 * server through QueueService, calling nullChildren only when the server reports success.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.service.ContentService;
import com.cydarel.app.service.QueueService;
import com.cydarel.lib.common.Constants;

import java.util.ArrayList;

public class HistoryLiveOnDemandCategoryItem extends CategoryItem {

	private static HistoryLiveOnDemandCategoryItem singleton = null;

	public HistoryLiveOnDemandCategoryItem() {
		super();

		ParentId = Constants.HISTORY_CATEGORY_ID;
		Name = CydarelApplication.getInstance().getApplicationContext().getString(R.string.category_liveondemand_history);
		MediaType = 1;
		MediaType2 = 2;

		Id = (Integer.toString(Constants.HISTORY_CATEGORY_LIVE_ONDEMAND_ID));

		mImageIcon = BitmapFactory.decodeResource(CydarelApplication.getInstance().getApplicationContext().getResources(),
				R.drawable.cat_tv);

		// Any construction replaces the object that getInstance returns.
		singleton = this;
	}

	static public HistoryLiveOnDemandCategoryItem getInstance() {
		if (singleton == null) {
			singleton = new HistoryLiveOnDemandCategoryItem();
		}
		return singleton;
	}

	@Override
	public ArrayList getChildren(Context context, Handler handler, int currentPage, int pageSize) {
		// Only page 1 calls nullChildren before needToLoadIgnoreChildren decides whether to
		// request from the server.
		if(currentPage == 1)
			nullChildren();

		Boolean needToRequestFromServer = needToLoadIgnoreChildren(currentPage,pageSize);

		if (needToRequestFromServer) {
			ContentService service = new ContentService(handler, context);

			CydarelApplication app = CydarelApplication.getInstance();
			String userId = app.getUserId_2();
			String lang = app.getLanguage();
			ArrayList<ContentItem> items = service.getHistoryLiveOnDemandContent(userId, lang, currentPage, pageSize);
			
			
			setChildren(items);
			// ChildrenCount takes the service's Length after the call, not the number of items in
			// this page.
			ChildrenCount = service.Length;
		}
		return Children;
	}

	@Override
	public Boolean isLoginRequired() {
		return true;
	}
	
	public Boolean clearHistory(Context context)
	{
		Boolean result = false;
		// The QueueService is built with a null handler, and the boolean from clearHistory is used
		// directly as the result.
		QueueService qs = new QueueService(null, context);
		String userId = CydarelApplication.getInstance().getUserId_2();
		result = qs.clearHistory(userId, 7); 
		// nullChildren runs only when the server call returns true; on false nothing here changes.
		if(result)
			nullChildren();
		return result;
	}

}

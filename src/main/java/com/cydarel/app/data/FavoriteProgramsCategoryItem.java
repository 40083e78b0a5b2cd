/*
 * Lists the current user's favorite programs, filtered by the MediaType field (0 here), through
 * ProgramService. It can also clear every program favorite through QueueService. A successful
 * clear drops the cached children and calls clearFlag on the programs on-demand flag so later
 * loads reflect it.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.service.ProgramService;
import com.cydarel.app.service.QueueService;

import java.util.ArrayList;

/*
 * Virtual category listing the user's favorite programs.
 */
public class FavoriteProgramsCategoryItem extends CategoryItem {

	private static FavoriteProgramsCategoryItem singleton=null;
	protected int selection=0;

	public FavoriteProgramsCategoryItem() {
		singleton=this;
		MediaType = 0;
		mImageIcon = BitmapFactory.decodeResource(CydarelApplication.getInstance().getApplicationContext().getResources(), R.drawable.cat_programs);
	}
	
	public static FavoriteProgramsCategoryItem getInstance() {
		// Unlike some siblings, this assigns singleton here as well as in the constructor.
		if (singleton==null)
			singleton=new FavoriteProgramsCategoryItem();
		return singleton;
		
	}

	 
	@Override
	public ArrayList getChildren(Context context, Handler mHandler,int page,int pageSize) {
		Boolean lload = needToLoadIgnoreChildren(page, pageSize);
		if (lload) {
			ProgramService service = new ProgramService(mHandler,context);
			CydarelApplication application = CydarelApplication.getInstance();
			String userId= application.getUserId_2();
			// The query is keyed on MediaType, not on a selection number, which differs from the
			// selection-based categories.
			setChildren(service.getQueuePrograms(userId,MediaType, application.getLanguage(), page, pageSize));
            ChildrenCount= service.Length;
		}
		return Children;
	}

	/**
	 * Clears by SubscriptionType.PROGRAM. Children are nulled and the flag cleared only when the
	 * service reports success.
	 */
	public Boolean clearFavorites(Context context, Handler mHandler) {
		Boolean rc = false;
		QueueService service = new QueueService(mHandler,context);
		CydarelApplication application = CydarelApplication.getInstance();
		String userId= application.getUserId_2();
		rc = service.clearFavorites(userId,SubscriptionType.PROGRAM);
		if (rc) {
			nullChildren();
			// Same clearFlag call, value 3, that FavoriteProgramsSelectionCategoryItemBase uses
			// for its non-queued types.
			clearFlag(mFavoriteProgramsOnDemand, 3);
		}
		return rc;
	}

	@Override
	public Boolean isLoginRequired() {
		return true;
	}
	
}

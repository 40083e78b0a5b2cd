/*
 * Category node for a la carte programs that fetches pages of ProgramItem through ProgramService
 * using the current user id. A first-page request resets state, and the base class then decides
 * whether to fetch. The fetched page and the service's Length are stored as children and count.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.service.ProgramService;
import com.cydarel.app.util.AccountUtil;
import com.cydarel.lib.common.Constants;

import java.util.ArrayList;

public class AlacarteProgramCategoryItem extends CategoryItem {
	private static AlacarteProgramCategoryItem singleton = null;
	/**
	 * @return singleton
	 */
	public static AlacarteProgramCategoryItem getInstance() {
		if (singleton == null) {
			singleton = new AlacarteProgramCategoryItem();
		}
		return singleton;
	}

	public AlacarteProgramCategoryItem() {
		// Assigned before the fields are filled, so constructing another instance replaces the one
		// getInstance returns.
		singleton = this;
		
		Name = CydarelApplication.getInstance().getApplicationContext().getString(R.string.category_alacarte_programs);
		ParentId = Constants.ALACARTE_CATEGORY_ID;
		MediaType = 0;
		Id = Integer.toString(Constants.ALACARTE_PROGRAMS_CATEGORY_ID);
		mImageIcon = BitmapFactory.decodeResource(CydarelApplication.getInstance().getApplicationContext().getResources(), R.drawable.cat_programs);
	}

	@Override
	public ArrayList getChildren(Context ctx, Handler handler, int offset,
			int limit) {
		
		// Offset 1 marks a fresh first page: nullChildren is called before
		// needToLoadIgnoreChildren, which then decides on the state nullChildren leaves.
		if (offset == 1) { 
			nullChildren();
		}		
		
		Boolean needToLoad = needToLoadIgnoreChildren(offset, limit);
	
		if (needToLoad) 
		{
			ProgramService service = new  ProgramService(handler, ctx);
			CydarelApplication app = CydarelApplication.getInstance();
			String user = app.getUserId_2();
			ArrayList<ProgramItem> list = service.getAlacartePrograms(user, offset, limit);
			setChildren(list);
			// The count comes from the service's Length, not from how many programs this page
			// holds.
			ChildrenCount = service.Length;
		}
		
		return Children;
		
	}

	@Override
	public Boolean isLoginRequired()
	{
		return true;
	}
	
	@Override
	public Boolean showLoginRequired(Context ctx)
	{
		// Passes on whatever IsDeviceActive reports for these flags; booleanValue throws on a null
		// result.
		if (!AccountUtil.IsDeviceActive(ctx, false, true, false, true, 0).booleanValue())
		{
			return false;
		}
		
		return true;
	}
	
	@Override
	public Boolean isShareableContent()
	{
		return false;
	}
}

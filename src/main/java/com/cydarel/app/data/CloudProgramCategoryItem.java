/*
 * Singleton cloud category that lists the user's cloud programs, fetched in pages from
 * ProgramService using the app's user id. Requesting page 1 clears the cached children before
 * loading, and later pages go through needToLoadIgnoreChildren and setChildren. Login is required,
 * and showLoginRequired leaves the decision to DeviceUtil.IsCloudActive.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.service.ProgramService;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.util.DeviceUtil;

import java.util.ArrayList;

public class CloudProgramCategoryItem extends CategoryItem
{
	private static CloudProgramCategoryItem singleton = null;

	public CloudProgramCategoryItem()
	{
		super();
		singleton = this;
		Context context = CydarelApplication.getInstance();
		Name  = context.getApplicationContext().getString(R.string.category_cloud_programs);
		ParentId = Constants.CLOUD_CATEGORY_ID; 
		MediaType  = 0; 
		Id = Integer.toString(Constants.CLOUD_CATEGORY_PROGRAM_ID);
		mImageIcon= BitmapFactory.decodeResource(CydarelApplication.getInstance().getApplicationContext().getResources(),R.drawable.cat_programs);
	}
	public static CloudProgramCategoryItem getInstance() {
		if (singleton == null) {
			singleton = new CloudProgramCategoryItem();
		}
		return singleton;
	}
	
	@Override
	public ArrayList getChildren(Context context, Handler handler, int page, int pageSize)
	{
		// Clearing on page 1 makes a fresh listing fetch again instead of reusing earlier results.
		if (page  == 1)
		{
			nullChildren();			
		}
		Boolean doIt = needToLoadIgnoreChildren(page,pageSize);
		if (doIt)
		{			
			ProgramService program = new ProgramService(handler,context);
			CydarelApplication app = CydarelApplication.getInstance();	
		 
			String userId = app.getUserId_2();
			ArrayList <ProgramItem> list = program.getCloudPrograms(userId, page, pageSize);				
			setChildren(list);
			// ChildrenCount takes the service's Length, not the size of the returned page.
			ChildrenCount = program.Length; 
		}
		return Children;
	}
	@Override
	public Boolean isLoginRequired()
	{
		return true;
	}
	@Override
	public Boolean showLoginRequired(Context context)
	{
		// Starts from true and passes it along with the package name to DeviceUtil.IsCloudActive;
		// that call's return value becomes the answer.
		Boolean loginThis = Boolean.valueOf(true);
		loginThis = DeviceUtil.IsCloudActive(context, loginThis,null,"",context.getPackageName());
		return loginThis;
	}
	@Override
	public Boolean isShareableContent()
	{
		return false;
	}

	
}

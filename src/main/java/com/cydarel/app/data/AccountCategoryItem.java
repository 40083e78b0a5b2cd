/*
 * Represents the account entry of the category menu; opening it launches an activation or device
 * flow instead of loading children. getChildren chooses between opening the registration link in a
 * browser and the in-app path. The in-app path goes to AddDeviceActivity when the user is logged
 * in and to ActivateEnterEmailActivity otherwise. getInstance lazily builds one shared item, but
 * the constructor also reassigns it.
 */
package com.cydarel.app.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.ui.account.AddDeviceActivity;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.ui.account.ActivateEnterEmailActivity;

import java.util.ArrayList;

public class AccountCategoryItem extends CategoryItem {
	private static AccountCategoryItem singleton = null;

	/**
	 * @return singleton
	 */
	public static AccountCategoryItem getInstance() {
		if (singleton == null) {
			singleton = new AccountCategoryItem();
		}
		return singleton;
	}

	/**
	 * Needs the CydarelApplication instance to exist already. Each construction replaces the
	 * instance getInstance returns.
	 */
	public AccountCategoryItem() {
		SkipTop = true;
		Id = Integer.toString(Integer.MAX_VALUE);
		Context context = CydarelApplication.getInstance();
		Name = context.getString(R.string.menu_account);
		mImageIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.account);
		singleton = this;
	}

	/**
	 * Both branches return Children unchanged, so callers get whatever list the base class already
	 * holds; the visible effect is the activity that gets started.
	 */
	@Override
	public ArrayList getChildren(Context ctx, Handler handler, int offset, int limit) {

		if (Constants.OpenBrowserForActivation) {  //opens browser to the activation site
			openActivateViaBrowserView(ctx); 
		} else { //opens activation wizard
		  // use approach below for activating from within the app
			openActivateView(ctx); 
		}
		return Children;
	}

	private void openActivateViaBrowserView(Context context) {
		String url = context.getString(R.string.RegistrationLink);
		Intent i = new Intent(Intent.ACTION_VIEW);
		Uri u = Uri.parse(url);
		i.setData(u);
		context.startActivity(i);
	}

	private void openActivateView(Context context) {
		LibApplication app = LibApplication.getInstance();
		// Login state from LibApplication decides whether the email step can be skipped.
		if (app.isLoggedIn()) {
			opnAddDeviceActivity(context);	
		} else {
			Intent i = new Intent(context, ActivateEnterEmailActivity.class);
			context.startActivity(i);
		}
	}

	private void opnAddDeviceActivity(Context context) {
		Intent i = new Intent(context, AddDeviceActivity.class);
		// This entry point always sends SERVICE_LEVEL as 0.
		i.putExtra("SERVICE_LEVEL", 0);
		context.startActivity(i);
	}
}

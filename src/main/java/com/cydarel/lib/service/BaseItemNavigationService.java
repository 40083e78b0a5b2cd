/*
 * Binds NavigationService to BaseItem without adding methods; each constructor forwards its
 * arguments unchanged to the matching NavigationService constructor.
 */
package com.cydarel.lib.service;

import android.content.Context;
import android.os.Handler;

import com.cydarel.lib.data.BaseItem;

public class BaseItemNavigationService extends NavigationService<BaseItem> {
	public BaseItemNavigationService(){
		super();
	}
	
	public BaseItemNavigationService(Handler handler,Context context){
		super(handler,context);
	}
	
	public BaseItemNavigationService(Handler handler,Context context,Boolean usePost){
		super(handler,context,usePost);
	}
	

}

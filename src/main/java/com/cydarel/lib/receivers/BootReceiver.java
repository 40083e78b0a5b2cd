/*
 * On a BOOT_COMPLETED broadcast, loads the application state through LibApplication.loadApp with
 * the application context; any other action is only logged.
 */
package com.cydarel.lib.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cydarel.lib.common.LibApplication;

public class BootReceiver extends BroadcastReceiver
{
	private static final String TAG = "BootReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		Log.d(TAG, "==== BootReceiver , action : " + action);
		
		if ("android.intent.action.BOOT_COMPLETED".equals(action))
		{
			// Exceptions are logged and not rethrown, so a failed load does not crash the
			// receiver.
			try
			{
				LibApplication oApp = LibApplication.getInstance();
				Context oAppContext = oApp.getApplicationContext();
				oApp.loadApp(null,null,oAppContext,null);
			} 
			catch(Exception e)
			{
				Log.d(TAG, "Failed in BootReceiver: " + e.toString());
			}
		}
	}

	
}

/*
 * Forwards an alarm broadcast to DownloadService. It checks AccountUtil.IsDeviceActive first, and
 * only when that returns true does it start the service with the start-now flag. Otherwise the
 * broadcast is dropped.
 */
package com.cydarel.app.appservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydarel.app.util.AccountUtil;

public class DownloadAlarmReceiver extends BroadcastReceiver
{

	public static final String ACTION_START_DOWNLOAD = "com.cydarel.app.ACTION_START_DOWNLOAD";
	public static final String ACTION_START_DOWNLOAD_NOW = "DownloadAlarmReceiver_now";
	public static final String ACTION_STOP_DOWNLOAD_NOW = "DownloadAlarmReceiver_stop_now";
	public static final String ACTION_DOWNLOAD_ID = "DownloadAlarmReceiver_id";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Boolean isActive = AccountUtil.IsDeviceActive(context, false, false, false, false, 1);

		if (isActive)
		{
			Intent intent2 = new Intent(context, DownloadService.class);
			// This extra sets DownloadService.mStart. With no item id attached, the service starts
			// its download task without queueing a specific item.
			intent2.putExtra(ACTION_START_DOWNLOAD_NOW, true);

			context.startService(intent2);
		}

	}

}

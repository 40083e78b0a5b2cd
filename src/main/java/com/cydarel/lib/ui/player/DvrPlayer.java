/*
 * Starts playback of a path and reports whether the launch went ahead. The app setting chooses
 * between DroidPlayerUtil, after its player check passes, and an explicit activity launch that
 * passes the path as the "file_name" extra.
 */
package com.cydarel.lib.ui.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cydarel.lib.R;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.util.DroidPlayerUtil;

public class DvrPlayer {

	private static String TAG = "DvrPlayer";

	public static Boolean playUrl(Context c, String path) {
		
		Boolean ret = false;
		
		// using external player
		LibApplication app = LibApplication.getInstance();
		if (app.getUseExternalPlayer()) {
			// A failed check ends the call with false before any handler is created.
			if (!DroidPlayerUtil.checkPlayer(c, true)) {
				return false;
			}
			
			// build extra data
			String msgStatus = c.getString(R.string.loading_navigation);
			DefaultServiceHandler handler = new DefaultServiceHandler(c, msgStatus, true);
			
			DroidPlayerUtil util = new DroidPlayerUtil();
			ret = util.playUrl(c, path, handler);
		}
		else {
			try {
				Intent i = new Intent();
				i.putExtra("file_name", path);
				// If no activity matches this explicit component, startActivity throws, the catch
				// below logs it and ret stays false.
				i.setComponent(new ComponentName("com.freeair.Player","com.amlogic.DTVPlayer.DTVPvrPlayer"));
				c.startActivity(i);
				ret = true;
			}
			catch (Exception e) {
				Log.d(TAG, "playUrl error: " + e.toString());
			}
		}
		return ret;
	}
}

/*
 * Static playback helpers: one checks whether a connected Cast device is playing a given item, and
 * two show a "resume from saved position" dialog, one for a local VideoView and one for
 * BackgroundPlayController. Both dialogs are built and shown through runOnUiThread, so the Context
 * passed in must be an Activity, and neither dialog is shown once the activity is finishing or, on
 * API 17 and later, destroyed.
 */
package com.cydarel.app.ui.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.VideoView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.cydarel.app.R;
import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.util.DebugUtil;

import org.json.JSONObject;

public class PlaybackController {
	
	/**
	 * Returns false unless the cast manager is connected. Without strictMatch, any connected
	 * session counts as a match once the media info is fetched. With strictMatch, the "ID" in the
	 * custom data must equal itemId, ignoring case, while the player state is PLAYING. If the item
	 * has a non-empty SecondsArchived, a different remote value overrides the match; for example,
	 * IDs "42" and "42" that are playing, with archived values "300" and "600", give false. Any
	 * exception, including a missing JSON key, is logged and leaves the result false.
	 */
	public static Boolean isPlayingRemotely(final VideoCastManager mCastManager, String itemId, Boolean strictMatch, BaseItem currentItem) {
		Boolean result=false;
		
		if (mCastManager != null && mCastManager.isConnected()) {			
			try {
				MediaInfo mediaInfo = mCastManager.getRemoteMediaInformation();
				if (strictMatch == false) {
					result=true;
				}
				else {
					if (mediaInfo != null) {
						JSONObject customData = mediaInfo.getCustomData();
						if (customData != null) {
							String thisContentId = customData.getString("ID");
							if (thisContentId.equalsIgnoreCase(itemId) && (mCastManager.getPlaybackStatus() == MediaStatus.PLAYER_STATE_PLAYING)) {
								result=true;
								
								if ((currentItem != null) && (currentItem.SecondsArchived.isEmpty() == false) ) {
									String thisSecondsArchived = customData.getString("SecondsArchived");
									if ((thisSecondsArchived != null) && 
										(thisSecondsArchived.equalsIgnoreCase(currentItem.SecondsArchived) == false)) {
										result=false;
									}
								}
							}
						}
					}
				}
				
			} catch (TransientNetworkDisconnectionException e) {
	    		DebugUtil.LogI(null, "Failed to get mCastManager.getRemoteMediaInformation", e);				
			} catch (NoConnectionException e) {
	    		DebugUtil.LogI(null, "Failed to get mCastManager.getRemoteMediaInformation", e);				
			}
			catch (Exception e) {
	    		DebugUtil.LogI(null, "Failed to get mCastManager.getRemoteMediaInformation", e);				
			}
			
		}
	
		return result;
	}
	
	@SuppressLint("NewApi")
    public static void resumePlayback(Context c, final VideoView view, final int position, final int startposition) {
		final Context context = c;
		final String message =  context.getString(R.string.resume_play_message);

		Activity activity=(Activity)context;
		if  (activity != null) {
			Boolean isValid = true;
			// The non-short-circuit & combines the checks, and isDestroyed is queried only on API
			// 17 and later, the first level where it exists.
			isValid =  (isValid & !activity.isFinishing()); // ok if < 17;  check if not yet finished
			if (Build.VERSION.SDK_INT >= 17) {
				isValid =  (isValid & !activity.isDestroyed()); // check if not yet destroyed
			}
			
			if (isValid) {
				activity.runOnUiThread(new Runnable() {
						@SuppressWarnings("deprecation")
						@Override
						public void run() {
							 AlertDialog.Builder dlg = new AlertDialog.Builder(context)
								.setTitle(context.getString(R.string.resume_play_title))
						      	.setMessage(message)
						      	.setPositiveButton(context.getString(R.string.ui_yes), new DialogInterface.OnClickListener() {
						 				public void onClick(DialogInterface dialog, int which) {
						 					if (startposition <= 0) {
						 						view.seekTo(position);
						 						view.start();
						 					}
						 				}
						 			})
						     .setNegativeButton(context.getString(R.string.ui_no), new DialogInterface.OnClickListener() {
						 			public void onClick(DialogInterface dialog, int which) {
						 				if (view.isPlaying()==false) {
						 					view.seekTo(0);
						 					view.start();
						 				}
						 			}			 			
						 		 });
						     
							 	Boolean isValid = true;
							 	isValid =  (isValid & !((Activity)context).isFinishing()); // ok if < 17;  check if not yet finished
								if (Build.VERSION.SDK_INT >= 17) {
									isValid =  (isValid & !((Activity)context).isDestroyed()); // check if not yet destroyed
								}	
								if (isValid) {
									try {
										dlg.show();
									}
									catch (Exception e) {
										DebugUtil.LogE(this, "resumePlayback", e);
									}
								}
						}
					});
			}
		}
	}
	
	/**
	 * A Context that is not an Activity fails the cast, which is caught and leaves activity null,
	 * so no dialog appears. Yes plays from position and No plays from 0, both through
	 * controller.playCurrentItem.
	 */
	public static void resumeBackgroundPlayback(Context c, final BackgroundPlayController controller, final int position, final int startposition) {
		final Context context = c;
		final String message =  context.getString(R.string.resume_play_message);
		
		Activity activity=null;
		try {
			activity=(Activity)context;
		}
		catch (Exception e) {};
		
		if  (activity != null) {
			activity.runOnUiThread(new Runnable() {
			 	public void run() {
			 		// Checked when the runnable runs, not when it is posted, because the activity
			 		// may have finished in between.
			 		if (((Activity)context).isFinishing() || (Build.VERSION.SDK_INT >= 17 && ((Activity)context).isDestroyed())) {
			 			return;
			 		}
					 new AlertDialog.Builder(context)
							.setTitle(context.getString(R.string.resume_play_title))
						     .setMessage(message)
						     .setPositiveButton(context.getString(R.string.ui_yes), new DialogInterface.OnClickListener() {
						 			public void onClick(DialogInterface dialog, int which) {
						 				// Resume from the saved position
						 				controller.playCurrentItem(position);
						 			}
						 	 })
						 .setNegativeButton(context.getString(R.string.ui_no), new DialogInterface.OnClickListener() {
						 			public void onClick(DialogInterface dialog, int which) {
						 				controller.playCurrentItem(0);
						 			}			 			
						 })
						 .show();
				}	
			});
		}
	}    
	
	
     
}

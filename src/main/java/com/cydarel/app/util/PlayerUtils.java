/*
 * Helpers for media playback: reading a player's position without letting exceptions escape,
 * reporting a playback failure to the user and the server, spotting streaming paths, and picking
 * which content source to play. reportPlaybackIssue builds the message on the calling thread,
 * records the error on a background thread, then shows a dialog on the main thread, wiring the
 * caller's listeners to its buttons. selectContentSourceToPlay walks a fixed preference list of
 * sub types. For each sub type it asks selectIndexOfContentSourceToPlay for the first source whose
 * Id is not in the failed list.
 */
package com.cydarel.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.widget.VideoView;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.service.QueueService;
import com.cydarel.app.service.results.QueueContentViewingError;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.data.CatalogItemVideoStatusEnum;
import com.cydarel.lib.data.ContentSourceItem;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.NetworkUtil;

import java.util.ArrayList;

public class PlayerUtils {
	/**
	 * Returns 0 when the player is null or getCurrentPosition throws, for example when the
	 * player's state does not allow the call.
	 */
	public static int getCurrentPosition(MediaPlayer mp)
	{
		int ret = 0;
		try
		{
			if (mp != null)
				ret = mp.getCurrentPosition();
		}
		catch(Exception ex)
		{
			
		}
		return ret;
	}
	/**
	 * There is no null check here; a null view throws inside the try, and the method returns 0 as
	 * it does for any other exception.
	 */
	public static int getCurrentPosition(VideoView mp)
	{
		int ret = 0;
		try
		{
			ret = mp.getCurrentPosition();
		}
		catch(Exception ex)
		{
			
		}
		return ret;
	}
	
	/**
	 * Marks the item Stopped, builds an error message, and shows a dialog once a background task
	 * has tried to record the error. Whether the device is registered decides which listener and
	 * which buttons the user gets.
	 */
	public static void reportPlaybackIssue(Context context, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener listenerNotRegistered, BaseItem item, int what, int extra) {
		// These final copies let the anonymous AsyncTask below capture the arguments.
		final Context context2 = context;
		final DialogInterface.OnClickListener listener2 = listener;
		final DialogInterface.OnClickListener listenerNotRegistered2 = listenerNotRegistered;
		final int what2 = what;
		final int extra2 = extra;
		final BaseItem item2 = item;

		String err_title = context2.getString(R.string.media_player_error_title);
		String err_text = "";
		Boolean isNetworkError = false;

		// A server-died error counts as a network error only when the network check fails. Network
		// errors get the timeout text and are never recorded on the server.
		if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
			Boolean networkIsThere = NetworkUtil.IsNetworkUp2(context, false, null, true);
			if (!networkIsThere) {
				isNetworkError = true;
				err_text = context2.getString(R.string.media_player_timeout);
			}
			else {
				err_text = context2.getString(R.string.media_player_error);
			}

		}
		else if (what == 100000)
			err_text = context2.getString(R.string.media_player_error_audio_focus);
		else
			err_text = context2.getString(R.string.media_player_error);
		
		// In debug builds the item's media source is appended to the message text.
		if (item2 != null) {
			if (Constants.Debug())
				err_text += "Source: " + item2.Media; 
			item2.mVideoStatus = CatalogItemVideoStatusEnum.Stopped;
		}
		
		if (item2 != null && item2.MediaError != null) {
			err_text += "Error: " + item2.MediaError;
		}
		
		final Boolean isNetworkErrorFinal = isNetworkError;
		final String err_textFile = err_text;
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){
			QueueContentViewingError result = null;
			@Override
			protected Void doInBackground(Void... params) {
				// Nothing is recorded when there is no item or the failure was a network error.
				// item2.Id must be numeric text for parseInt. The code string joins the device
				// name, what and extra; for example, what 1 and extra -110 give "Error on device:
				// X-1--110".
				if (!isNetworkErrorFinal && item2 != null) {
					QueueService service = new QueueService(null, context2);
					String errorCode = String.format("Error on device: %s-%s-%s", DeviceUtil.getDeviceName(context2), what2, extra2);
					result = service.recordViewingError(CydarelApplication.getInstance().getUserId_2(), Integer.parseInt(item2.Id), errorCode, "");
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void res) {
				// The dialog is skipped when the context is an Activity that is finishing, because
				// the dialog needs a live window.
				try {
					if (context2 instanceof Activity) {
						Activity activity = (Activity)context2;
						if (activity.isFinishing())
							return;
					}
			    } catch (Exception e) { }
				String err_textNew = err_textFile;
				// An unregistered device with no network error gets the register prompt, with
				// Activate/Later buttons routed to listenerNotRegistered. Every other case gets
				// the exit prompt, with Yes/No buttons routed to listener.
				Boolean isAccountRegistered = AccountUtil.IsDeviceActive(context2, false, false, false, true, 0);
				if (!isAccountRegistered && !isNetworkErrorFinal) { // here we want to check if registered and if no network error!
					err_textNew += "\n\n" + context2.getString(R.string.media_player_register_device);
				}
				else
					err_textNew += "\n\n" + context2.getString(R.string.media_player_error_exit);

	    		final String msg = err_textNew;
	    		final Boolean networkError = isNetworkErrorFinal;
	    		if (!isAccountRegistered && !networkError)
	    			new AlertDialog.Builder(context2).setTitle(err_title).setMessage(msg).setPositiveButton(context2.getString(R.string.ui_activate), listenerNotRegistered2).setNegativeButton(context2.getString(R.string.ui_later), listenerNotRegistered2).show();
	    		else
	    			new AlertDialog.Builder(context2).setTitle(err_title).setMessage(msg).setPositiveButton(context2.getString(R.string.ui_yes), listener2).setNegativeButton(context2.getString(R.string.ui_no), listener2).show();
				
			}
		};
		// doInBackground runs on the AsyncTask executor, while onPostExecute, and so the dialog,
		// runs on the main thread.
		task.execute();
	}
	
	// returns true if streaming (http, rtsp, mms)
	public static Boolean isStreamingPath(String path) {
		if (!path.toLowerCase().contains("http") && !path.toLowerCase().contains("rtsp") && !path.toLowerCase().contains("mms"))
			return false;
		else 
			return true;
	}
	
	/**
	 * Returns the list index of the chosen source, or -1 when nothing qualifies, including for any
	 * content type not named below. For example, type 1 with sources of sub types [2, 5] and no
	 * failures: sub type 7 finds none, then 5 matches index 1.
	 */
	public static int selectContentSourceToPlay(int type, ArrayList<ContentSourceItem> list, String failedIds) {
		int selectedIndex = -1;
    	// try the sub types in order of preference for the content type
        if (type == 1 || type == 6 || type == 5 || type == 7) {
            // Content types 1, 5, 6 and 7 try sub types 7, 5, 10, 12, 11, 17, 13, 14, 3, 2, 8, 6
            // in that order, and each step runs only while the index is still -1.
            selectedIndex = selectIndexOfContentSourceToPlay(list, failedIds, 7);
            if (selectedIndex == -1){
            	selectedIndex = selectIndexOfContentSourceToPlay(list, failedIds, 5);
            }
            if (selectedIndex == -1){
            	selectedIndex = selectIndexOfContentSourceToPlay(list, failedIds, 10);
            }
            if (selectedIndex == -1){
            	selectedIndex = selectIndexOfContentSourceToPlay(list, failedIds, 12);
            }
            if (selectedIndex == -1){
            	selectedIndex = selectIndexOfContentSourceToPlay(list, failedIds, 11);
            }
            if (selectedIndex == -1){
            	selectedIndex = selectIndexOfContentSourceToPlay(list, failedIds, 17);
            }
            if (selectedIndex == -1){
            	selectedIndex = selectIndexOfContentSourceToPlay(list, failedIds, 13);
            }
            if (selectedIndex == -1){
            	selectedIndex = selectIndexOfContentSourceToPlay(list, failedIds, 14);
            }
            if (selectedIndex == -1){
            	selectedIndex = selectIndexOfContentSourceToPlay(list, failedIds, 3);
            }
            if (selectedIndex == -1){
            	selectedIndex = selectIndexOfContentSourceToPlay(list, failedIds, 2);
            }
            if (selectedIndex == -1){
            	selectedIndex = selectIndexOfContentSourceToPlay(list, failedIds, 8);
            }
            if (selectedIndex == -1){
            	selectedIndex = selectIndexOfContentSourceToPlay(list, failedIds, 6);
            }
        }    
        else if (type == 2 || type == 4 || type == 8) {
        	// Content types 2, 4 and 8 try sub types 1, 2, 6, 4, 19, 3, 12, 15, 11 in that order.
        	selectedIndex = selectIndexOfContentSourceToPlay(list, failedIds, 1);
        	if (selectedIndex == -1){
        		selectedIndex = selectIndexOfContentSourceToPlay(list, failedIds, 2);
        	}
        	if (selectedIndex == -1){
        		selectedIndex = selectIndexOfContentSourceToPlay(list, failedIds, 6);
        	}
        	if (selectedIndex == -1){
        		selectedIndex = selectIndexOfContentSourceToPlay(list, failedIds, 4);
        	}
        	if (selectedIndex == -1){
        		selectedIndex = selectIndexOfContentSourceToPlay(list, failedIds, 19);
        	}
        	if (selectedIndex == -1){
        		selectedIndex = selectIndexOfContentSourceToPlay(list, failedIds, 3);
        	}
        	if (selectedIndex == -1){
        		selectedIndex = selectIndexOfContentSourceToPlay(list, failedIds, 12);
        	}
        	if (selectedIndex == -1){
        		selectedIndex = selectIndexOfContentSourceToPlay(list, failedIds, 15);
        	}
        	if (selectedIndex == -1){
        		selectedIndex = selectIndexOfContentSourceToPlay(list, failedIds, 11);
        	}
        }
        
        return selectedIndex;
    }
    
    /**
     * Returns the first index whose ContentSubType equals type and whose Id is absent from
     * failedIds, or -1 if there is none.
     */
    public static int selectIndexOfContentSourceToPlay(ArrayList<ContentSourceItem> list, String failedIds, int type) {
		int selectedIndex = -1;
    	for (int i=0; i< list.size(); i++) {
    		ContentSourceItem cs = list.get(i);
    		// pick the first source of this sub type that has not failed yet
    		if (cs.ContentSubType == type) {
	    		// failedIds is searched for ",id,", so it must be comma-wrapped. With ",12,34," Id
	    		// 12 is skipped but Id 1 is not. An empty failedIds excludes nothing.
	    		int byQuality = failedIds.indexOf("," + cs.Id + ",");
	    		if (byQuality == -1) {
	    			selectedIndex = i;
	    			break;
	    		}
    		}
    	}
    	return selectedIndex;
    }
}

/*
 * One scheduled programme together with the actions that can be taken on its recording.
 * ScheduleStatus gates each action through the can* methods. deleteRecording, stopRecording and
 * scheduleRecording each run an EpgScheduleService call in an AsyncTask. Back on the UI thread
 * they report with a toast or a handler message and send a CONTENT_UPDATE broadcast keyed by id.
 * getIcon looks up a missing image id on a background thread through EpgImageService. getFilePath
 * reuses a resolved media path for up to an hour.
 */
package com.cydarel.lib.data.epg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.cydarel.lib.R;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.data.ContentBaseItem;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.service.epg.EpgImageService;
import com.cydarel.lib.service.epg.EpgScheduleService;
import com.cydarel.lib.service.results.BaseResponse;
import com.cydarel.lib.service.results.ScheduleRecordingResult;
import com.cydarel.lib.util.DateUtils;
import com.cydarel.lib.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Date;

public class EpgScheduleItem extends BaseItem {
	
	private static final String TAG = "EpgScheduleItem";
	/**
	 * Repeat codes passed to the service. addToRecord and addToWatchLater both use
	 * ScheduleRepeatEnumOnce.
	 */
	public static int ScheduleRepeatEnumNone = 0;
	public static int ScheduleRepeatEnumOnce = 1; //only once
	public static int ScheduleRepeatEnumDaily = 2;
	public static int ScheduleRepeatEnumWeekly = 3;
	
	/**
	 * Status codes held in ScheduleStatus. Every can* method decides by comparing ScheduleStatus
	 * with these values.
	 */
	public static int StatusNone = 0;
	public static int StatusPublished = 1;	
	public static int StatusNotPublished = 2;
	public static int StatusSubmittedForApproval = 3;
	public static int StatusRejected = 4;
	public static int StatusOffline = 5;
	
	/**
	 * Recording lifecycle codes: scheduled, recording, recorded, plus the watch-list states.
	 */
	public static int StatusScheduledToRecord = 6;	
	public static int StatusNowRecording = 7;
	public static int StatusRecorded = 8;
	public static int StatusWatchList = 9;

	public static int StatusWatchListHistory = 10;
	public static int StatusRecordingRequested = 11;
	
	public String FromTime;
    public String ToTime;
    public String Day;
    public long DayEpoch;
    public long FromTimeEpoch;
    /**
     * EpgChannel keeps an item as its current programme while ToTimeEpoch is at least
     * DateUtils.nowEpoch().
     */
    public long ToTimeEpoch;
	public String EPGProgramId;
    public int ScheduleStatus;
    public String EPGSeriesId;
    public boolean NeedsUpdate;
    public String TVServiceLocale;
    public String Times;
    public boolean IsNow = false;
    public boolean InFuture = false;
    /**
     * Counts background image lookups that ended without starting an icon load; getIcon stops
     * retrying once it reaches 3.
     */
    public int countImageLoad = 0;
    
    
    /**
     * Filled by the getIcon worker thread. The first image becomes mDefaultImage and is reused on
     * later calls without another lookup.
     */
    ArrayList<EpgImage> mImages = null;
    EpgImage mDefaultImage = null;    
    private Thread mImageThread = null;
    
	/**
	 * Sent as CONTENT_UPDATE_MESSAGE by stopRecording.
	 */
	public static final int RECORDING_SAVED = 1;
    
    @Override
    public Bitmap getIcon(final Context context, final Handler _Handler, final Runnable _UpdateResults, final Integer size){
    	Bitmap ret = null;    	
    	// An already loaded bitmap is returned at once, with no loading.
    	if (this.mImageIcon!=null){
    		ret = this.mImageIcon;
    	} else if (!this.isLoading) {
    		// With no ImageId, the image id must first be found, either from an earlier lookup or
    		// from the image service.
    		if (this.ImageId == null || this.ImageId.length()==0){
    			synchronized(EpgScheduleItem.class){
    				// The flag is set before the lookup starts, so a repeated call made while it
    				// runs falls through and returns null.
    				isLoading=true;
    			}
    			// An id from an earlier lookup is copied into ImageId and loaded without calling
    			// the service again.
    			if (mDefaultImage!=null && mDefaultImage.ImageId.length()>0){
    				this.ImageId = mDefaultImage.ImageId;
    				ret = super.loadIcon(_Handler, _UpdateResults, size);
    			} else {
    				final EpgScheduleItem item = this;
	    			// The lookup runs off the caller's thread, so this call returns null. The icon
	    			// is requested later through loadIcon, which gets the same handler, callback
	    			// and size.
	    			this.mImageThread = new Thread(new Runnable() {
	        			public void run() {
	        				EpgImageService service = new EpgImageService(null, context);
	            			mImages = service.GetScheduleProgramDetailsImages(EpgScheduleItem.this.TVServiceChannelId, "0", "0", "0", EpgScheduleItem.this.EPGProgramId, "");
	            			boolean loadingIcon=false;
	            			try{
		            			if (mImages!=null){}
		            			if (mImages!=null && mImages.size()>0){
		            				mDefaultImage = mImages.get(0);
		            				// Only a non-empty ImageId on the first image starts an icon
		            				// load. Otherwise loadingIcon stays false and the retry check
		            				// below applies.
		            				if (mDefaultImage.ImageId.length()>0){
		            					ImageId = mDefaultImage.ImageId;
		            					loadingIcon = true;
		            					item.loadIcon(_Handler, _UpdateResults, size);
		            				}
		            			}
	            			}catch (Exception e){
	            				Log.d(TAG,"getIncon mImageThread error: " + e.toString(),e);
	            			}
	            			// When no icon load started, isLoading is reset so the next getIcon
	            			// tries again. Starting from 0, the first three failures raise the
	            			// count to 1, 2 and 3 and reset the flag. On the fourth failure 3 < 3
	            			// is false, so isLoading stays true and getIcon starts no more
	            			// lookups.
	            			if (!loadingIcon && countImageLoad < 3){ 
	            				countImageLoad++;
	            				isLoading = false;
	            			}
	        			}
	        		});
	    			mImageThread.start();
    			}
    		} else {
    			// With an ImageId already set, loading is left to the base implementation.
    			ret = super.getIcon(context, _Handler, _UpdateResults, size);
    		}
    	}
    	
    	return ret;
    }
    
    @Override    
    public void destroy()
    {        	
    	// Interrupts the image lookup thread only while it is still alive.
    	if (mImageThread!=null && mImageThread.isAlive()){
    		mImageThread.interrupt();
    	}
    }
    
	@Override
	public Boolean getDefaultIcon() {
		return false;
	}
	
    @Override
	public boolean showDescription(Context c) {
		return true;
	}
    
    @Override
    public boolean canNavigate()
    {
    	return false;
    }
    
    @Override
    public boolean useDefailtImageSize(){
    	return false;
    }
    
    @Override
    public Boolean canRecord()
    {   	
        // Only published or watch-listed items can be scheduled to record.
        return (ScheduleStatus==StatusPublished) || (ScheduleStatus==StatusWatchList);
    }
    
    @Override
    public Boolean canDelete(){
    	// Recorded, watch-listed and scheduled items can be deleted.
    	return (ScheduleStatus==StatusRecorded) || (ScheduleStatus==StatusWatchList) || (ScheduleStatus==StatusScheduledToRecord);
    }
    
    @Override
    public Boolean canPlay(){
    	// Playable once recorded, or while recording is in progress.
    	return (ScheduleStatus==StatusRecorded || ScheduleStatus==StatusNowRecording);
    }
    
    // get the file path for the directly associated content
	@Override
	public String getFilePath(Context c, Handler handler){
		// A cached Media path is reused while it is less than an hour old. With MediaTimestamp
		// 10:00, a call at 10:59 compares 11:00 with now, which is later, and returns Media. A
		// call at 11:01 resolves the path again.
		String path="";
		Boolean needToLoad = true;
		//we don't need to load this if we have a valid media and less then 1 hour old
		if (MediaTimestamp!=null && Media!=null){
			Date d = new Date();
			if (DateUtils.addHour(MediaTimestamp, 1).compareTo(d)>0){
				if (Media.length()>0){
					needToLoad=false;
					path=Media;
				}
			}
		}
		if (needToLoad){
			ContentBaseItem item = new ContentBaseItem();
			// The path is resolved through a ContentBaseItem carrying the parent's id, and its
			// MediaObject is copied here.
			item.Id = ParentIdStr; // set to this content
			path = item.getFilePath(c, handler);
			MediaObject = item.MediaObject;
			// Only a non-empty path with a MediaObject is cached. Otherwise the next call resolves
			// the path again.
			if (path!=null && path.length()>0 && MediaObject!=null){
				Media=path;
				MediaTimestamp = new Date();
			}
			this.isLoading = false;
		}
		return path;
	}

	//stop
	@Override
	public Boolean canStop() {
		// Only an active recording can be stopped.
		return ScheduleStatus == StatusNowRecording ? true : false;
	}
	
	@Override
	public Boolean canWatchLater(){
		// Only published items can be added to the watch list.
		return ScheduleStatus == StatusPublished ? true : false;
	}
	
	/**
	 * Chooses the success toast by current status. stopRecording calls it while the status is
	 * still StatusNowRecording, so the stopped message is shown there.
	 */
	private String actionDelete(Context c){
		String msg;
		if (ScheduleStatus == StatusNowRecording)
			msg = c.getString(R.string.schedule_recording_stopped);
		else if (ScheduleStatus == StatusRecorded)
			msg = c.getString(R.string.schedule_recording_deleted);
		else if (ScheduleStatus == StatusWatchList)
			msg = c.getString(R.string.schedule_deleted);			
		else
			msg = c.getString(R.string.schedule_deleted_item);
		return msg;
	}
	
	@Override
	public void deleteRecording(final Context context){		
		
    	// Statuses outside canDelete do nothing: no tracking, dialog or request.
    	if (this.canDelete()){
    		com.cydarel.lib.common.LibApplication app = com.cydarel.lib.common.LibApplication.getInstance();
    		app.trackEvent("WatchLater", "Delete", this.Name, 0);    		
    		String msgStatus = context.getString(R.string.wait);
    		//show wait
			final DefaultServiceHandler handler = new DefaultServiceHandler(context, msgStatus, true);
			handler.show(true);

    		AsyncTask<Void, Void, Void> task = new AsyncTask <Void, Void, Void>(){
    			BaseResponse response = null;
    			@Override
    			protected Void doInBackground(Void... params){
    				EpgScheduleService service = new EpgScheduleService(null, context);
    				// Runs on the AsyncTask worker thread. The response field carries the result
    				// to onPostExecute on the UI thread.
    				response = service.DeleteRecording(EpgScheduleItem.this.Guid);
    	            return null;
    			}

    			@Override
    			protected void onPostExecute(final Void result){
    				if (handler!=null){
    					handler.show(false);
    					handler.done(context);
    				}				
    				
    				// A null response gives no toast and no broadcast. A response with IsValid
    				// false still gets the update broadcast after its error toast.
    				if (response!=null){
    					if (!response.IsValid){
    						Toast.makeText(context, response.Message, Toast.LENGTH_SHORT).show();
    					}else
    					{    						
    						Toast.makeText(context, actionDelete(context), Toast.LENGTH_LONG).show();
    					}

    					//update status
    	        		String useThisId = EpgScheduleItem.this.Id;
    	        		//if parent we should broadcast that so
    	        		if (EpgScheduleItem.this.Parent!=null)
    	        		{
    	        			// With a parent, the broadcast action uses the parent's Id so
    	        			// listeners registered for the parent receive it.
    	        			useThisId = EpgScheduleItem.this.Parent.Id;
    	        		}
    	        		// Reason code 4 goes with deletions; stopRecording and scheduleRecording
    	        		// send 1.
    	        		int why = 4;
    					Intent i = new Intent("CONTENT_UPDATE" + useThisId);
    					i.putExtra("CONTENT_UPDATE_MESSAGE", why);
    					// Id must parse as an int here; a non-numeric Id throws
    					// NumberFormatException, which nothing in this method catches.
    					i.putExtra("CONTENT_UPDATE_ITEM", Integer.parseInt(EpgScheduleItem.this.Id));
    					i.putExtra("CONTENT_UPDATE_ITEM_GUID", EpgScheduleItem.this.Guid);    					
    		        	context.sendBroadcast(i);    					
    				} 			
    			}    			
    		};
			task.execute((Void[]) null);
			
    	}
	}
	
	// stop 
	@Override
	public void stopRecording(final Context context)
	{
    	// Unlike deleteRecording, no wait dialog is shown while the stop request runs.
    	if (this.canStop()){
    		com.cydarel.lib.common.LibApplication app = com.cydarel.lib.common.LibApplication.getInstance();
    		app.trackEvent("WatchLater", "Stop", this.Name, 0);
			AsyncTask<Void, Void, Void> task = new AsyncTask <Void, Void, Void>(){
    			BaseResponse response = null;
    			@Override
    			protected Void doInBackground(Void... params){
    				EpgScheduleService service = new EpgScheduleService(null, context);
    				response = service.StopRecording(EpgScheduleItem.this.Guid);
    	            return null;
    			}

    			@Override
    			protected void onPostExecute(final Void result){
    				if (response!=null){
    					if (!response.IsValid){
    						Toast.makeText(context, response.Message, Toast.LENGTH_SHORT).show();
    					}else
    					{    						
    						// The toast text is chosen before the status changes, so it still sees
    						// StatusNowRecording. The status then becomes StatusRecorded, so
    						// canStop turns false and canPlay stays true.
    						Toast.makeText(context, actionDelete(context), Toast.LENGTH_LONG).show();
    						EpgScheduleItem.this.ScheduleStatus = EpgScheduleItem.StatusRecorded;    						
    					}

    					//update status    	        		    					
    					int why = RECORDING_SAVED;
    					// Sent for both valid and invalid responses, always to this item's own Id,
    					// never to the parent's.
    					Intent i = new Intent("CONTENT_UPDATE" + EpgScheduleItem.this.Id);
    					i.putExtra("CONTENT_UPDATE_MESSAGE", why);    			    		
    		        	context.sendBroadcast(i);
    				} 			
    			}    			
    		};
			task.execute((Void[]) null);
    	}
    }
	
	//schedule a recording
    @Override
    public void addToRecord(final Context context)
    {
    	if (this.canRecord()){
    		// Requests a one-time recording with empty start and end times and no handler.
    		this.scheduleRecording(context, StatusScheduledToRecord, ScheduleRepeatEnumOnce,"", "",null);
    	}
	}
    
    //add to watch list
    @Override
    public void addToWatchLater(final Context context)
    {
    	if (this.canWatchLater()){
    		// Same request as addToRecord, but with StatusWatchList.
    		this.scheduleRecording(context, StatusWatchList, ScheduleRepeatEnumOnce,"", "",null);
    	}
	}
    
    public void scheduleRecording(final Context context, final int status, final int repeat, final String startTime, final String endTime, final Handler handler)
    {
    	// Nothing is tracked or sent unless DeviceUtil.IsDeviceActive returns true.
    	if (DeviceUtil.IsDeviceActive(context, false, false, false, true, 5, ""))
    	{
    		com.cydarel.lib.common.LibApplication app = com.cydarel.lib.common.LibApplication.getInstance();
    		app.trackEvent("WatchLater", "Add", this.Name, 0);
    		
    		AsyncTask<Void, Void, Void> task = new AsyncTask <Void, Void, Void>(){
    			ScheduleRecordingResult response = null;
    			@Override
    			protected Void doInBackground(Void... params){
    				EpgScheduleService service = new EpgScheduleService(null, context);
    				// The named variant is used only when both Guid and Name are non-empty. It
    				// also sends Name and Description; otherwise the plain call is made.
    				if (EpgScheduleItem.this.Guid!=null && EpgScheduleItem.this.Guid.length()>0 && EpgScheduleItem.this.Name!=null && EpgScheduleItem.this.Name.length()>0){
    					response = service.ScheduleRecordingWithName("0", EpgScheduleItem.this.ParentIdStr, EpgScheduleItem.this.Guid, status, startTime, endTime, EpgScheduleItem.this.Name, EpgScheduleItem.this.Description, repeat);
    				}else{
    					response = service.ScheduleRecording("0", EpgScheduleItem.this.ParentIdStr, EpgScheduleItem.this.Guid, status, startTime, endTime, repeat);
    				}    				    					
    	            return null;
    			}

    			@Override
    			protected void onPostExecute(final Void result){
    				// A null response sends no handler message and no broadcast.
    				if (response!=null){ 				
    					try{
    				    	if (handler!=null){					
    							// Message what 1 carries the keys Message, id and IsValid. id is
    							// the RecordingId on success and an empty string on failure.
    							Message msg = handler.obtainMessage(1);							
    							Bundle data = new Bundle();
    							data.putString("Message", response.Message);
    							if (response.IsValid)    							
    							{
    								data.putString("id", response.RecordingId);
    								data.putBoolean("IsValid", true);    							
    							}else
    							{
    								data.putString("id", "");
    								data.putBoolean("IsValid", false);
    							}

    							msg.setData(data);
    							msg.sendToTarget();
    				    	}
    				    	int why = 1;
    						Intent i = new Intent("CONTENT_UPDATE" + EpgScheduleItem.this.Id);
    						i.putExtra("CONTENT_UPDATE_MESSAGE", why);
    			        	// Listeners for this item's Id are notified with reason 1 whether or
    			        	// not the request succeeded.
    			        	context.sendBroadcast(i);    			        	
    			        }catch (Exception e)
    			        {
    			        	// Any failure while building or sending the message or broadcast is
    			        	// only logged.
    			        	Log.d(TAG,"scheduleRecording error: " + e.toString());
    			        }
    				} 			
    			}    			
    		};
			task.execute((Void[]) null);
    	}
    }    
}

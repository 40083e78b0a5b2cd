/*
 * Represents a live TV channel whose playable content is the first item of its program list,
 * fetched from the catalog service newest first. Playback starts in openFreeAirPlayer, which loads
 * and caches that item in mContent on a background task. It then either fetches the item's content
 * sources or resolves a stream URL, and hands the result to startPlay on the UI thread. startPlay
 * chooses between VLC playback and openContent, which launches the application's free-air player
 * by channel id. Recording and watch-later requests are forwarded to the current programme in mNow
 * and are refused while it is null.
 */
package com.cydarel.lib.data.tv;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.cydarel.lib.R;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.data.ContentBaseItem;
import com.cydarel.lib.data.ContentSourceItem;
import com.cydarel.lib.data.enums.OrderEnums;
import com.cydarel.lib.data.epg.EpgChannel;
import com.cydarel.lib.service.CatalogService;
import com.cydarel.lib.service.ContentSourceService;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.Utils;
import com.cydarel.lib.util.VLCUtil;

import java.util.ArrayList;

public class LiveChannel extends EpgChannel {
	private static String TAG="LiveChannel";
	/**
	 * Cached first program item; once set, later playback requests reuse it without reloading the
	 * list.
	 */
	ContentBaseItem mContent=null;
	/**
	 * First content source found for mContent; left unchanged when the service returns none, so a
	 * source from an earlier request can remain.
	 */
	ContentSourceItem mContentSource=null;
	public LiveChannel() {
		super();
		UseVLC=false;
	}

	/***
	 * Load the children of this item. 
	 * Also set ChildrenCount to the total number of children.
	 * 
	 * @param context Context
	 * @param handler The handler passed to the catalog service
	 * @param page If paged then the page from starting from 1
	 * @param pageSize  The page length
	 * 
	 * @return The children
	 */
	public ArrayList getChildren(Context context, Handler handler,int page,int pageSize) {
		// Loading is skipped while isLoading is set, and the current Children are then returned as
		// they are.
		Boolean needToLoad=needToLoad(page,pageSize);
		if(needToLoad && !isLoading) {
			isLoading=true;
		   	CatalogService catalogService=new CatalogService(handler, context);
	    	ArrayList<ContentBaseItem> Children =catalogService.GetProgramContentForUserAndOrder(Id,page,pageSize,OrderEnums.PlayOrderLatest);
	    	setChildren(Children);
	    	// The total reported by the service, not the size of this page, so callers can tell
	    	// that content exists even after a request with pageSize 1.
	    	ChildrenCount=catalogService.Length;
			isLoading=false;
		}
        return Children;               
	}	
	
	/**
	 * Returns false only when the VLC check fails; true means playback was started asynchronously,
	 * not that it succeeded.
	 */
	public Boolean viewInVLC(Context c) {
		boolean ok=true;
		if (!VLCUtil.checkVlc(c,true)) {
			ok=false;
		}else {
			openFreeAirPlayer(c,true);
		}
		return ok;
	}	
	public Boolean canPlay() {
		return true;
	}
	public String getFilePath(Context c,Handler handler) {
		String url="";
		ContentBaseItem contentItem=null;
		// Loads just the first item (page 1, size 1) when nothing is known yet; with
		// PlayOrderLatest that item is the latest one.
		if (ChildrenCount==0) {
			getChildren(c,handler,1,1);
		}
		if(Children!=null && ChildrenCount>0) {
			contentItem= (ContentBaseItem) Children.get(0);
			MediaObject=contentItem.MediaObject;
		}	
		if (contentItem!=null) {
			// MediaObject is copied again after the path is resolved, so the channel holds
			// whatever MediaObject the child has at that point.
			url=contentItem.getFilePath(c,handler);
			MediaObject=contentItem.MediaObject;
		}
		return url;
		
	}	
	
	
	public Boolean isLiveTV(){
		return true;
	}
	public boolean useDefailtImageSize() {
		return false;
	}
	public Boolean canRecord() {
		return (mNow!=null)? true:false;
	}
	public Boolean canWatchLater() {
		return (mNow!=null)? true:false;
	}
	public void addToRecord(Context context) {
		if(mNow!=null) {
			mNow.addToRecord(context);
		}
	}
	public void addToWatchLater(Context context) {
		if(mNow!=null) {
			mNow.addToWatchLater(context);
		}
	}	

	public void openFreeAirPlayer(final Context c, final Boolean wantToUseVLC)  {
		String msgStatus = c.getString(R.string.loading_navigation);
		// The same handler shows the loading status, is passed to the services in the background
		// and is dismissed in onPostExecute.
		final DefaultServiceHandler handler = new DefaultServiceHandler(c,msgStatus,true);
		
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()			{
			Boolean isValid=false;
			String msg="";
			String playUrl="";
			@Override
			protected Void doInBackground(Void... params) {
				// Requests up to 1000 items but keeps only the first, and only on the first
				// request for this channel.
				if (mContent==null) {
					getChildren(c,handler,1,1000);
					if (ChildrenCount>0 && Children!=null) {
						mContent= (ContentBaseItem) Children.get(0);
					}
				}
				if (mContent!=null) {
					// With neither VLC flag set, looks up content sources for the free-air player;
					// otherwise resolves a direct URL for VLC, leaving playUrl empty in the first
					// case.
					if (!wantToUseVLC && !UseVLC){
						ContentSourceService cs= new ContentSourceService(handler, c);
				    	ArrayList<ContentSourceItem> source=cs.GetProgramContentSourcesWithUserForDevice(mContent.Id);
				    	if (source!=null && source.size()>0) {
				    		mContentSource=source.get(0);
				    	}
				    	msg=cs.ServiceMessage;
					} else {
						playUrl=mContent.getFilePath(c,null);
						if(mContent.MediaObject!=null) {
							msg = mContent.MediaObject.Message;
							// Message takes priority; Note is used only when Message is empty.
							if (msg.length() == 0) {
								msg = mContent.MediaObject.Note;
							}								
						}
					}
					
				}
				return null;
			}
			@Override
			protected void onPostExecute(final Void unused)	{
				// Runs on the UI thread, so the progress indicator is cleared before any alert or
				// playback starts.
				handler.show(false);
	        	handler.done(c);
	        	startPlay(c,playUrl, wantToUseVLC, msg);
			}	
		};
        
        handler.show(true);
        task.execute((Void[]) null);
	}
	private void startPlay(Context c,String playUrl,Boolean wantToUseVLC,String msg) {
		// Any non-empty URL without ".mp4" sets UseVLC, and it stays set for later
		// calls on this channel.
		if (playUrl.length()>0 && !playUrl.contains(".mp4")) {
			UseVLC=true;
		}
		// With a message, the alert is shown and VLCUtil.checkVlc must pass before playing; with
		// no message the URL is played without that check.
		if (wantToUseVLC || UseVLC) {
			if(msg.length()>0) {
				Utils.AlertOk(c, "", msg);
				if(VLCUtil.checkVlc(c,false)) {
					String msgStatus = c.getString(R.string.loading_navigation);
					final DefaultServiceHandler handler = new DefaultServiceHandler(c,msgStatus,true);
					handler.show(true);
					VLCUtil.playUrl(c, playUrl,handler);
				}	
			} else {
				String msgStatus = c.getString(R.string.loading_navigation);
				final DefaultServiceHandler handler = new DefaultServiceHandler(c,msgStatus,true);
				handler.show(true);
				VLCUtil.playUrl(c, playUrl,handler);
			}
		} else {
			// Native path, also reached with an empty playUrl when neither VLC flag was set.
			if(msg.length()>0) {
				Utils.AlertOk(c, "", msg);	
			}	
			openContent(c);
		}
	}			
	private void openContent(Context c) {
		// The source reference holds the channel id after a '^' separator
		if(mContentSource!=null && mContentSource.Reference!=null) {
			// For a reference such as "src^42", info is ["src","42"] and channel 42 is launched; a
			// reference without '^' gives one element and nothing opens.
			String[] info = mContentSource.Reference.split("\\^");
			if(info.length>1 && DeviceUtil.isCloudAntenna()) {
		            try {
		            	int channelId=Integer.parseInt(info[1]);
		            	LibApplication app = LibApplication.getInstance();
		            	app.launchFreeAirPlayer(c,channelId);
		            	return;
		            } catch (Exception e) {
		                Log.d(TAG, "Failed in openContent: " + e.toString());
		            }
			}
		}		
		
	}
}

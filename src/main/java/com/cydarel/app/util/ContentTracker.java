/*
 * Measures how long content is actually played and reports it to an analytics service in
 * one-minute batches. The constructor opens a tracking session on a background task. For a live
 * service id above zero, a valid session starts a Handler loop that polls every 10 seconds through
 * mUpdateTrackerTask. Each poll calls calculateUpdateMills, which adds elapsed seconds only while
 * the VideoView, MediaPlayer or cast session reports playback. Once 60 seconds accumulate, the
 * runnable sends them, skipping the first full minute. stop, forceStop and resume end or restart
 * the loop, and a rejected report can show a dialog whose negative choice stops playback.
 */
package com.cydarel.app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.VideoView;

import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.data.OneTimeContentTrackingInfo;
import com.cydarel.app.service.AnalyticsService;
import com.cydarel.app.ui.controllers.PlaybackController;
import com.cydarel.lib.common.interfaces.ContentTrackerInterface;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.service.results.ContentTrackingInfo;
import com.cydarel.lib.service.results.ContentTrackingResponse;
import com.cydarel.lib.util.DebugUtil;
import com.cydarel.lib.util.DeviceUtil;

public class ContentTracker implements ContentTrackerInterface {
	
	// Statics
	private static int POLL_INTERVAL = 10;
	/**
	 * Accumulated seconds that trigger a report; with a 10 second poll that is about six playing
	 * polls.
	 */
	private static int UPDATE_INTERVAL = 60;
	// Variables
	private long mLastTime = 0;
	private int mTimePassed = 0;
	/**
	 * False until 60 seconds first accumulate; that first minute is discarded rather than
	 * reported.
	 */
	private Boolean mPastFirstMinute = false;
	/**
	 * Set true by the first calculation after a reset and false by remove; resume restarts the
	 * loop only while it is false, and stop reports only while it is true.
	 */
	private Boolean isTracking = false;
	// Objects
	public ContentTrackingInfo mContentTracker = null;
	/**
	 * Created on the constructing thread, so the poll runnable runs on that thread's looper, the
	 * main thread per the constructor note.
	 */
	private Handler mHandler = new Handler();
	private VideoView mVideoView = null;
	private MediaPlayer mMediaPlayer = null;
	private Context mContext = null;
	AnalyticsService mService = null;
	private int mCloudServiceIdToBill = 0;
	private int mCloudServiceType = 0;
	private int mLiveServiceIdToBill = 0;
	private int mLiveServiceType = 0;
	
	private VideoCastManager mCastManager = null;
	
	// App
	private CydarelApplication mApp;	
	// Parms
    String mContentId;
    String mContentSourceId;
    String mMediaContentId;
	
	// main thread	
	public ContentTracker(String contentId, 
			String contentSourceId, 
			String mediaContentId,
			VideoView videoView, 
			MediaPlayer mediaPlayer,
			final Context context, 
			VideoCastManager castManager,
			int _liveServiceIdToBill,
			int _liveServiceIdToBillType,
			int _cloudServiceIdToBill) {
		
		mCastManager = castManager;
		mLiveServiceIdToBill = _liveServiceIdToBill;
		mLiveServiceType = _liveServiceIdToBillType;
		mCloudServiceIdToBill = _cloudServiceIdToBill;
		
		mContext = context;

		// keep copy of parms
	    mContentId = contentId;
	    mContentSourceId = contentSourceId;		
	    mMediaContentId = mediaContentId;
	    
	    this.mVideoView = videoView;
	    this.mMediaPlayer = mediaPlayer;
	    mApp = CydarelApplication.getInstance();	
		
		mService = new AnalyticsService(new DefaultServiceHandler(context, "Connecting...", true), context);
		final String userId = mApp.getUserId_2();
			
		// if valid live
		if (mLiveServiceIdToBill > 0) {
			final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(final Void... params) {
					mContentTracker = mService.startTrackingWithServiceAndCloud(userId, contentId, contentSourceId, mLiveServiceIdToBill, mLiveServiceType, mCloudServiceIdToBill, mCloudServiceType);
					return null;
				}
	
				@Override
				protected void onPostExecute(final Void result) {
					// Polling starts here only once the service has returned a valid session.
					if(isValid()) {
						startTrack(true);
					} 
				}
			};
			task.execute((Void[])null);				
		} else {
			final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				OneTimeContentTrackingInfo mOneTimeTracker = null;
				@Override
				protected Void doInBackground(final Void... params) {
					mOneTimeTracker = mService.onetimeTrackingWithServiceAndCloud(userId, contentId, contentSourceId, 0, 15, mCloudServiceIdToBill, mCloudServiceType, 60);
					return null;
				}
	
				@Override
				protected void onPostExecute(final Void result) {
					
				}
			};
			task.execute((Void[])null);
		}
	}
	
	public void setCastManager(VideoCastManager newCastManager) {
		mCastManager = newCastManager;
	}
	
	
	public void setVideoView(VideoView videoView) {
		mVideoView = videoView;
	}
	
	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		mMediaPlayer = mediaPlayer;
	}
	
	public Boolean isValid() {
		// False when the session is missing or the service marked it invalid.
		return mContentTracker != null && mContentTracker.IsValid ? true : false;
	}
	
	private void startTrack(Boolean log) {
		long intval = calculateUpdateMills(false);
		if(log){
			reportLog("Start playback track for content: ", intval);
		}
		// The returned time is in SystemClock uptime, the clock postAtTime expects, so the first
		// poll runs 10 seconds from now.
		mHandler.postAtTime(mUpdateTrackerTask, intval);
		
	}
	
	private void remove() {
		isTracking = false;
		// Clears isTracking and drops any pending poll; the counters are left as they are.
		mHandler.removeCallbacks(mUpdateTrackerTask);
	}
	
	/**
	 * Sends nothing unless tracking started and the tracker is valid. The forced calculation counts
	 * the last interval regardless of playback state before the final track call.
	 */
	public void stop() {
		if(isTracking && isValid()) {
			remove();
			calculateUpdateMills(true);
			// Captured before the task runs, because onPostExecute resets mTimePassed after the
			// send.
			final int finalTimePassed = mTimePassed;
			final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(final Void... params) {
					mService.track(mContentTracker.Token, finalTimePassed, false);
					return null;
				}
	
				@Override
				protected void onPostExecute(final Void result) {
					reportLog("Stop fired playback for content: ", 0);
					mLastTime = 0;
					mTimePassed = 0;
				}
			};
			task.execute((Void[])null);
		} else {
			remove();
		}
	}
	
	/**
	 * Ends tracking without sending the accumulated seconds, unlike stop.
	 */
	public void forceStop() {
		remove();
		reportLog("Force Stop fired playback for content: ", 0);
		mLastTime = 0;
		mTimePassed = 0;
	}
	
	public void resume() {
		if(!isTracking) {
			startTrack(false);
		}
	}
	
	private void reportLog(String msg, long intval) {
		if(mContentTracker != null) {
			DebugUtil.LogI(this, msg  + mContentTracker.Token + ", seconds: " 
														+ Integer.toString(mTimePassed) + ", mLastTime: " 
														+ Long.toString(mLastTime) + ", nextUpdate: " 
														+ Long.toString(intval) , null);
		}
	}
	
	/**
	 * Returns the next poll time and updates mTimePassed as a side effect. When force is false,
	 * the elapsed interval counts only if a playback source reports playing, checked in the order
	 * video view, media player, remote cast.
	 */
	private long calculateUpdateMills(Boolean force){
		long intval = SystemClock.uptimeMillis();
		
		Boolean calculate = force;
		
		// Test for local play or cast play
        if (!force) 
        {
        	// Test for local
        	try {
	        	// An exception from the video view is ignored and leaves calculate false, so the
	        	// media player is tried next.
	        	if (mVideoView != null) {
	        		calculate = mVideoView.isPlaying();
	        	}
        	} catch (Exception ex) {
        		
        	}
        	
        	if (!calculate) {
	        	// Test mediaplayer
	        	if (mMediaPlayer != null) {
	        		calculate = mMediaPlayer.isPlaying();
	        	}
        	}
        	if (!calculate) {	
        		// test remote
	        	if (mCastManager != null) {
	        		calculate = PlaybackController.isPlayingRemotely(mCastManager, mMediaContentId, true, null);
	        	}
        	}
        }
        	
        // Initial update or no long register, set to 0 again
        if (mLastTime == 0) {
        	mTimePassed = 0;
        	isTracking = true;
        } else if (calculate) {
        	// The cast applies to the millisecond difference before the division, so 10450 ms adds
        	// 10 seconds and the remainder is dropped. A paused interval adds nothing but still
        	// moves mLastTime forward.
        	mTimePassed += (int)(intval - mLastTime) / 1000;
        } 
		mLastTime = intval;
		
		// next poll time
		intval = intval + (POLL_INTERVAL * 1000);
			
		return intval;
	}
	
	/**
	 * Runs once per poll on the handler, and the value from calculateUpdateMills is also the time
	 * of its next run.
	 */
	private Runnable mUpdateTrackerTask = new Runnable() {
	    public void run() {
	    	long intval = calculateUpdateMills(false);
	    	
	    	if (mTimePassed >= UPDATE_INTERVAL ) {
	    		// With steady playback, the first batch of 60 seconds only sets this flag, so
	    		// reports begin with the second minute.
	    		if(mPastFirstMinute) {
			    	reportLog("Fired playback for content: ", intval);
					if(isValid()) {
						
						final int finalTimePassed = mTimePassed;
						final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
							ContentTrackingResponse response = null;
							Boolean isActive = false;
							@Override
							protected Void doInBackground(final Void... params) {
								
								// did it
								response = mService.track(mContentTracker.Token, finalTimePassed, true);
								if(response != null) {
									
									// Test active
									if(!response.IsValid) {
										isActive = AccountUtil.IsDeviceActive(mContext, true, false, true, false, 0);
									}
									
									// new service or cloud id's?  if new cloud id then re-init
									if(response.NewServiceId.length() > 0 || response.NewCloudServiceId.length() > 0) {
										
										// re-init new data
										try {
											// Grab the current user Id.
											String userId = mApp.getUserId_2();
											// A blank user id skips the restart and keeps the old
											// session.
											if(userId.length() > 0) {
												
												// set the new 
												if(response.NewServiceId.length() > 0) {
													mLiveServiceIdToBill = Integer.parseInt(response.NewServiceId);
												}
												
												if(response.NewCloudServiceId.length() > 0) {
													mCloudServiceIdToBill = Integer.parseInt(response.NewCloudServiceId);
												}
												
												// Reporting interaction after start
												mContentTracker = mService.startTrackingWithServiceAndCloud(userId, 
																						mContentId, 
																						mContentSourceId, 
																						mLiveServiceIdToBill, 
																						mLiveServiceType,
																						mCloudServiceIdToBill,
																						mCloudServiceType);
											}
										} catch (Exception ex2) {
											
										}
									}
								}
								return null;
							}
						
							@Override
							protected void onPostExecute(final Void result) {	
								// A rejected report shows the live check when a live id is set,
								// otherwise the cloud upgrade prompt when a cloud id is set. Both
								// use mNoToServiceListener for the negative answer.
								if(response != null && !response.IsValid) {
									if(mLiveServiceIdToBill > 0) {
										AccountUtil.IsLiveActive(mContext,
			    								true, 
			    								mNoToServiceListener, 
			    								response.Message,
			    								null);
									} else if(mCloudServiceIdToBill > 0) {	
										DeviceUtil.CloudUpgradeNotNeeded(false, 
				    					   			mContext, 
				    					   			true, 
				    	    						mNoToServiceListener,
				    	    						response.Message, 
				    	    						mContext.getPackageName());
									}
								} 
							}
						};
						task.execute((Void[])null);
					}
	    		} else {
	    			mPastFirstMinute = true;
	    		}
		    	
				// Reset whether or not a report was sent, so each batch starts from zero.
				mTimePassed = 0;
			} 
	    	
	    	// poll again at the next interval
	    	mHandler.postAtTime(this, intval);
	    }
	};
	
	  // No to Service
	  private final DialogInterface.OnClickListener mNoToServiceListener = 
			  	new DialogInterface.OnClickListener() {
		    // Stops local playback, preferring the video view over the media player, then ends
		    // tracking without a final report.
		    public void onClick(DialogInterface dialog, int which) {
		    						    	
		    	// Stop local
				if (mVideoView != null) {					
					mVideoView.stopPlayback();
				} else if (mMediaPlayer != null) {
					mMediaPlayer.stop();
				}
				
				forceStop();
		    }		    
	  };    
}

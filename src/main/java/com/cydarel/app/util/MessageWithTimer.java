/*
 * Ends live playback after a fixed delay and then runs the live-access check. The constructor
 * schedules RemindTask on a java.util.Timer. When the task fires on the timer's thread, it cancels
 * and clears the timer, stops the video if it is playing, and calls AccountUtil.IsLiveActive. show
 * acts only once the timer is cleared, and kill cancels it early.
 */
package com.cydarel.app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.VideoView;

import com.cydarel.lib.common.interfaces.MessageWithTimerInterface;
import com.cydarel.lib.data.BaseItem;

import java.util.Timer;
import java.util.TimerTask;

public class MessageWithTimer implements MessageWithTimerInterface {

	private Timer timer = null;
	private VideoView mVideoView = null;
	private Context context;
	private DialogInterface.OnClickListener noListener = null;
	private BaseItem mItem = null;

	class RemindTask extends TimerTask {
		public void run() {
						
			// Reads the field once so that the cancel and the clear act on the same timer; a null
			// means kill already ran and the task does nothing.
			Timer t = timer;
			if(t != null) {
				t.cancel(); // Terminate the timer thread
				timer = null;				
				try {
					// Stop local
					if (mVideoView.isPlaying())					 {					
						mVideoView.stopPlayback();
					} 
				} catch (Exception ex) {
					
				}
				
				AccountUtil.IsLiveActive(context,
						true, 
						noListener, 
						"",
						mItem);
			}
		}
	}

	public MessageWithTimer(int seconds, VideoView videoView, Context _context, DialogInterface.OnClickListener _noListener, BaseItem _item) {		
		mItem = _item;
		noListener = _noListener;
		context = _context;
		mVideoView = videoView;
		timer = new Timer();
		// The delay is in whole seconds, e.g. 30 schedules the task 30000 ms later.
		timer.schedule(new RemindTask(), seconds*1000);
		
	}
	
	public Boolean show() {
		
		// A null timer means the task has fired or kill ran; while the task is still pending, show
		// returns false and does nothing.
		if(timer == null) {
			
			// Stop local
			if (mVideoView.isPlaying())					 {					
				mVideoView.stopPlayback();
			} 
			
			// check live active now
			return !AccountUtil.IsLiveActive(context,
					true, 
					noListener, 
					"",
					mItem) ? false : true;
			
		}
		
		return false;
		
	}
	
	/**
	 * Clearing the timer here also makes a later show take the expired path.
	 */
	public void kill() {
		Timer t = timer;
		if(t != null){
			t.cancel(); // Terminate the timer thread
			timer = null;			
		}
	}
}

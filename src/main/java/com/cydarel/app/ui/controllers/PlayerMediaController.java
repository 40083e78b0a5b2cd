/*
 * Extends the platform media controller so that showing and hiding it also toggles a title view
 * found in the activity. It also posts SHOW_PROGRESS or FADE_OUT messages to a handler supplied by
 * the caller. Once IsCompleted is true, both show methods do nothing. Each show and hide also
 * calls notifyContentTracker, which resumes or stops a tracker according to whether the video view
 * is playing.
 */
package com.cydarel.app.ui.controllers;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.cydarel.app.R;
import com.cydarel.app.util.ContentTracker;
import com.cydarel.lib.data.BaseItem;

public class PlayerMediaController extends MediaController {

	private TextView mTitle;
	private BaseItem mCurrentItem;
	private Activity mContext;
	private VideoView mVideoView;
	private ContentTracker mContentTracker;
	private Boolean mToggleTitle;
	/**
	 * Public flag the owner sets to suppress showing; neither show method resets it.
	 */
	public Boolean IsCompleted;
	public Handler mHandler;
	
	 /**
	  * Message codes sent with sendEmptyMessage; the supplied handler decides what they do.
	  */
	 public static final int SHOW_PROGRESS = 2;

    public static final int FADE_OUT = 1;
    
    

	public PlayerMediaController(BaseItem currentItem, Activity _context,
			VideoView videoView, Boolean toggleTitle,Handler handler) {
		super(_context);

		mContentTracker = null;
		mCurrentItem = null;
		mContext = null;
		mTitle = null;
		mVideoView = null;
		IsCompleted = false;
		mHandler = null;
		
		mHandler = handler;
		mToggleTitle = toggleTitle;
		mContext = _context;
		mCurrentItem = currentItem;
		mVideoView = videoView;

		if (mContentTracker != null) {
			mContentTracker.setVideoView(mVideoView);
		}

		// The title comes from the activity's layout, not the controller's, and may be absent,
		// which every later use checks.
		mTitle = (TextView) mContext.findViewById(R.id.video_item_title);
		if (mTitle != null && mCurrentItem != null) {
			mTitle.setText(mCurrentItem.Name);
		}

	}

	public void setContentTracker(ContentTracker contentTracker) {
	}

	public void setCurrentItem(BaseItem item) {
		mCurrentItem = item;
	}

	@Override
	public void hide() {

		
		super.hide();
		if (mTitle != null) {
			if (mCurrentItem != null) {
				// The title is hidden only for items that are not MP3 and only when title toggling
				// is on. FADE_OUT is sent only when there is a current item.
				if (!mCurrentItem.isMP3()) {
					if (mToggleTitle) {
						mTitle.setVisibility(View.GONE);
					}
				}
				notifyContentTracker();
				if (mHandler!=null) {
					mHandler.sendEmptyMessage(PlayerMediaController.FADE_OUT);
				}
			} else {
				// no current item
				if (mToggleTitle) {
					mTitle.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void show() {

		try {
			if (!IsCompleted) {
				if (!isShowing()) {	
					super.show();
				}
				if (mTitle != null && mToggleTitle) {
					mTitle.setVisibility(View.VISIBLE);

				}

				notifyContentTracker();
				if (mHandler!=null) {
					mHandler.sendEmptyMessage(PlayerMediaController.SHOW_PROGRESS);
				}
			}

		} catch (Exception ee) {
			System.err.println(ee);
		}

	}

	@Override
	public void show(int timeout) {
		
		// Exactly 3000 ms becomes 20000 ms. Any other value, including 0 for showing until hide(),
		// passes through unchanged.
		if (timeout == 3000) {
			// extend the default timeout
			timeout = 20000;
		}
		
		try {
			// mContext is declared as Activity, so the instanceof test holds whenever it is
			// non-null. Nothing is shown while the activity is finishing.
			if (mContext instanceof Activity &&  mContext.isFinishing()) {
				return;
			} 
		} catch (Exception ee) {
			
		}		
		
		try {
			if (!IsCompleted) {
				if (!isShowing()) {

					super.show(timeout);
				}
				if (mTitle != null && mToggleTitle) {
					mTitle.setVisibility(View.VISIBLE);
				}
				if (mHandler!=null) {
					mHandler.sendEmptyMessage(PlayerMediaController.SHOW_PROGRESS);
				}
				notifyContentTracker();
			}
		} catch (Exception ee) {
			System.err.println(ee);
		}

	}

	private void notifyContentTracker() {
		if (mContentTracker != null) {
			// Playing resumes tracking; paused, stopped or not yet started stops it.
			if (mVideoView.isPlaying()) {
				mContentTracker.resume();
			} else {
				mContentTracker.stop();
			}
		}

	}

}

/*
 * Runs an on-screen preview player for catalog items inside an activity, behind one shared
 * instance. init binds the activity's views, player controller and listeners; the playback methods
 * read those fields, so init must run first. startPlay resolves the item's file path off the UI
 * thread, and startPlayComplete loads it into the VideoView and lays out audio or video. Player
 * callbacks then start or stop tracking, pick the next item, or shut the preview. getNextVideo
 * picks items in order from the on-demand program, video queue, audio queue, then featured
 * programs, keeping a cursor for each between calls, while position and Playing/Paused/Stopped
 * state are written onto the item so it can resume later.
 */
package com.cydarel.app.ui.controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.data.AudioQueueCategoryItem;
import com.cydarel.app.data.Catalog;
import com.cydarel.app.data.CatalogItem;
import com.cydarel.app.data.FeaturedCategoryItem;
import com.cydarel.app.data.ProgramItem;
import com.cydarel.app.data.VideoQueueCategoryItem;
import com.cydarel.app.util.AccountUtil;
import com.cydarel.app.util.PlayerUtils;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.common.interfaces.ContentTrackerInterface;
import com.cydarel.lib.common.interfaces.MessageWithTimerInterface;
import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.data.CatalogItemVideoStatusEnum;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.util.DebugUtil;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.NetworkConnectivityListener;
import com.cydarel.lib.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Controller that manages the on screen preview
 *
 */

public class PreviewController
implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
		   MediaPlayer.OnBufferingUpdateListener, DialogInterface.OnClickListener, IPlaybackManagerConsumer
{
	// -----------------------------------------------------------------------------------
	// Constants
	// -----------------------------------------------------------------------------------
	private static PreviewController singleton = null;

	/**
	 * Timeout value handed to the media controller's show call after seeks, pauses and when audio
	 * items start.
	 */
	public static final int TIMEOUT = 20000;

	// -----------------------------------------------------------------------------------
	// Variables
	// -----------------------------------------------------------------------------------	

	private PlaybackManager mPlaybackManager;
	private NetworkConnectivityListener mNetworkConnectivityListener = null;
	private Activity mActivity;
	private int mVideoWidth, mVideoHeight;
	private BaseItem mCurrentItem = null;
	/**
	 * Filled by startPlay's background task; startPlayComplete treats an empty path as a failure
	 * and reports a playback issue instead of loading the view.
	 */
	private String mPath = "";
	/**
	 * Decides onError's behaviour: items the user picked get a retry or an error dialog, while
	 * items chosen automatically are skipped or paused.
	 */
	private Boolean mCurrentItemSelectedByUser = false;
	private ProgressBar mVideoLoadingProgress = null;
	private VideoCastManager mCastManager;
	private VideoView mVideoView = null;	
	/**
	 * Created by startTracking on the first prepare, seek or full buffer; stopTracking(true) drops
	 * it so the next item gets a fresh tracker.
	 */
	private ContentTrackerInterface mContentTracker = null;
	/**
	 * While non-null, startPlay refuses to begin playback; turnOffPreview kills it and clears it.
	 */
	private MessageWithTimerInterface mMessageWithTimer = null;
	private ImageView mVideoViewCoverArt = null;
	private WebView mVideoViewDesc = null;
	private LinearLayout mPreviewNavigation = null;
	private LinearLayout mListNavigation = null;
	private int mListNavigationWidth = 0;
	private PlayerMediaController mMediaController = null;
	private SurfaceView mVideoSurface = null;
	private MediaPlayer mMediaPlayer = null;
	private SurfaceHolder mMediaHolder = null;

	private TextView mTitle = null;
	/**
	 * Height given to the video view while an MP3 item plays, leaving room for cover art.
	 */
	private int mPictureSize = 0;
	/**
	 * Program whose remaining children play before any queue; getNextVideo sets it to null once
	 * the last child has passed.
	 */
	private ProgramItem mOnDemandProgram = null;
	private int mOnDemandProgramContentIndex = 0;
	/**
	 * Position of the current program in the featured category; it returns to 0 after the last
	 * program.
	 */
	private int mFeaturedProgramIndex = 0;
	/**
	 * Position of the next child to play inside the featured program chosen by
	 * mFeaturedProgramIndex.
	 */
	private int mFeaturedProgramContentIntex = 0;
	/**
	 * Next position in the video queue; -1 marks the queue used up, and no method here sets it
	 * back to zero.
	 */
	private int mVideoQueueIndex = 0;
	/**
	 * Same scheme as mVideoQueueIndex, for the audio queue.
	 */
	private int mAudioQueueIndex = 0;
	/**
	 * When true, onError shows nothing for items the user picked.
	 */
	public Boolean ErrorOnConnection = false;
	/**
	 * Set when onError shows the playback error dialog, cleared by the not-registered dialog
	 * listener.
	 */
	public Boolean mErrorDialogUp = false;

	/**
	 * Created on the thread that builds the controller; getIcon gets it so a late cover-art load
	 * can post mUpdateCoverArtResults back to that thread.
	 */
	final Handler mUpdateHandler = new Handler();

	/**
	 * Re-reads the icon after an asynchronous load and shows the cover art only if a bitmap is now
	 * available.
	 */
	final Runnable mUpdateCoverArtResults = new Runnable()
	{
		public void run()
		{
			Bitmap b = mCurrentItem.getIcon(mActivity, null, null, 180);

			if(b != null)
			{
				mVideoViewCoverArt.setImageBitmap(b);
				mVideoViewCoverArt.setVisibility(View.VISIBLE);
			}
			else
			{
				mVideoViewCoverArt.setVisibility(View.GONE);
			}
		}
	};
	
	// -----------------------------------------------------------------------------------
	// OnClick Listeners
	// -----------------------------------------------------------------------------------
	private final View.OnClickListener mCoverArtClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if(DeviceUtil.isKindle() == false)
				mMediaController.show();
		}
	};
	
	private final DialogInterface.OnClickListener mPlayErrorClickListener = new DialogInterface.OnClickListener()
	{ 
		public void onClick(DialogInterface dialog, int which)
		{
			if(which == DialogInterface.BUTTON_POSITIVE)
			{
				// togglePreview(false, false) stops with resume off, which marks the item Stopped
				// and hides the preview.
				togglePreview(false, false);
			}
		}
	};
	
	private final DialogInterface.OnClickListener mPlayErrorNotRegisteredClickListener = new DialogInterface.OnClickListener()
	{ 
		// Any button closes the preview; only the positive button also sends the user to the
		// upgrade or device-activation flow, chosen by Constants.SendForUpgrade.
		public void onClick(DialogInterface dialog, int which)
		{
			mErrorDialogUp = false;
			togglePreview(false, false);

			if(which == DialogInterface.BUTTON_POSITIVE)
			{
				if(Constants.SendForUpgrade) 
				{
					AccountUtil.AskUserForUpgrade(mActivity);
				} 
				else
				{
					AccountUtil.startDeviceActivation(mActivity, 5, "");
				}
			}
		}
	};

	private final DialogInterface.OnClickListener mNoToServiceListener = new DialogInterface.OnClickListener()
	{
		// Handed to the content tracker and the message timer as the callback that shuts the
		// preview.
		public void onClick(DialogInterface dialog, int which)
		{
			turnOffPreview();
		}
	};

	// -----------------------------------------------------------------------------------
	// Constructors
	// -----------------------------------------------------------------------------------
	public PreviewController() 
	{
		// Each construction replaces the shared instance, so getInstance returns the latest
		// controller even when it was built directly.
		singleton = this;
	}

	public Activity getActivity() { return mActivity; }
	
	public static PreviewController getInstance()
	{
		if(singleton == null)
		{
			singleton = new PreviewController();
		}

		return singleton;
	}

	// -----------------------------------------------------------------------------------
	// Methods
	// -----------------------------------------------------------------------------------
	public void init(Activity _activity, NetworkConnectivityListener _networkConnectivityListener,
					 VideoCastManager castManager, Handler handler)
	{
		// Destroys the manager from an earlier init before a new one is made for this activity, so
		// the old one does not stay active.
		if(mPlaybackManager != null)
		{
			mPlaybackManager.destroy();
		}
		
		mPlaybackManager = new PlaybackManager(_activity, this, _activity);
		mCastManager = castManager;
		mActivity = _activity;
		mNetworkConnectivityListener = _networkConnectivityListener;

		// Cached here and used later as the video view height for audio items.
		mPictureSize = Utils.getPictureSize(mActivity);
		
		mVideoView = (VideoView)mActivity.findViewById(R.id.video_preview);
		
		if(mContentTracker != null)
		{
			mContentTracker.setVideoView(mVideoView);
		}
		
		mVideoViewCoverArt = (ImageView)mActivity.findViewById(R.id.video_item_view_image);
		mTitle = (TextView)mActivity.findViewById(R.id.video_item_title);

		mVideoLoadingProgress = (ProgressBar)mActivity.findViewById(R.id.loadingVideoProgress);
		
		// The description and navigation views may be absent from the layout; if ListNavigation is
		// missing, getLayoutParams throws, and the catch keeps the fields already assigned.
		try
		{
			mVideoViewDesc = (WebView)mActivity.findViewById(R.id.video_preview_desc);
			mPreviewNavigation = (LinearLayout)mActivity.findViewById(R.id.PreviewNavigation);
			mListNavigation = (LinearLayout)mActivity.findViewById(R.id.ListNavigation);
			
			ViewGroup.LayoutParams p2 = mListNavigation.getLayoutParams();
			mListNavigationWidth  = p2.width;
		}
		catch(Exception e) { }
		
		// Hides the preview navigation at start when the application reports the preview off for
		// this view.
		if(mPreviewNavigation != null && CydarelApplication.getInstance().isPreviewOn(mVideoView) == false)
		{
			mPreviewNavigation.setVisibility(View.GONE);
		}
		
		// A new controller is made on each init and tied to this activity's VideoView; the three
		// listeners send the view's callbacks to this class.
		mMediaController = new PlayerMediaController(null, mActivity, mVideoView, true, handler);
		
		mVideoView.setMediaController(mMediaController);
		mVideoView.setKeepScreenOn(true);
		mVideoView.setWillNotCacheDrawing(false);

		mVideoView.setOnErrorListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnPreparedListener(this);
	}

	public Boolean requestAudioFocus()
	{
		return mPlaybackManager.requestAudioFocus();
	}
	
	/**
	 * Releases the playback manager and player, then stores Playing or Paused on the current item
	 * so a later session restores the same state.
	 */
	public void Destroy()
	{
		if(mPlaybackManager != null)
		{
			mPlaybackManager.destroy();
		}

		if(mMediaPlayer != null)
		{
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		if(mCurrentItem != null)
		{
			captureVideoStatus();
		}
	}
	
	/**
	 * Runs getNextVideo(false) in the background because it may fetch catalog pages; on the UI
	 * thread it turns the preview off when nothing was found, or makes the item current as not
	 * chosen by the user.
	 */
	public void getNextVideoAsync()
	{	
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{
			CatalogItem contentItem = null;

			@Override
			protected Void doInBackground(Void... params)
			{
				contentItem = getNextVideo(false);
				return null;
			}
			
			@Override
			protected void onPostExecute(final Void result)
			{
				if(contentItem == null)
				{
					togglePreview(false, false);
				}
				else
				{
					SetCurrentItem(contentItem, false);
				}
			}
		};

		task.execute((Void[]) null);
	}
	
	/**
	 * Returns the next item to play, or null when every source is used up, the featured cursor
	 * wraps, or a catalog call throws. When callSetCurrentItem is true it also makes the item
	 * current. The cursor fields advance as a side effect, so each call moves on.
	 */
	public CatalogItem getNextVideo(Boolean callSetCurrentItem)
	{
		CatalogItem contentItem = null;
		
		if(mCurrentItem != null)
		{
			// Marks the finished item as completed before moving on.
			mCurrentItem.recordViewingCompleted(mActivity);
		}
		
		// Are there more on demand items
		if(mOnDemandProgram != null && mCurrentItem != null && mOnDemandProgram.Children != null)
		{
			// Linear search for the current item; index ends one past the match, which is the
			// position of the next child. Example: children A, B, C with B current stops at index
			// 2, so C is chosen.
			Iterator<CatalogItem> itr = mOnDemandProgram.Children.iterator();
			int index = 0;
			Boolean found = false;
			
			while(itr.hasNext() && found == false)
			{
				CatalogItem item = itr.next();
				
				if(item.Id.equals(mCurrentItem.Id))
				{
					found = true;
				}
				
				index++;
			}
			
			if(found == true)
			{
				// Grab the next video in the program
				int pageChildren = index / 20 + 1;

				if(pageChildren == 0)
				{
					pageChildren = 1;
				}

				ArrayList<CatalogItem> listContent = mOnDemandProgram.getChildren(mActivity, null, pageChildren, 20);

				// The current item was the last child, so the program is dropped and the code
				// falls through to the queues.
				if(index == mOnDemandProgram.ChildrenCount)
				{
					mOnDemandProgram = null;
				}
				else if(listContent != null && listContent.size() > index)
				{
					contentItem = listContent.get(index);
					
					if(contentItem != null)
					{
						if(callSetCurrentItem == true)
						{
							SetCurrentItem(contentItem, false);
						}

						return contentItem;
					}
				}
			}
		}
		
		try
		{
			Boolean notFound = true;
			
			// Check of the video queue has items
			if(mVideoQueueIndex >= 0 && 
					AccountUtil.IsDeviceActive(mActivity, false, false, false, false, 1) == true)
			{
				VideoQueueCategoryItem queue = VideoQueueCategoryItem.getInstance();
				int pageChildren = mVideoQueueIndex / 20 + 1;
				
				if(pageChildren == 0)
				{
					++pageChildren;
				}
				
				ArrayList<CatalogItem> listContent = queue.getChildren(mActivity, null, pageChildren, 20);

				// The queue is marked used up with -1 when the cursor reaches the child count or
				// the fetched page is too short.
				if(mVideoQueueIndex == queue.ChildrenCount)
				{
					mVideoQueueIndex = -1;
				}
				else if(listContent != null && listContent.size() > mVideoQueueIndex)
				{
					contentItem = listContent.get(mVideoQueueIndex);
					// The cursor moves past the item taken, so the next call returns the following
					// entry.
					++mVideoQueueIndex;
					
					if(contentItem != null)
					{
						notFound = false;
						
						if(callSetCurrentItem == true)
						{
							SetCurrentItem(contentItem, false);
						}

						return contentItem;
					}
				}
				else
				{
					mVideoQueueIndex = -1;
				}
			}

			// The audio queue uses the same cursor scheme and is tried only when the video queue
			// gave nothing.
			if((notFound == true && mAudioQueueIndex >= 0) && 
					AccountUtil.IsDeviceActive(mActivity, false, false, false, false, 1) == true)
			{
				AudioQueueCategoryItem queue = AudioQueueCategoryItem.getInstance();
				int pageChildren = mAudioQueueIndex / 20 + 1;
				
				if(pageChildren == 0)
				{
					pageChildren = 1;
				}
				
				ArrayList<CatalogItem> listContent = queue.getChildren(mActivity, null, pageChildren, 20);

				if(mAudioQueueIndex == queue.ChildrenCount)
				{
					mAudioQueueIndex = -1;
				}
				else if(listContent != null && listContent.size() > mAudioQueueIndex)
				{
					contentItem = listContent.get(mAudioQueueIndex);
					++mAudioQueueIndex;
					
					if(contentItem != null)
					{
						notFound = false;
						
						if(callSetCurrentItem == true)
						{
							SetCurrentItem(contentItem, false);
						}
						
						return contentItem;
					}
				}
				else
				{
					mAudioQueueIndex = -1;
				}
			}

			if(notFound == true)
			{
				// Featured content uses two cursors: one picks the program, the other picks the
				// child inside it.
				FeaturedCategoryItem featuredCategory = FeaturedCategoryItem.getInstance();
				int page = mFeaturedProgramIndex / 20 + 1;
				
				if(page == 0)
				{
					++page;
				}

				ArrayList<CatalogItem> list = featuredCategory.getChildren(mActivity, null, page, 20);

				// If featured index reached the child count reset featured index
				if(mFeaturedProgramIndex == featuredCategory.ChildrenCount)
				{
					// Past the last program the cursor wraps to 0, but this call returns null, so
					// getNextVideoAsync turns the preview off.
					mFeaturedProgramIndex = 0;
				}
				else if(list != null && list.size() > mFeaturedProgramIndex)
				{
					CatalogItem item = list.get(mFeaturedProgramIndex);
					
					if(item == null)
					{
						// A null entry at position 0 means there is no featured content at all; at
						// any other position the walk starts again from the first program.
						if(mFeaturedProgramIndex == 0)
						{
							// No featured content just turn off the preview and return
							turnOffPreview();
						}
						else
						{
							mFeaturedProgramIndex = 0;
						}
					}
					else
					{
						// Grab the content from the featured program
						// Play the next video in the program
						int pageChildren = mFeaturedProgramContentIntex / 20 + 1;

						if(pageChildren == 0)
						{
							pageChildren = 1;
						}
						
						ArrayList<CatalogItem> listContent = item.getChildren(mActivity, null, pageChildren, 20);
						
						// After a program's last child, the walk moves to the next program and
						// this call returns null. Example: with 3 children, positions 0, 1 and 2
						// return items, and position 3 advances the program.
						if(mFeaturedProgramContentIntex == item.ChildrenCount)
						{
							++mFeaturedProgramIndex;
							mFeaturedProgramContentIntex = 0;
						}
						else if(listContent != null && listContent.size() > mFeaturedProgramContentIntex)
						{
							contentItem = listContent.get(mFeaturedProgramContentIntex);
							++mFeaturedProgramContentIntex;
							
							if(contentItem != null)
							{
								if(callSetCurrentItem == true)
								{
									SetCurrentItem(contentItem, false);
								}

								return contentItem;
							}
						}						
						else
						{
							// Nothing to play so get next one
							++mFeaturedProgramIndex;
							mFeaturedProgramContentIntex = 0;
							
							return getNextVideo(callSetCurrentItem);
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			contentItem = null;
			// A failure in any catalog fetch is logged and reported as no next item.
			DebugUtil.LogE(this, "Failed with GetNextVideo", ex);
		}
		
		return contentItem;
	}
	
	/**
	 * getNextVideo then plays this program's children that come after the current item before it
	 * turns to the queues.
	 */
	public void setOnDemandProgram(ProgramItem program)
	{
		mOnDemandProgram = program;
	}
	
	public void setOnDemandProgramContentIndex(ProgramItem program, int index)
	{
		
	}
	
	/**
	 * While background play is on and the background controller holds an item, that item replaces
	 * the preview's current item, so both controllers report the same item.
	 */
	public BaseItem getCurrentItem()
	{
		LibApplication app = CydarelApplication.getInstance();
		
		if(app.isBackgroundPlayOn() == true)
		{
			BackgroundPlayController controller = BackgroundPlayController.getInstance(); 
			BaseItem item = controller.getCurrentItem();
			
			if(item != null)
			{
				mCurrentItem = item;
			}
		}
		
		return mCurrentItem;
	}
	
	/**
	 * Switching to a different item drops the tracker and stops playback with its resume state
	 * kept. A null item or no video view clears the catalog's current item and turns the preview
	 * off. Playback starts only while the preview flag is on.
	 */
	public void SetCurrentItem(BaseItem _item, Boolean _CurrentItemSelectedByUser)
	{
		mCurrentItemSelectedByUser = _CurrentItemSelectedByUser;
		
		if(mCurrentItem != null && mCurrentItem != _item)
		{
			stopTracking(true);
			stopPlay(true);			
		}

		if(_item != null && mVideoView != null)
		{
			mCurrentItem = _item;
			
			if(mMediaController != null)
			{
				mMediaController.setCurrentItem(_item);
			}
			
			if(CydarelApplication.getInstance().isPreviewOn() == true)
			{
				startPlay(true);
			}
			
			// Need to update our current item
			Catalog.getInstance().setCurrentItem(mCurrentItem);
		}
		else
		{
			mCurrentItem = null;
			Catalog.getInstance().setCurrentItem(null);
			turnOffPreview();
		}
	}
	
	/**
	 * Turning on records the flag, then resumes the current item, or takes over the background
	 * item, or fetches the next item asynchronously. Turning off stops with resume off and clears
	 * the flag. Returns true only when turning on.
	 */
	public Boolean togglePreview(Boolean turnOn, Boolean forceStart)
	{
		Boolean previewOn = false;
		CydarelApplication app = CydarelApplication.getInstance();
		
		if(turnOn == true)
		{
			previewOn = true;
			app.trackEvent("Preview", "true", "", 0);
			app.setPreview(turnOn);
			
			Boolean getNext = true;
			
			if(mCurrentItem != null)
			{
				getNext = false;
				startPlay(forceStart);
			}
			else if(app.isBackgroundPlayOn() == true)
			{
				BackgroundPlayController controller = BackgroundPlayController.getInstance(); 
				mCurrentItem = controller.getCurrentItem();

				if(mCurrentItem != null)
				{
					getNext = false;
					// Background play stops before the preview starts the same item, so they do
					// not both play.
					controller.stopPlay(true);
					startPlay(forceStart);
				}
			}
				
			if(getNext == true)
			{
				getNextVideoAsync();
			}
		}
		else
		{
			LibApplication.getInstance().trackEvent("Preview", "false", "", 0);
			stopPlay(false);
			app.setPreview(turnOn);
		}
		
		return previewOn;
	}
	
	/**
	 * Acts only while playing. Moves 10000 ms ahead of the current position (5000 becomes 15000);
	 * with movePos false it only focuses the view and shows the controls.
	 */
	public void fastForward(Boolean movePos)
	{
		if(isPlaying() == true)
		{
			mVideoView.requestFocus();
			
			if(DeviceUtil.isKindle() == false)
				mMediaController.show(TIMEOUT);

			int pos = PlayerUtils.getCurrentPosition(mVideoView);

			pos += 10000;

			if(movePos == true)
			{
				mVideoView.seekTo(pos);
			}
		}	
	}
	
	/**
	 * Same as fastForward but backwards, clamped at 0; a position of 4000 becomes 0 rather than
	 * -6000.
	 */
	public void rewind(Boolean movePos)
	{
		if(isPlaying() == true)
		{
			mVideoView.requestFocus();

			int pos = PlayerUtils.getCurrentPosition(mVideoView);

			if(DeviceUtil.isKindle() == false)
				mMediaController.show(TIMEOUT);

			pos -= 10000;

			if(pos < 0)
			{
				pos = 0;
			}

			if(movePos == true)
			{
				mVideoView.seekTo(pos);
			}
		}
	}

	/**
	 * Checks, in order, that the item can play, that no message timer is active, that it is not
	 * playing on a cast device, that transcoding is finished and that it is not geo-blocked. Then
	 * it resolves the path in the background behind a progress handler. start=false loads the item
	 * without running it unless it was Paused.
	 */
	public void startPlay(final Boolean start)
	{
		if(mCurrentItem == null || mCurrentItem.canPlay() == false)
		{
			return;
		}

		if(mMessageWithTimer != null)
		{
			// A show call with timeout 1 followed by hide leaves the controller hidden.
			mMediaController.show(1);
			mMediaController.hide();
			return;
		}

		if(PlaybackController.isPlayingRemotely(mCastManager, mCurrentItem.getMediaInfoContentId(), true, mCurrentItem) == true)
		{
			turnOffPreview();
			return;
		}
		
		Display display = ((WindowManager)mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		display.getOrientation();

		// An unfinished transcode shows its status in an alert and closes the preview instead of
		// playing.
		if(mCurrentItem.transcodeCompleted() == false)
		{
			String status = mCurrentItem.transcodeStatus(mActivity);
			String descr = String.format(mActivity.getString(R.string.transcode_status_message), status);
			
			Utils.AlertOk(mActivity, mActivity.getString(R.string.transcode_status_title), descr);

			turnOffPreview();
		}
		else if(mCurrentItem.isGeoBlocked(mActivity, null) == true)
		{
			turnOffPreview();
		}
		else
		{
			String msgStatus = mActivity.getString(R.string.loading_navigation);
			final DefaultServiceHandler handler = new DefaultServiceHandler(mActivity, msgStatus, true);
			
			handler.show(true);

			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
			{
				@Override
				protected Void doInBackground(Void... params)
				{
					// Checked again on the worker thread because SetCurrentItem can clear the item
					// on the UI thread during the fetch.
					if(mCurrentItem != null)
					{
						mPath = mCurrentItem.getFilePath(mActivity, handler);
					}
					
					return null;
				}
				@Override
				protected void onPostExecute(final Void result)
				{
					handler.show(false);
					startPlayComplete(start);
				}
			};
			
			task.execute((Void[]) null);
		}
	}
	
	/**
	 * Finishes startPlay on the UI thread. An empty path reports a playback issue with codes 0 and
	 * 0. Otherwise it loads the source, lays out for audio or video, restores the saved position
	 * and, if audio focus is granted, starts or re-pauses.
	 */
	public void startPlayComplete(Boolean start)
	{
		if(mPath.length() == 0)
		{
			PlayerUtils.reportPlaybackIssue(mActivity, mPlayErrorClickListener, 
					mPlayErrorNotRegisteredClickListener, mCurrentItem, 0, 0);
		}
		else
		{
			try
			{
				// Streaming paths go in as a parsed URI; anything else is treated as a local file
				// path.
				if(PlayerUtils.isStreamingPath(mPath) == true)
				{
					mVideoView.setVideoURI(Uri.parse(mPath));
				}
				else
				{
					mVideoView.setVideoPath(mPath);
				}
			}
			catch(Exception ex)
			{
				DebugUtil.LogE(this, "startPlayComplete", ex);
			}
			
			mVideoView.requestFocus();
			
			if(mCurrentItem != null)
			{
				if(mCurrentItem.isMP3() == true)
				{
                    // Audio items get a fixed-height view and visible cover art, and the controls
                    // stay up. The icon may arrive later through mUpdateHandler, and the default
                    // logo fills in until then.
                    ViewGroup.LayoutParams p = mVideoView.getLayoutParams(); 
                    p.height = mPictureSize;

					mVideoView.setLayoutParams(p);
					
					if(DeviceUtil.isKindle() == false)
						mMediaController.show(TIMEOUT);
					
					mVideoViewCoverArt.setVisibility(View.VISIBLE);
					Bitmap b = mCurrentItem.getIcon(mActivity, mUpdateHandler, mUpdateCoverArtResults, 180);
					
					if(b != null)
					{
						mVideoViewCoverArt.setImageBitmap(b);
					}
					else
					{
						mVideoViewCoverArt.setImageBitmap(CydarelApplication.getDefaultLogo(mActivity));
					}
					
					mVideoViewCoverArt.setOnClickListener(mCoverArtClickListener);
					mTitle.setOnClickListener(mCoverArtClickListener);
				}
				else
				{
					// Video items hide the cover art and let the view wrap its content.
					mVideoViewCoverArt.setVisibility(View.GONE);
					ViewGroup.LayoutParams p = mVideoView.getLayoutParams(); 
					p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					mVideoView.setLayoutParams(p);

					if(DeviceUtil.isKindle() == false)
					{
						mMediaController.show(1);
						mMediaController.hide();
					}
				}
				
				try
				{
					if(mVideoView != null)
					{
						mVideoView.setVisibility(View.VISIBLE);
					}
				}
				catch(Exception e) { }
				
				// Resumes from the saved position only when it is positive and the item allows
				// resuming.
				if(mCurrentItem.CurrentPosition > 0 && mCurrentItem.canResume() == true)
				{
					mVideoView.seekTo(mCurrentItem.CurrentPosition);
				}
				
				if(mVideoViewDesc != null)
				{
					String description = mCurrentItem.Description;
					
					// Hidden when there is no description or the item asks for the embedded web
					// view.
					if(description == null || description.length() == 0 || mCurrentItem.viewInWebViewEmbed() == true)
					{
						mVideoViewDesc.setVisibility(View.GONE);
					}
					else
					{
						mVideoViewDesc.setVisibility(View.VISIBLE);
						mVideoViewDesc.loadDataWithBaseURL(null, mCurrentItem.getDescription(), "text/html", "utf-8", null);
					}
				}
				
				if(mPreviewNavigation != null)
				{
					mPreviewNavigation.setVisibility(View.VISIBLE);
				}
				
				BackgroundPlayController mBackgroundPlayController = BackgroundPlayController.getInstance();

				// Binds the background player and stops it before the preview claims audio focus.
				mBackgroundPlayController.bindService();
				mBackgroundPlayController.stopPlay(true);

				// Playback needs audio focus; a refusal is reported with code 100000.
				if(mPlaybackManager.requestAudioFocus() == true)
				{
					if(start == true)
					{
						// The spinner stays visible until onPrepared, onSeekComplete or a full
						// buffer hides it.
						mVideoLoadingProgress.setVisibility(View.VISIBLE);		
						mVideoView.start();

						// A ContentStatus of -1 is replaced with 2 when playback starts.
						if(mCurrentItem.ContentStatus == -1)
						{
							mCurrentItem.ContentStatus = 2;
						}

						mCurrentItem.mVideoStatus = CatalogItemVideoStatusEnum.Playing;
						mCurrentItem.recordViewing(mActivity, null);
						
						LibApplication.getInstance().trackEvent("Media", "Preview Play", mCurrentItem.Name, 0);

						checkPlaybackMessage();
					}
					else if(mCurrentItem.mVideoStatus == CatalogItemVideoStatusEnum.Paused)
					{
						// A Paused item is started and paused at once, so the view ends paused at
						// the restored position with tracking stopped.
						mVideoLoadingProgress.setVisibility(View.VISIBLE);		
						mVideoView.start();
						mVideoView.pause();
						stopTracking(false);
					}
				}
				else
				{
					PlayerUtils.reportPlaybackIssue(mActivity, mPlayErrorClickListener, 
							mPlayErrorNotRegisteredClickListener, mCurrentItem, 100000, 0);
				}
			}
		}
	}

	private void checkPlaybackMessage()
	{
		if(mCurrentItem != null && mCurrentItem.MediaObject != null)
		{
			String msg = mCurrentItem.MediaObject.getUserMessage();

			// Shows the media object's message only when it is non-empty.
			if(msg.length() > 0)
			{
				Utils.AlertOk(mActivity, mCurrentItem.MediaObject.Title, msg);
			}
		}
	}

	/**
	 * Saves a positive position, then marks the item Stopped or, with resume, records Playing or
	 * Paused. It pauses the view, stores the position and stops tracking while keeping the
	 * tracker. Without resume it also turns the preview off. Returns true when an item was
	 * present.
	 */
	public Boolean stopPlay(Boolean resume)
	{
		Boolean ret = false;

		if(mVideoLoadingProgress != null)
		{
			try
			{
				mVideoLoadingProgress.setVisibility(View.GONE);
			}
			catch(Exception ex)
			{
				DebugUtil.LogE(this, "stopPlay mVideoLoadingProgress.setVisibility", ex);
			}
		}
		
		if(mCurrentItem != null)
		{
			ret = true;
			int pos = PlayerUtils.getCurrentPosition(mVideoView);

			if(pos > 0)
			{
				mCurrentItem.CurrentPosition = pos;
			}

			if(resume == false)
			{
				mCurrentItem.mVideoStatus = CatalogItemVideoStatusEnum.Stopped;
			}
			else
			{
				// Captured before the pause below, so an item that was playing keeps Playing and
				// resumePlay will start it again.
				captureVideoStatus();
			}

			try
			{
				if(mVideoView.isPlaying() == true)
				{
					mVideoView.pause();
				}
			}
			catch(Exception e) { }

			if(pos > 0)
			{
				mCurrentItem.recordViewingPosition(mActivity, pos);
			}

			LibApplication.getInstance().trackEvent("Media", "Preview Stop", mCurrentItem.Name, 0);

			stopTracking(false);
		}

		if(resume == false)
		{
			turnOffPreview();
		}

		return ret;
	}

	/**
	 * Does nothing and returns false unless the view is playing; otherwise it stores the position,
	 * pauses and leaves the controls showing.
	 */
	public Boolean pausePlay()
	{
		Boolean ret = false;

		if(isPlaying() == false)
		{
			return ret;
		}
		
		if(mCurrentItem != null)
		{
			ret = true;
			int pos = PlayerUtils.getCurrentPosition(mVideoView);
			
			if(pos > 0)
			{
				mCurrentItem.CurrentPosition = pos;
			}

			mVideoView.pause();
			mMediaController.show(TIMEOUT);
			// Runs after the pause, so the view is no longer playing and the item is marked
			// Paused.
			captureVideoStatus();
			
			if(pos > 0)
			{
				mCurrentItem.recordViewingPosition(mActivity, pos);
			}

			LibApplication.getInstance().trackEvent("Media", "Preview Pause", mCurrentItem.Name, 0);

			stopTracking(false);
		}
		
		return ret;
	}
	
	/**
	 * When nothing is playing and the preview is on, restarts the item according to its saved
	 * status: Playing starts it and Paused loads it paused. A Stopped item stays idle. Returns
	 * false only when an item exists but the preview is off.
	 */
	public Boolean resumePlay()
	{
		Boolean ret = false;
		
		if(isPlaying() == false)
		{
			if(mCurrentItem != null)
			{
				mMediaController.setCurrentItem(mCurrentItem);

				if(CydarelApplication.getInstance().isPreviewOn() == false)
				{
					return ret;
				}

				if(mCurrentItem.mVideoStatus == CatalogItemVideoStatusEnum.Playing)
				{
					startPlay(true);

					if(DeviceUtil.isKindle() == false)
					{
						mMediaController.show(1);
						mMediaController.hide();
					}
				}
				else if(mCurrentItem.mVideoStatus == CatalogItemVideoStatusEnum.Paused)
				{
					startPlay(false);

					if(DeviceUtil.isKindle() == false)
					{
						mMediaController.show(1);
						mMediaController.hide();
					}
				}
			}
		}

		ret = true;

		return ret;
	}
	
	/**
	 * A missing view or an exception from the view counts as not playing.
	 */
	public Boolean isPlaying()
	{
		Boolean playing;
		
		try
		{
			if(mVideoView == null)
			{
				playing = false;		
			}
			else
			{
				playing = mVideoView.isPlaying();
			}
		}
		catch(Exception e)
		{
			playing = false;
		}

		return playing;
	} 
	
	/**
	 * Requires a non-null current item; status becomes Playing if the view is playing, otherwise Paused.
	 */
	public void captureVideoStatus()
	{
		// Because isPlaying turns a null view into false, a missing view records Paused.
		if(isPlaying() == true)
		{
			mCurrentItem.mVideoStatus = CatalogItemVideoStatusEnum.Playing;
		}
		else
		{
			mCurrentItem.mVideoStatus = CatalogItemVideoStatusEnum.Paused;
		}
	}

	/**
	 * Clears the preview flag and hides every preview view without stopping the player itself.
	 * Killing the message timer here lets startPlay proceed next time; exceptions are only logged.
	 */
	public void turnOffPreview()
	{
		try
		{
			CydarelApplication app = CydarelApplication.getInstance();

			app.setPreview(false);

			if(mVideoView != null)
			{
				mVideoView.setVisibility(View.GONE);
			}
			
			if(mVideoViewCoverArt != null)
			{
				mVideoViewCoverArt.setVisibility(View.GONE);
			}
			
			if(mVideoViewDesc != null)
			{
				mVideoViewDesc.setVisibility(View.GONE);
			}
			
			if(mPreviewNavigation != null)
			{
				mPreviewNavigation.setVisibility(View.GONE);
			}

			if(mMessageWithTimer != null)
			{
				mMessageWithTimer.kill();
				mMessageWithTimer = null;			
			}
		}
		catch(Exception ex)
		{
			DebugUtil.LogE(this, "turnOffPreview", ex);	
		}
	}
	
	// Implementation of MediaPlayer.OnErrorListener
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		// Reports the player's what code with the error event.
		if(mCurrentItem != null)
		{
			CydarelApplication app = CydarelApplication.getInstance();
			app.trackEvent("Media", "Playback Error", mCurrentItem.Name, what);

			stopTracking(false);
		}
		
		mVideoLoadingProgress.setVisibility(View.GONE);

		// User-picked items try another source through playAnother, or show the error dialog when
		// none is left, unless ErrorOnConnection is set. Items chosen automatically while the
		// preview is on pause with their resume state kept when the network state is not 1, and
		// otherwise skip to the next item.
		if(mCurrentItemSelectedByUser == true)
		{
			if(ErrorOnConnection == false)
			{
				if(mCurrentItem.playAnother(mActivity) == false)
				{
					PlayerUtils.reportPlaybackIssue(mActivity, mPlayErrorClickListener, 
							mPlayErrorNotRegisteredClickListener, mCurrentItem, what, extra);
					
					mErrorDialogUp = true;
				}
				else
				{
					startPlay(true);
				}
			}
		}
		else if(CydarelApplication.getInstance().isPreviewOn() == true && mNetworkConnectivityListener != null)
		{
			if(mNetworkConnectivityListener.getState() != 1)
			{
				stopPlay(true);
			}
			else
			{
				getNextVideoAsync();
			}
		}
		
		// Returning true marks the error as handled, so VideoView shows no error dialog of its own
		// and does not call onCompletion.
		return true;
	}
	
	// Implementation of MediaPlayer.OnCompletionListener
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		if(mCurrentItem != null)
		{
			LibApplication.getInstance().trackEvent("Media", "Preview Completed", mCurrentItem.Name, 0);

			stopTracking(false);
		}
		
		mVideoLoadingProgress.setVisibility(View.GONE);
		
		// Moves on to the next item only while the preview is on.
		if(CydarelApplication.getInstance().isPreviewOn() == true)
		{		
			getNextVideoAsync();
		}
	}

	// Implementation of DialogInterface.OnClickListener
   	@Override
	public void onClick(DialogInterface dialog, int which)
	{		
		// Dismissing a dialog that uses this listener moves on to the next item while the preview
		// is on.
		if(CydarelApplication.getInstance().isPreviewOn() == true)
		{		
			getNextVideoAsync();
		}
	}
	
	// Implementation of MediaPlayer.OnPreparedListener
	@Override
	public void onPrepared(MediaPlayer mp)
	{
		mVideoLoadingProgress.setVisibility(View.GONE);
		
		// Creates the tracker for a new item, or resumes the existing one after a pause.
		startTracking();
	}

	// Implementation of MediaPlayer.OnSeekCompleteListener
	@Override
	public void onSeekComplete(MediaPlayer mp)
	{
		mVideoLoadingProgress.setVisibility(View.GONE);

		startTracking();
	}

	// Implementation of MediaPlayer.OnBufferingUpdateListener
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
		// Tracking starts only once buffering reports 100 percent.
		if(percent == 100)
		{
			startTracking();
			mVideoLoadingProgress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Handles the media stop, pause and play keys and returns false for any other key so the
	 * caller can process it. Play resumes a Paused item in place and otherwise runs the full
	 * startPlay.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = true;

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_MEDIA_STOP:
			{
				stopPlay(false);
				break;
			}
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
			{
				pausePlay(); 
	
				break;
			}
			case KeyEvent.KEYCODE_MEDIA_PLAY:
			{
				if(mCurrentItem != null)
				{
					if(mCurrentItem.mVideoStatus == CatalogItemVideoStatusEnum.Paused)
					{
						mVideoView.start();
					}
					else
					{
						startPlay(true);
					}
				}
				break;
			}
			default:
				handled = false;
				break;
		}

		return handled;
	}

	/**
	 * The first call for an item creates the tracker and, if none exists, the message timer; later
	 * calls resume both. Because stopTracking(false) keeps the tracker, a pause and resume reuse
	 * the same one.
	 */
	private void startTracking()
	{
		if(mCurrentItem != null && mContentTracker == null)
		{
			mContentTracker = mCurrentItem.startTracking(mVideoView, null, mActivity, mNoToServiceListener);
			
			if(mMessageWithTimer == null)
			{
				mMessageWithTimer = mCurrentItem.startMessageTimer(mVideoView, mActivity, mNoToServiceListener);
			}
		}
		else if(mContentTracker != null)
		{
			mContentTracker.resume();

			if(mMessageWithTimer != null)
			{
				mMessageWithTimer.show();
			}
		}
	}

	/**
	 * delete=true discards the tracker so the next startTracking builds one for the new item.
	 */
	private void stopTracking(Boolean delete)
	{
		if(mContentTracker != null)
		{
			mContentTracker.stop();

			if(delete == true)
			{
				mContentTracker = null;
			}
		}
	}

	private void resumeTracking()
	{
		if(mContentTracker != null)
		{
			mContentTracker.resume();
		}
	}

	public Boolean isPlayerFocused()
	{
		return mVideoView != null ? mVideoView.isFocused() : false;
	}

	@SuppressLint("NewApi")
	@Override
	public void onMediaPlayPause()
	{
		if(isPlaying() == true)
		{
			pausePlay();
		}
		else
		{
			startPlay(true);
		}

		// invalidateOptionsMenu exists from API 11, so older devices skip the menu refresh.
		if (Build.VERSION.SDK_INT >= 11)
		{
			mActivity.invalidateOptionsMenu();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onMediaPlay()
	{
		startPlay(true);

		if (Build.VERSION.SDK_INT >= 11)
		{
			mActivity.invalidateOptionsMenu();
		}
	}

	@Override
	public boolean isContentPlaying()
	{
		return isPlaying();
	}

	@Override
	public void onMediaPlayNext()
	{
		getNextVideoAsync();
	}

	@Override
	public void onMediaPlayPrevious()
	{
		// Previous is handled the same as next: it asks for the following item.
		getNextVideoAsync();
	}

	@SuppressLint("NewApi")
	@Override
	public void onMediaPause()
	{
		pausePlay();

		if (Build.VERSION.SDK_INT >= 11)
		{
			mActivity.invalidateOptionsMenu();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onMediaStop() 
	{
		stopPlay(false);

		if (Build.VERSION.SDK_INT >= 11)
		{
			mActivity.invalidateOptionsMenu();
		}
	}

	@Override
	public void onMediaFastForwad()
	{
		fastForward(true);
	}

	@Override
	public void onMediaRewind() 
	{
		rewind(true);
	}
}

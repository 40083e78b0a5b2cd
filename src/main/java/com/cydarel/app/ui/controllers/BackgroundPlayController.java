/*
 * Drives playback of one current item in a separate player service, reached through a bound binder
 * interface and shared through a single controller instance. bindService starts and binds the
 * service, and until onServiceConnected supplies the binder, startPlay only sets a pending flag
 * that the connection callback later acts on. Starting playback resolves the item's file path on a
 * background task before calling playFile, while stopping and pausing read the position back from
 * the service and record it on the item. Error and completion callbacks from the service are
 * relayed through mHandler, so error reporting and completion bookkeeping run on the thread that
 * created the controller.
 */
package com.cydarel.app.ui.controllers;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.cydarel.app.CydarelApplication;
import com.cydarel.app.appservice.PlayerInterface;
import com.cydarel.app.appservice.PlayerInterfaceCallback;
import com.cydarel.app.appservice.PlayerService;
import com.cydarel.app.data.Catalog;
import com.cydarel.app.data.CatalogItem;
import com.cydarel.app.service.QueueService;
import com.cydarel.app.service.results.QueueContentViewingError;
import com.cydarel.app.util.AccountUtil;
import com.cydarel.app.util.PlayerUtils;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.data.CatalogItemVideoStatusEnum;
import com.cydarel.lib.service.interfaces.QueueContentViewedInterface;
import com.cydarel.lib.service.results.QueueContentViewed;
import com.cydarel.lib.util.DebugUtil;
import com.cydarel.lib.util.DeviceUtil;

public class BackgroundPlayController {

	/**
	 * Values held in mPlayStatus; PLAY_NONE is restored only when the current item is cleared
	 * through setCurrentItem(null, ...).
	 */
	public final static int PLAY_NONE = 0;
	public final static int PLAY_PLAYING = 1;
	public final static int PLAY_STOPPED = 2;
	public final static int PLAY_PAUSED = 3;
	
	/**
	 * Message codes that mCallback posts to mHandler; each message carries a
	 * PlayerInterfanceCallbackMessage as its obj.
	 */
	private static final int PLAYER_ERROR_MSG = 1;
    private static final int PLAYER_COMPLETION_MSG = 2;
    /**
     * Both the constructor and getInstance assign this, so the most recently constructed
     * controller is the one getInstance returns.
     */
    private static BackgroundPlayController singleton = null;

	private BaseItem mCurrentItem=null;
	private String mPath="";
	
	/**
	 * PLAYING is set only after playFile succeeds, PAUSED by pausePlay, STOPPED by stopPlay or by
	 * completion, and NONE when the item is cleared.
	 */
	private int mPlayStatus = PLAY_NONE;
	private Boolean mCurrentItemSelectedByUser = false;
	
	private PlayerInterface mPlayerService = null;
    private ComponentName mPlayerServiceComponentName = null;
    private RemoteServiceConnection mPlayerServiceConnection = null;
    private Context mContext = null;	
    
    /**
     * Pending-play flag, set when startPlay runs before the binder is available and consumed in
     * onServiceConnected; stopPlay, pausePlay and resumePlay clear it, so a later connection will
     * not start playback.
     */
    private Boolean mPlayCurrentItem = false;
    public Boolean ErrorOnConnection = false;
    
    public Boolean mErrorDialogUp = false; 

	public BackgroundPlayController() {
		singleton = this;
	}
	
	public static BackgroundPlayController getInstance() {
		if (singleton==null) {
			singleton = new BackgroundPlayController();
		}
		return singleton;
	}
	
	public BaseItem getCurrentItem(){
		return mCurrentItem;
	}
	
	/**
	 * Items are compared by reference, so passing a different object force-stops the old item
	 * first, while passing the same object again does not stop it. A non-null item turns
	 * background play on and starts without recording a viewing; null turns background play off,
	 * clears the catalog's background item and resets the status.
	 */
	public void setCurrentItem(BaseItem _item, Boolean _CurrentItemSelectedByUser, Context c){
		mCurrentItemSelectedByUser = _CurrentItemSelectedByUser;
		if ((mCurrentItem !=null) && (mCurrentItem != _item)) {
			stopPlay(true);
		}
		if (_item != null) {
			mCurrentItem = _item;
			CydarelApplication.getInstance().setBackgroundPlay(true);			;
			com.cydarel.app.data.Catalog.getInstance().setCurrentBackgroundItem(mCurrentItem);
			
			if (CydarelApplication.getInstance().isBackgroundPlayOn()) {
				startPlay(false, c);
			}
		}
		else {
			CydarelApplication.getInstance().setBackgroundPlay(false);
			com.cydarel.app.data.Catalog.getInstance().setCurrentBackgroundItem(null);
			mCurrentItem = null;
			mPlayStatus = PLAY_NONE;
		}	
	}
	
	/**
	 * Does nothing unless bindService has created a connection and an item is set. Preview is
	 * turned off before playback. With recordViewing true, the start position is decided later in
	 * mQueueContentViewedInterface; otherwise the item plays from its CurrentPosition.
	 */
	public void startPlay(Boolean recordViewing, Context c) {
		if ((mPlayerServiceConnection != null) && (mCurrentItem != null)) {
			
			if (mPlayerService != null) {
				PreviewController mPreviewController = PreviewController.getInstance();
				mPreviewController.togglePreview(false, false);

				CydarelApplication.getInstance().setBackgroundPlay(true);			;
				
				if (recordViewing) {
					mCurrentItem.recordViewing(mContext, mQueueContentViewedInterface);
				}
				else {
					playCurrentItem(mCurrentItem.CurrentPosition);
				}
			}
			else {
				// Play once the service is connected
				mPlayCurrentItem = true;
			}
		}
	}
	
	
	/**
	 * The file path is resolved in doInBackground and playback starts in onPostExecute. Service
	 * and item are checked again there because onServiceDisconnected may clear the binder while
	 * the task runs. An empty path reports a playback issue using the two error listeners and
	 * never calls playFile. Status becomes PLAYING only if playFile returns without a
	 * RemoteException.
	 */
	public void playCurrentItem(final int position) {
		if (mCurrentItem != null) {
			if (mPlayerService != null) {
		  		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {					
					@Override
					protected Void doInBackground(Void... params) {						
						mPath = mCurrentItem.getFilePath(mContext, null);
						return null;
					}
					
					protected void onPostExecute(Void result) {						
						
						if (mPath.length() == 0) {
							PlayerUtils.reportPlaybackIssue(mContext, mPlayErrorClickListener, mPlayErrorNotRegisteredClickListener, mCurrentItem,0, 0);
						}
						else {
							try {
								if ((mPlayerService != null) && (mCurrentItem != null)) {
									mPlayerService.playFile(mCurrentItem.getCurrentPlayId(), mCurrentItem.getCurrentPlayName(), mPath, position, 0);
									mPlayStatus = PLAY_PLAYING;
								}
							}
							catch (RemoteException e) {
								if (e != null)
									e.printStackTrace();
							}
						}
					}	
		   		};
		   		task.execute((Void[])null);
			}
		}
	}
	
	
	/**
	 * Without force this stops only a PLAYING item; with force it also stops a paused or stopped
	 * one. Background flags are cleared before the remote stop. The position returned by the
	 * service is recorded, and the method returns true only when that stop call completed.
	 */
	public Boolean stopPlay(Boolean force) {
		Boolean success = false;
		
		if (mPlayerServiceConnection != null && mPlayerService != null && mCurrentItem != null) {
			
			
			try {
				if ((mPlayStatus == PLAY_PLAYING) || force) {
					CydarelApplication.getInstance().setBackgroundPlay(false);			;
					com.cydarel.app.data.Catalog.getInstance().setCurrentBackgroundItem(null);;

					int position = mPlayerService.stop();
					mPlayStatus = PLAY_STOPPED;
					recordCurrentPosition(position);
					success = true;
				}
				
			} catch (RemoteException e) {
				e.printStackTrace();				
			}
			
		}
		
		if (mPlayCurrentItem) {
			mPlayCurrentItem = false;
		}
		return success;		
	}
	
	/**
	 * Returns 0 when there is no connection, binder or item, or when the remote call fails.
	 */
	public int getCurrentPosition() {
		int pos=0;
		if (mPlayerServiceConnection != null && mPlayerService != null && mCurrentItem != null) {
			try {
				pos = mPlayerService.position();
			}
			catch (RemoteException e) {
				e.printStackTrace();				
			}
		}
		return pos;
	}
	
	/**
	 * Positions of 0 or less are skipped, so a stop at the very start leaves any saved position on
	 * the item untouched.
	 */
	private void recordCurrentPosition(int position) {
		if (mCurrentItem != null) {
			if (position > 0) {
				mCurrentItem.recordViewingPosition(mContext, position);
			}
		}
	}
	
	/**
	 * Pauses only from PLAYING; itemId is passed through to the service unchanged, and the
	 * returned position is saved like in stopPlay.
	 */
	public Boolean pausePlay(int itemId) {
		Boolean success = false;
		if (mPlayerServiceConnection != null && mPlayerService != null && mCurrentItem != null) {
		
			try {
				if (mPlayStatus == PLAY_PLAYING) {
					int position = mPlayerService.pause(itemId);
					mPlayStatus = PLAY_PAUSED;	
					recordCurrentPosition(position);
					success = true;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			

		}
		
		if (mPlayCurrentItem) {
			mPlayCurrentItem = false;
		}
		
		return success;		
	}
	
	/**
	 * From PAUSED this resumes at position and returns true. In any other state with forceResume
	 * it restarts through startPlay without recording a viewing, and still returns false; for
	 * example, STOPPED with forceResume true starts playback but reports false.
	 */
	public Boolean resumePlay(Boolean forceResume, int position) {
		Boolean success = false;
		if (mPlayerServiceConnection != null && mPlayerService != null && mCurrentItem != null) {
			
		
			try {
				if (mPlayStatus == PLAY_PAUSED) {

					PreviewController mPreviewController = PreviewController.getInstance();
					mPreviewController.togglePreview(false, false);

					mPlayerService.resume(position);
					mPlayStatus = PLAY_PLAYING;						
					success = true;
				}
				else if (forceResume) {
					PreviewController mPreviewController = PreviewController.getInstance();
					mPreviewController.togglePreview(false, false);

					startPlay(false, null);
				}
			} catch (RemoteException e) {
				e.printStackTrace();  
			}
		
		}
		
		if (mPlayCurrentItem) {
			mPlayCurrentItem = false;
		}
		return success;		
	}
		
	/**
	 * Repeated calls do nothing while a connection object exists. The application context becomes
	 * mContext for every later call, and binding happens only if startService returned a component
	 * name.
	 */
	public void bindService() {
		if (mPlayerServiceConnection == null) {
			mContext = CydarelApplication.getInstance();
			mPlayerServiceConnection = new RemoteServiceConnection();
			
			Intent i = new Intent(mContext, PlayerService.class);		
	  		mPlayerServiceComponentName = mContext.startService(i);
	  		if(mPlayerServiceComponentName != null) {
	  			mContext.bindService(i, mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
	  		}
		}
	}
	
	/**
	 * Setting the connection to null lets a later bindService create and bind a new one.
	 */
	public void releaseService() {
		if (mPlayerServiceConnection != null) {
			mContext.unbindService(mPlayerServiceConnection);
			mPlayerServiceConnection = null;
		}
	}
	
	
	/*************************************************************
	 
	 Support methods and classes
	 
	 *************************************************************/
	
	private void recordViewingCompleted() {
		// Marks the item stopped both in the controller status and in the item's video status
		// before recording completion; mHandler then calls stopPlay(true).
		if (mCurrentItem != null) {
			mPlayStatus = PLAY_STOPPED;
			mCurrentItem.mVideoStatus = CatalogItemVideoStatusEnum.Stopped;
			mCurrentItem.recordViewingCompleted(mContext);
		}
	}
	
	/**
	 * Sends the error to QueueService on a background task, building an error string from the
	 * device name and the two player codes. The item Id is parsed with Integer.parseInt, so it
	 * must be a numeric string.
	 */
	public void onError(int what, int extra) {
		if (mCurrentItem != null) {
			final String itemId = mCurrentItem.Id;
	  		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
  				QueueContentViewingError result = null;
	 			@Override
				protected Void doInBackground(Void... params) {
	 				QueueService service = new QueueService(null, mContext);
	 				String errorCode = String.format("Error on device: %s-%s-%s", DeviceUtil.getDeviceName(mContext), what, extra);
	 				result = service.recordViewingError(CydarelApplication.getInstance().getUserId_2(), Integer.parseInt(itemId), errorCode, "");
	 				return null;
				}
		
				@Override
				protected void onPostExecute(Void result) {					
				}
	  		};
	  		
	  		task.execute((Void[])null);
		}
	}


	/**
	 * If background play is on, the background item's Id is saved on the application before
	 * stopping, which requires the catalog item to be a CatalogItem with a numeric Id. The item is
	 * then force-stopped, which records its position, and the service process is killed by pid,
	 * with any exception ignored.
	 */
	public void stopService() {
		if (mPlayerServiceConnection != null && mPlayerService != null) {
			// Remember the item playing in the background
			CatalogItem item = (CatalogItem) Catalog.getInstance().getCurrentBackgroundItem();
			CydarelApplication app = CydarelApplication.getInstance();
			if (app.isBackgroundPlayOn() && item != null) {
				app.setBackgroundPlayItem(Integer.parseInt(item.Id));
			}
			
			stopPlay(true);

			// Now kill the service process
			try {
				int pid = mPlayerService.getPid();
				android.os.Process.killProcess(pid);
		    } catch (Exception e) {			}
		}
	}

    /***************************************************************
	 * 
	 * INNER CLASSES
	 *	 
	 ***************************************************************/
    
	private class PlayerInterfanceCallbackMessage {
		/**
		 * For completion messages only mContentId is filled, and the error codes stay 0.
		 */
		public String mContentId = "";
		public int mErrorWhat = 0;
		public int mErrorExtra = 0;
	}	
	
	/***************************************************************
	 * Class for interacting with the main interface of the PlayService.
	 ***************************************************************/
	class RemoteServiceConnection implements ServiceConnection {
	    /**
	     * The pending play flag is checked right after the binder is stored, so a play requested
	     * before the connection starts from the item's CurrentPosition. The callback is then
	     * registered so that errors and completions reach mHandler.
	     */
	    public void onServiceConnected(ComponentName className,  IBinder boundService) {
	    	DebugUtil.LogD(this, "onServiceConnected()", null);
	        mPlayerService = PlayerInterface.Stub.asInterface(boundService);
	          
	        if (mPlayCurrentItem) {
	        	playCurrentItem(mCurrentItem.CurrentPosition);
	        	mPlayCurrentItem = false;
	        }
	        	
	        try {
				mPlayerService.registerCallback(mCallback);
			} catch (RemoteException e) {
			}
	    }

	    public void onServiceDisconnected(ComponentName className) {
	    	// Once the binder is null, every control method that checks mPlayerService does
	    	// nothing until the service reconnects.
	    	mPlayerService = null;
	    	DebugUtil.LogD(this, "onServiceDisconnected()", null);
	    }
	};
	
	    
	/**
	 * These methods run on a binder thread, so they only copy the arguments into a message and
	 * post it to mHandler.
	 */
	private PlayerInterfaceCallback mCallback = new PlayerInterfaceCallback.Stub() {

		@Override
		public void error(String contentId, int what, int extra)
				throws RemoteException {
			PlayerInterfanceCallbackMessage msg = new PlayerInterfanceCallbackMessage();
			msg.mContentId = contentId;
			msg.mErrorWhat = what;
			msg.mErrorExtra = extra;
			mHandler.sendMessage(mHandler.obtainMessage(PLAYER_ERROR_MSG, msg));
		}

		@Override
		public void completion(String contentId)
				throws RemoteException {
			PlayerInterfanceCallbackMessage msg = new PlayerInterfanceCallbackMessage();
			msg.mContentId = contentId;
			mHandler.sendMessage(mHandler.obtainMessage(PLAYER_COMPLETION_MSG, msg));
		}
	};
	
	/**
	 * A completion records the finished viewing first, then force-stops, which saves the position
	 * and clears the background play flags. An error is only reported and leaves the play status
	 * unchanged.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what)
            {

                case PLAYER_ERROR_MSG:

                	PlayerInterfanceCallbackMessage errMessage = (PlayerInterfanceCallbackMessage) msg.obj;
                	onError(errMessage.mErrorWhat, errMessage.mErrorExtra);
                    break;

                case PLAYER_COMPLETION_MSG:

                	recordViewingCompleted();  
					
					stopPlay(true);
                    break;
                    
                default:
        			super.handleMessage(msg);
            }
        }
    };
    
	/**
	 * The server-reported position is stored on the item before the branch. For example, a
	 * Position of 120 on a resumable item with a context shows the resume dialog, where Yes plays
	 * from 120 and No plays from 0; a Position of 0 plays immediately from 0.
	 */
	private QueueContentViewedInterface mQueueContentViewedInterface = new QueueContentViewedInterface(){

		@Override
		public void onResults(QueueContentViewed result, Context c) {
			mCurrentItem.CurrentPosition = result.Position;

			if ((result.Position > 0) && mCurrentItem.canResume() && (c != null)) {
				PlaybackController.resumeBackgroundPlayback(c, singleton, result.Position, mCurrentItem.CurrentPosition);
			}
			else {
				playCurrentItem(mCurrentItem.CurrentPosition);
			}
		}
	};
	
	/**
	 * Only the positive button clears the current item, which stops playback and turns background
	 * play off.
	 */
	private final DialogInterface.OnClickListener mPlayErrorClickListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				setCurrentItem(null, false, null);
			}
		}
	};
	
		/**
		 * Any button clears the error-dialog flag and the current item. The positive button also
		 * starts either the upgrade prompt or device activation, depending on
		 * Constants.SendForUpgrade.
		 */
		private final DialogInterface.OnClickListener mPlayErrorNotRegisteredClickListener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				mErrorDialogUp = false;
				setCurrentItem(null, false, null);
				if (which == DialogInterface.BUTTON_POSITIVE) {
					if (Constants.SendForUpgrade) {
						AccountUtil.AskUserForUpgrade(mContext);
					}
					else {
						AccountUtil.startDeviceActivation(mContext, 5, "");
					}
				}
			}		
	};

}

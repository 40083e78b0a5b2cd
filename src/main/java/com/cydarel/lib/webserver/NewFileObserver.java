package com.cydarel.lib.webserver;

import android.os.FileObserver;
import android.util.Log;

/**
 * Observer for new .ts files and deletion of the watched directory
 *
 */
public class NewFileObserver extends FileObserver {
	private static final String TAG = "NewFileObserver";
	
	private NewFileObserverHandler mHandler;
	
	private Boolean isRunning = false;
	
	/**
	 * Watches only finished writes and removal of the directory itself, so partly written segments
	 * are never queued.
	 */
	public NewFileObserver(String path, NewFileObserverHandler handler) {
		//CLOSE_WRITE = 0x00000008,
		//DELETE_SELF = 0x00000400,
		//specify events to watch for
		super(path, CLOSE_WRITE | DELETE_SELF);
		Log.d(TAG, "NewFileObserver created for: " + path);
		mHandler=handler;
	}

	@Override
	public void onEvent(int event, String path) {
		if(path != null || (event & CLOSE_WRITE) == 0)
		{
			if((event & CLOSE_WRITE) != 0){
				if(path.endsWith(".ts"))
				{
					// path is relative to the watched directory; the handler prepends its
					// absolutePath.
					mHandler.enqueuFile(path);
				}
			}
			//If we're deleting the directory, we're stopping
    		else if((event & DELETE_SELF) != 0){
    			// The handler's getIsRunning then reports false.
    			isRunning = false;
    		}
		}
	}
	
	public void start()
	{
		Log.d(TAG, "start called: isRunning: "+isRunning);
		isRunning = true;
		startWatching();
	}
	
	public void stop()
	{
		Log.d(TAG, "stop called");
		isRunning = false;
		stopWatching();
	}

	public Boolean getIsRunning() {
		return isRunning;
	}
	
}

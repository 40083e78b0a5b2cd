/*
 * Mutable holder for the outcome of an app load, filled by the loader and read by the splash
 * controller.
 */
package com.cydarel.lib.common;

public class LoadAppResult {

	public static final int MSG_SUCCEEDED = 0;
	public static final int MSG_FAILED = 1;
	public static final int MSG_PROGRESS = 2;
	/**
	 * Failure codes reuse the values 1 and 2 from the message ids above, so a value is read by the
	 * field it came from.
	 */
	public static final int MSG_FAILED_SETTINGS = 1;
	public static final int MSG_FAILED_NETWORK = 2;
	public static final int MSG_FAILED_UNKNOWN = 0;
	
	public String mFailedReason = null;
	public int mFailedWhat = MSG_SUCCEEDED;
        public int mFailedCode = MSG_FAILED_UNKNOWN;
	public boolean mLaunchApp = false;
	/**
	 * When true, it ends the splash wait loop early.
	 */
	public boolean mActive = false;
        public boolean mIsDeviceActive = false;

}

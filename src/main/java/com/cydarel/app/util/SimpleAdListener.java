/*
 * Logs ad load failures with a readable reason and leaves every other ad event as a no-op.
 */
package com.cydarel.app.util;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.cydarel.lib.util.DebugUtil;

public class SimpleAdListener extends AdListener {
	@Override
	public void onAdClosed() {
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		String errorReason = "onAdFailedToLoad: " + getErrorReason(errorCode);
		DebugUtil.LogE(this, "Failed to receive ad (" + errorReason + ")", null);
	}

	/**
	 * Codes other than the four listed return an empty string, so the log text ends at
	 * "onAdFailedToLoad: ".
	 */
	private String getErrorReason(int errorCode) {
		String errorReason = "";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		}
		return errorReason;
	}
	@Override
	public void onAdLeftApplication() {
	}

	@Override
	public void onAdOpened() {
	}

	@Override
	public void onAdLoaded() {
	}
}

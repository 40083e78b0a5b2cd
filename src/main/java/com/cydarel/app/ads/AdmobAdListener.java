/*
 * Handles Admob banner load events for one view: when loading fails it hides that view and logs a
 * readable reason for the error code. It ignores the other ad events.
 */
package com.cydarel.app.ads;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cydarel.lib.util.DebugUtil;

/**
 * Callback driver for the Admob  Ad
 *
 */
public class AdmobAdListener extends AdListener {

    private AdView adView;

    public AdmobAdListener(AdView _adView){
        adView = _adView;
    }
    
    /**
     * The view is null-checked because the constructor stores whatever it is given.
     */
    private void hideAd(){
        if(adView != null){
            adView.setVisibility(View.GONE);
        }
    }

	/**
	 * Maps the four known request error codes to text. Any other code gives an empty string, so
	 * the logged message then ends right after "onAdFailedToLoad: ".
	 */
	private String getErrorReason(int errorCode) {
    	String errorReason = "";
    	
    	switch(errorCode) {
	    case AdRequest.ERROR_CODE_INTERNAL_ERROR: {
	    	errorReason = "Internal error";
	    	break;
	    }
	    case AdRequest.ERROR_CODE_INVALID_REQUEST: {
	    	errorReason = "Invalid request";
	    	break;
	    }
	    case AdRequest.ERROR_CODE_NETWORK_ERROR: {
	    	errorReason = "Network Error";
	    	break;
	    }
	    case AdRequest.ERROR_CODE_NO_FILL: {
	    	errorReason = "No fill";
	    	break;
	    }
    	}
    	
    	return errorReason;
    }

	@Override
	public void onAdClosed() {
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		hideAd();
		
        String message = "onAdFailedToLoad: "  + getErrorReason(errorCode);
        DebugUtil.LogE(this, "Failed to receive ad (" + message +  ")", null);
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

package com.cydarel.app.ads;

import android.util.Log;
import android.view.View;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;

/**
 * Callback driver for the Amazon Ad
 *
 */
public class AmazonAdListener implements AdListener {

    /**
     * Layout hidden on failure, set once by the constructor.
     */
    private AdLayout adView;
    private static final String LOG_TAG = "AmazonAdListener";

    public AmazonAdListener(AdLayout _adView){
        adView = _adView;
    }
    
    private void hideAd(){
        if(adView != null){
            adView.setVisibility(View.GONE);
        }
    }

	private String getErrorReason(AdError.ErrorCode errorCode) {
    	String errorReason = "";
    	
    	// A switch on an enum throws NullPointerException if errorCode is null. Unmapped codes
    	// give an empty string.
    	switch(errorCode) {
	    case INTERNAL_ERROR: {
	    	errorReason = "Internal error";
	    	break;
	    }
	    case REQUEST_ERROR: {
	    	errorReason = "There was a problem with the ad request parameters.";
	    	break;
	    }
	    case NETWORK_ERROR: {
	    	errorReason = "Network Error";
	    	break;
	    }
	    case NO_FILL: {
	    	errorReason = "No fill";
	    	break;
	    }
    	}
    	
    	return errorReason;
    }
    
    /**
     * Adds a log entry indicating the ad has expanded to full screen.
     */
    @Override
    public void onAdExpanded(Ad ad) {
        Log.d(LOG_TAG, "Ad expanded.");
    }

    /**
     * Adds a log entry indicating the ad has collapsed.
     */
    @Override
    public void onAdCollapsed(Ad ad) {
        Log.d(LOG_TAG, "Ad collapsed.");
    }

    /**
     * Dismissal needs no action, so the layout stays as it is.
     */
    @Override
    public void onAdDismissed(Ad ad) {}

    /**
     * Adds a log entry indicating the ad has completed loading.
     */
    @Override
    public void onAdLoaded(Ad ad, AdProperties adProperties) {
        // adProperties is dereferenced directly, so the SDK must pass a non-null value.
        Log.d(LOG_TAG, adProperties.getAdType().toString() + " Ad loaded successfully.");
    }

    /**
     * Logs the error and hides the AdLayout container.
     */
    @Override
    public void onAdFailedToLoad(Ad ad, AdError error) {
        Log.w(LOG_TAG, "Ad failed to load. Code: " + error.getCode() + ", Message: " + error.getMessage());
		// Called after logging, so a failed ad leaves no blank space. A null layout is skipped.
		hideAd();
    }
}

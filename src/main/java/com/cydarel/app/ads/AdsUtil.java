/*
 * Decides whether the current activity shows a banner ad, and starts loading it if so.
 * configureAds picks the Amazon path or the Admob path from a constant. Each path looks up its own
 * view in the activity layout and does nothing if that view is absent. It hides the view for an
 * active device, a Nook device, or when ads are turned off by constant. Otherwise it makes the
 * view visible, attaches a listener that hides it again on load failure, and loads the ad. Errors
 * during setup are caught and logged, not thrown.
 */
package com.cydarel.app.ads;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.data.DeviceId;
import com.cydarel.lib.util.DebugUtil;
import com.cydarel.lib.util.DeviceUtil;

public class AdsUtil {
	
	public static void configureAds(final Activity activity, final String channel, final String keywords) {
		if(Constants.ShowAmazonAds) {
			configureAmazonAds(activity, channel, keywords);
		}
		else {
			configureAdmobAds(activity, channel, keywords);
		}
	}
	
	public static void configureAmazonAds(final Activity activity, final String channel, final String keywords) {
		AdLayout adAmozon = null;
		
		//Getting Amazon Ad View
		if(activity.findViewById(R.id.ad_view_amazon) != null)
			adAmozon = (AdLayout) activity.findViewById(R.id.ad_view_amazon);
		
		if(adAmozon != null) {
			CydarelApplication mApp = CydarelApplication.getInstance();
			CydarelApplication.getInstance().getPreferences();
			// An active device counts as premium. A Nook device or the global no-ads constant also
			// sets premium, so no ad is requested.
			Boolean bPremium = mApp.isDeviceActive(false);
			if(DeviceUtil.isAnyNook()) {
				bPremium = true;
			}
			else if(Constants.DoNotShowAds) {
				bPremium = true;
			}

			if(!bPremium) {
				if(adAmozon != null) {
					try {
						AdTargetingOptions adOptions = new AdTargetingOptions();
						adOptions.enableGeoLocation(true);
						
						//Adding information from Device ID if available
						CydarelApplication app = CydarelApplication.getInstance();
						DeviceId deviceId = app.getDeviceIdObject();
						// Age is set only when the device id object exists and its Age string is
						// not empty. A non-numeric Age makes parseInt throw before the view is
						// shown. The catch below logs it, and no ad is loaded.
						if(deviceId != null) {
							//Adding Age from registered device
							if(deviceId.Age.length() > 0)
								adOptions.setAge(Integer.parseInt(deviceId.Age));
						}
						
						adAmozon.setVisibility(View.VISIBLE);
						// The listener keeps this layout so it can hide the layout if the ad fails
						// to load.
						AmazonAdListener listener = new AmazonAdListener(adAmozon);
						adAmozon.setListener(listener);
			  			adAmozon.loadAd(adOptions);
					}
					catch(Exception ex) {
						DebugUtil.LogE(null, "configureAmazonAds", ex);
					}
				}
			}
			else {
				//Hide the ad
				if(adAmozon != null)
					adAmozon.setVisibility(View.GONE);
			}
		
		}
		
	}
	
	public static void configureAdmobAds(final Activity activity, final String channel, final String keywords) {
		AdView adView = null;
		
		//Getting Admob ad view
		if(activity.findViewById(R.id.adview) != null)
			adView = (AdView) activity.findViewById(R.id.adview);
		
		if(adView != null) {
			CydarelApplication mApp = CydarelApplication.getInstance();
			CydarelApplication.getInstance().getPreferences();
			// Same premium rule as the Amazon path: an active device, a Nook device or the no-ads
			// constant means the view is hidden.
			Boolean bPremium = mApp.isDeviceActive(false);
			if(DeviceUtil.isAnyNook()) {
				bPremium = true;
			}
			else if(Constants.DoNotShowAds) {
				bPremium = true;
			}
			if(!bPremium) {

				
				if(adView != null) {
					try {
			  			AdRequest.Builder builder = new AdRequest.Builder();
		  				
			  			// Keywords take precedence. The channel becomes the single keyword only
			  			// when keywords is null.
			  			if(keywords != null)
			  				builder.addKeyword(keywords);
			  			else
			  				builder.addKeyword(channel);
		  			
				  		// Requests from the emulator and from this listed device are served test
				  		// ads rather than live ones.
				  		builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
				  		builder.addTestDevice("e72878489c7bb72cb00b695fb7bd1cee");
				  		
						adView.setVisibility(View.VISIBLE);
				  		
						AdRequest request = builder.build();
				  			 
				  		AdmobAdListener listener = new AdmobAdListener(adView);
				  		adView.setAdListener(listener);
				  		adView.loadAd(request);
					}
					catch(Exception ex) {
						DebugUtil.LogE(null, "configureAdmobAds", ex);
					}
				}
			}
			else {
				//Hide the ad
				if(adView != null)
					adView.setVisibility(View.GONE);
			}
		
		}
	}
	
	/**
	 * Unlike the other two paths, this one skips the Nook and no-ads checks and never hides the
	 * anchor. It only makes the anchor visible when the device is not active.
	 */
	public static void configureJtAds(final Activity activity, final String channel, final String keywords) {
		RelativeLayout adView = null;
		
		//Getting the ad anchor view
		if(activity.findViewById(R.id.adViewAnchor) != null)
			adView = (RelativeLayout) activity.findViewById(R.id.adViewAnchor);
				
		if(adView != null) {
			CydarelApplication mApp = CydarelApplication.getInstance();
			CydarelApplication.getInstance().getPreferences();
			Boolean bPremium = mApp.isDeviceActive(false);
			if(!bPremium) {
				
				if(adView != null) {
					try {
						adView.setVisibility(View.VISIBLE);
					}
					catch(Exception ex) {
						DebugUtil.LogE(null, "configureJtAds", ex);
					}
				}
			}
		
		}
		
	}
}

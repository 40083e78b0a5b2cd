/*
 * Decides whether an activity's banner ad is shown and, if it is, requests one. configureAdmobAds
 * looks up the AdView in the activity's layout and asks the application whether the device is
 * active. It treats Nook devices, or a set DoNotShowAds constant, as active too. Active devices
 * get the view hidden, and others get a keyword-tagged request loaded into it. configureJtAds
 * applies the same activity check to a RelativeLayout anchor but only makes it visible. Both
 * return without effect when the view is not in the layout.
 */
package com.cydarel.app.util;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.util.DeviceUtil;

public class AdsUtil {
	
	private static final SimpleAdListener mAdmobAdListener = new SimpleAdListener();
	
	/**
	 * Delegates straight to the AdMob path, so this entry point behaves exactly like
	 * configureAdmobAds.
	 */
	public static void configureAds(Activity context, String szMmsi, String szAppName) {
		
		// for now, we just have admob
		configureAdmobAds(context, szMmsi, szAppName);
		
	}
	
	public static void configureAdmobAds(Activity context, String szMmsi, String szAppName) {
		
		// Assigment
		AdView adView = null;			
		if (context.findViewById(R.id.adview) != null) {
			adView = (AdView)context.findViewById(R.id.adview);
		}
		if (adView != null) {
			CydarelApplication mApp = CydarelApplication.getInstance();
			CydarelApplication.getInstance().getPreferences();
			Boolean isActive = mApp.isDeviceActive(false);
			// Here "active" means no ads, e.g. a Nook device hides the ad even when isDeviceActive
			// returned false.
			if (DeviceUtil.isAnyNook()) {
				isActive = true;
			} else if (Constants.DoNotShowAds) {
				isActive = true;
			}
			if (!isActive) {
				if (adView != null) {
					try {
						AdRequest.Builder builder = new AdRequest.Builder();					
						// The keyword is the app name when one is given, otherwise the MMSI
						// string.
						if (szAppName != null) {
							builder.addKeyword(szAppName);
						} else {
							builder.addKeyword(szMmsi);
						}
						// Registers the emulator and one fixed device id as test devices, so those
						// receive test ads.
						builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
						builder.addTestDevice("e72878489c7bb72cb00b695fb7bd1cee");
						adView.setVisibility(View.VISIBLE);
						AdRequest request = builder.build();
						adView.setAdListener(mAdmobAdListener);
						// Any exception while building or loading the request is caught and
						// ignored, so the method returns normally.
						adView.loadAd(request);
					} catch (Exception e) {
						
					}

				}
			} else {
				if (adView != null) {
					adView.setVisibility(View.GONE);
				}
			}			
		}
		
	}
	
	public static void configureJtAds(Activity context, String szMmsi, String szAppName) {

		
		// Assigment
		RelativeLayout adViewAnchor = null;			
		if (context.findViewById(R.id.adViewAnchor) != null) {
			adViewAnchor = (RelativeLayout)context.findViewById(R.id.adViewAnchor);
		}
		if (adViewAnchor != null) {
			CydarelApplication mApp = CydarelApplication.getInstance();
			CydarelApplication.getInstance().getPreferences();
			Boolean isActive = mApp.isDeviceActive(false);

			// Only the inactive case is handled; an active device leaves the anchor's visibility
			// as the layout set it.
			if (isActive == false) {
				if (adViewAnchor != null) {
					try {
						adViewAnchor.setVisibility(View.VISIBLE);	
					} catch (Exception e) {
						
					}

				}
			} 		
		}		
	}
}

/*
 * Lists the service options the user can still add, each with a description and an activate
 * button. onCreate reads the SERVICE_LEVEL and SERVICE_LEVEL_INFO extras, then setupActivity
 * fetches the descriptions into the mAbout* fields on a background task whose completion calls
 * setupViews. setupViews builds the layout, hides rows for services the application object
 * reports, and wires each button to chooseServiceView with its own code. setupViews must run after
 * the fetch because it reads those strings; a configuration change reruns it with whatever strings
 * are already held. Code 5 checks the device in the background before registering it, and every
 * other code hands off to ChooseServiceActivity.
 */
package com.cydarel.app.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.service.CommerceService;
import com.cydarel.app.service.ContentService;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.service.DeviceService;
import com.cydarel.lib.service.results.ActiveSubscriptionService;
import com.cydarel.lib.service.results.DeviceActivationResponse;
import com.cydarel.lib.service.results.SubscriptionDescription;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.Utils;

import java.util.Iterator;
import java.util.List;

public class AboutCydarelServicesActivity extends Activity {
	
	CydarelApplication mApp;

	TextView mActivationMessage;
	String mAboutBasic, mAboutLive, mAboutLiveRent, mAboutPlus, mAboutCloud, mAboutCloudUpgrade, mAboutPackage;
	
	TextView mServicesMessage, mMessageRowBasic, mMessageRowPlus, mMessageRowPackage, mMessageRowLive, mMessageRowLiveRent, mMessageRowCloud, mMessageRowCloudUpgrade, mTopTitle;
	Button mActivateBasic, mActivatePlus, mActivatePackage, mActivateLive, mActivateLiveRent, mActivateCloud, mActivateCloudUpgrade;

	ScrollView mActivationLayout;
	LinearLayout mAboutBasicRow, mAboutPlusRow, mAboutPackageRow, mAboutLiveRow, mAboutLiveRentRow, mAboutCloudRow, mAboutCloudUpgradeRow;

	/**
	 * Stays 0 when no extras arrive; the value 7 switches both the background fetch and the row
	 * layout to package-only mode.
	 */
	int mServiceLevel = 0;
	String mServiceLevelInfo = "";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mApp = CydarelApplication.getInstance();
        
        if(Build.VERSION.SDK_INT < 11){
    		if (DeviceUtil.fullDisplayMode()) setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    		else setTheme(R.style.CustomTheme_Blue);
    	}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt returns 0 when the key is absent, so a missing level behaves like the
			// default.
			mServiceLevel = extras.getInt("SERVICE_LEVEL");
			mServiceLevelInfo = extras.getString("SERVICE_LEVEL_INFO");
		}
		
		setupActivity();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setupViews();		
	}

	private void setupViews() {				
		setContentView(R.layout.activate_about_cydarel_services);

		mActivationLayout = (ScrollView)findViewById(R.id.activationLayout);
		if (mActivationLayout != null) mActivationLayout.requestFocus();

		mAboutBasicRow = (LinearLayout)findViewById(R.id.optionBasicRow);
		mAboutPlusRow = (LinearLayout)findViewById(R.id.optionPlusRow);
		mAboutLiveRow = (LinearLayout)findViewById(R.id.optionLiveRow);
		mAboutPackageRow = (LinearLayout)findViewById(R.id.optionPackageRow);
		mAboutLiveRentRow = (LinearLayout)findViewById(R.id.optionLiveRentRow);
		mAboutCloudRow = (LinearLayout)findViewById(R.id.optionCloudRow);
		mAboutCloudUpgradeRow = (LinearLayout)findViewById(R.id.optionCloudUpgradeRow);
		
		mTopTitle = (TextView)findViewById(R.id.currentNav);
		
		mServicesMessage = (TextView)findViewById(R.id.servicesMessage);
		// The header text fills the device_service_value format string with the level name from
		// the application object.
		String serviceInfo = String.format(getString(R.string.device_service_value), mApp.getServiceLevelByName(this));		
		if (mServicesMessage != null) mServicesMessage.setText(serviceInfo);
				
		mActivationMessage = (TextView)findViewById(R.id.activationMessage);
		
		mMessageRowBasic = (TextView)findViewById(R.id.optionBasic);
		// These strings are written by the background task, so the text is whatever it has stored
		// by the time this runs.
		mMessageRowBasic.setText(mAboutBasic);
		mActivateBasic = (Button)findViewById(R.id.buttonActivateBasic);
		mActivateBasic.setOnClickListener(mActivateBasicClickListener);
		
		mMessageRowPlus = (TextView)findViewById(R.id.optionPlus);
		mMessageRowPlus.setText(mAboutPlus);
		mActivatePlus = (Button)findViewById(R.id.buttonActivatePlus);
		mActivatePlus.setOnClickListener(mActivatePlusClickListener);
		
		mMessageRowPackage = (TextView)findViewById(R.id.optionPackage);
		mMessageRowLive = (TextView)findViewById(R.id.optionLive);
		mMessageRowLiveRent = (TextView)findViewById(R.id.optionRent);
		mActivatePackage = (Button)findViewById(R.id.buttonActivatePackage);
		mActivateLive = (Button)findViewById(R.id.buttonActivateLive);
		mActivateLiveRent = (Button)findViewById(R.id.buttonActivateRent);
		
		mMessageRowCloud = (TextView)findViewById(R.id.optionCloud);
		mActivateCloud = (Button)findViewById(R.id.buttonActivateCloud);
		
		mMessageRowCloudUpgrade = (TextView)findViewById(R.id.optionCloudUpgrade);
		mActivateCloudUpgrade = (Button)findViewById(R.id.buttonActivateCloudUpgrade);

		// Hide the options for services the user already has
		if (mApp.isLiveService() != null) {
			mAboutLiveRow.setVisibility(View.GONE);
			mAboutLiveRentRow.setVisibility(View.GONE);			
		}	

		if (mApp.isRentBuyService() != null) {
			mAboutLiveRentRow.setVisibility(View.GONE);			
		}	


		// An empty string is passed as the package argument; a non-null result hides the plus row,
		// not a package row.
		if (mApp.isPackageService("") != null) {
			mAboutPlusRow.setVisibility(View.GONE);	
		}	

		// In both branches the upgrade row ends up hidden, and the cloud row survives only when
		// isCloudService returns null.
		if (mApp.isCloudService() != null) {
			mAboutCloudRow.setVisibility(View.GONE);
			mAboutCloudUpgradeRow.setVisibility(View.GONE);			
		} else {
			if (mApp.isCloudService() == null) mAboutCloudUpgradeRow.setVisibility(View.GONE);					
		}	

		if (mApp.isBasicService() != null) {
			mAboutBasicRow.setVisibility(View.GONE);			
		}	
		
		if (mApp.isPlusService() != null) {
			mAboutPlusRow.setVisibility(View.GONE);			
		}

		// When the DeviceUtil device check holds, the live, rent, cloud and upgrade rows are
		// hidden and their text and listeners are never set.
		if (DeviceUtil.isNook()) {
			mAboutLiveRow.setVisibility(View.GONE);
			mAboutLiveRentRow.setVisibility(View.GONE);			
			mAboutCloudRow.setVisibility(View.GONE);
			mAboutCloudUpgradeRow.setVisibility(View.GONE);			
		} else {
			mMessageRowLive.setText(mAboutLive);
			mActivateLive.setOnClickListener(mActivateLiveClickListener);	

			mMessageRowLiveRent.setText(mAboutLiveRent);
			mActivateLiveRent.setOnClickListener(mActivateLiveRentClickListener);

			mMessageRowCloud.setText(mAboutCloud);
			mActivateCloud.setOnClickListener(mActivateCloudClickListener);

			mMessageRowCloudUpgrade.setText(mAboutCloudUpgrade);
			mActivateCloudUpgrade.setOnClickListener(mActivateCloudUpgradeClickListener);
		}
		
		// The package listener is always attached, but this method makes the package row visible
		// only in the level-7 block below.
		mActivatePackage.setOnClickListener(mActivatePackageClickListener);

		// Level 7 runs last so it overrides every earlier choice, leaving the package row as the
		// only option row shown.
		if (mServiceLevel == 7) {
			mAboutPackageRow.setVisibility(View.VISIBLE);			
			mMessageRowPackage.setText(mAboutPackage);

			mAboutPlusRow.setVisibility(View.GONE);
			mAboutBasicRow.setVisibility(View.GONE);
			mAboutLiveRow.setVisibility(View.GONE);			
			mAboutLiveRentRow.setVisibility(View.GONE);			
			mAboutCloudRow.setVisibility(View.GONE);
			mAboutCloudUpgradeRow.setVisibility(View.GONE);			
		}
		
		// Tracked on every setupViews call, so a configuration change records another page view.
		mApp.getTracker().trackPageView("Account/AboutServiceChoices");
	}
	
	// Loads the service descriptions in the background, then builds the views
	private void setupActivity() {
		
		// Kept as a Context so the anonymous task can pass it to the service constructors.
		final Context activity = this;

		// doInBackground runs the network calls off the UI thread, and onPostExecute runs on the
		// UI thread, which is why views are built only there.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				ContentService service = new ContentService(null,activity);
				
				CydarelApplication app = CydarelApplication.getInstance();
				String user = app.getUserId_2();

				// Each description is fetched by its own numeric content code for the same user
				// and the current application language.
				mAboutBasic = service.getOnDemandContent(user, 8, app.getLanguage());
				mAboutLive = service.getOnDemandContent(user, 5, app.getLanguage());
				mAboutLiveRent = service.getOnDemandContent(user, 10, app.getLanguage());
				mAboutPlus = service.getOnDemandContent(user, 3, app.getLanguage());
				mAboutCloud = service.getOnDemandContent(user, 6, app.getLanguage());
				mAboutCloudUpgrade = service.getOnDemandContent(user, 7, app.getLanguage());
				
				// The subscription lookup runs only at level 7 with non-empty service info, so
				// mAboutPackage is otherwise never assigned.
				if (mServiceLevel == 7 && mServiceLevelInfo.length() > 0) {
					CommerceService commerce = new CommerceService(null, activity);
					List<SubscriptionDescription>subscriptions = commerce.GetSubscriptionDescriptionListForServiceIds(user, app.getSessionId(), mServiceLevelInfo);
					if (subscriptions != null) {
						String packageDescriptions = "";
						Iterator<SubscriptionDescription> itr = subscriptions.iterator();
						while(itr.hasNext()) {
							SubscriptionDescription item = itr.next();
							// The separator goes in only between entries, e.g. descriptions "A"
							// and "B" become "A\n\nB" with no leading blank lines.
							if (packageDescriptions.length() > 0) packageDescriptions += "\n\n";
							packageDescriptions += item.Description;
						}
						// An empty list, or one whose entries add no text, leaves mAboutPackage
						// unchanged.
						if (packageDescriptions.length() > 0) mAboutPackage = packageDescriptions;						
					}
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				setupViews();
			}

		};
		task.execute((Void[])null);
	}

	/**
	 * The button listeners map to chooseServiceView codes as basic 5, plus 1, live 2, package 7,
	 * rent 6, cloud 3 and upgrade 4.
	 */
	private final View.OnClickListener mActivateBasicClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {				
			chooseServiceView(5);
		}
	};

	private final View.OnClickListener mActivatePlusClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {				
			chooseServiceView(1);
		}
	};

	private final View.OnClickListener mActivateLiveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {				
			chooseServiceView(2);
		}
	};

	private final View.OnClickListener mActivatePackageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {				
			chooseServiceView(7);
		}
	};

	private final View.OnClickListener mActivateLiveRentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {				
			chooseServiceView(6);
		}
	};
	
	private final View.OnClickListener mActivateCloudClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {				
			chooseServiceView(3);
		}
	};
	
	private final View.OnClickListener mActivateCloudUpgradeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {				
			chooseServiceView(4);
		}
	};
	
	/**
	 * Code 5 checks in the background whether the device can be activated. Every other code is
	 * forwarded to ChooseServiceActivity with the current SERVICE_LEVEL_INFO and this screen's
	 * reply target, so its FEE_PAID result reaches this screen's caller, and this screen finishes.
	 */
	private void chooseServiceView(int serviceLevel) {
		if (serviceLevel == 5) {
			// Basic service registers the device directly when an active subscription exists
			final DefaultServiceHandler handler = new DefaultServiceHandler(	this, getString(R.string.message_device_activating_service), true);
			// The progress display stays up until handler.done runs in onPostExecute, whether or
			// not a service id was found.
			handler.show(true);

			final Context activity = this;

			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				
				// These fields are written on the worker thread and read in onPostExecute, which
				// AsyncTask runs after doInBackground returns.
				DeviceActivationResponse response = null;
				String serviceId = null;

				@Override
				protected Void doInBackground(Void... params) {

					DeviceService service = new DeviceService(null, activity);
					
					CydarelApplication app = CydarelApplication.getInstance();

					response = service.CanActivateDeviceForServiceLevelAndCode(app.getUserId_2(), app.getSessionId(), 5, app.getDeviceId_2());
					// serviceId is set only when the response is non-null, valid and has an active
					// subscription of type 14; any other outcome leads to the alert below.
					if (response != null && response.IsValid) {
						ActiveSubscriptionService s = response.getFirstActiveSubscriptionForType(14);
						if (s != null) serviceId = s.Id; 
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {					
					handler.done(activity);					
					if (serviceId != null) {
						Intent i = new Intent(activity, RegisterDeviceActivity.class);
						i.putExtra("SERVICE_LEVEL", 5);
						i.putExtra("SERVICE_ID", serviceId);
						// The service id found above travels as SERVICE_ID with level 5, and this
						// screen finishes right after starting the registration screen.
						startActivityForResult(i, 2);
						AboutCydarelServicesActivity.this.finish();
					} else {
				        // Shown when the check failed or found no matching subscription, leaving
				        // this screen open so another option can be chosen.
				        Utils.AlertOk(activity, getString(R.string.complete_checkout_button), getString(R.string.complete_checkout_error_message));				        
					}
				}
			};
			task.execute((Void[])null);
			
		} else {
			Intent i = new Intent(this, ChooseServiceActivity.class);
			i.putExtra("SERVICE_LEVEL", serviceLevel);
			i.putExtra("SERVICE_LEVEL_INFO", mServiceLevelInfo);
			i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(i);
			finish();
		}
	}

}

/*
 * Shows the device activation screen for a requested service level and keeps its texts and buttons
 * in step with the account's activation state. onCreate reads the level and its info string from
 * the intent, wires the buttons and runs a first check. showMessages calls
 * AccountUtil.IsDeviceActive in a background task; showMessagesNow then picks texts for the level,
 * and showMessagesComplete either reveals the continue button or raises a not-complete alert.
 * Activating opens a browser link or the in-app sign-in and add-device screens, and coming back
 * from the in-app path re-runs the check with the alert allowed.
 */
package com.cydarel.app.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.util.AccountUtil;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.data.DeviceServiceIds;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.ui.account.ActivateEnterEmailActivity;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.Utils;

public class DeviceActivationActivity extends Activity {

	CydarelApplication mApp;
	ScrollView mActivationLayout;
	TextView mMessageRow1;
	TextView mMessageRow2;
	TextView mOption1;
	TextView mOption2;
	TextView mOption3;
	TextView mOptionDone;
	TextView mActivationMessage;
	Button mActivateNow;
	Button mActivateLater;
	Button mActivateDone;
	Button mActivateIamDone;
	Button mActivateContinue;
	TextView mTopTitle;
	/**
	 * Set when the in-app activation path leaves for the sign-in or add-device screens, so that
	 * the next onResume re-checks activation with the alert enabled; onResume clears it again.
	 */
	Boolean mActivationWindowOpen = false;
	/**
	 * Set in onDestroy; background task callbacks read it and skip view updates once the activity
	 * is gone.
	 */
	Boolean mActivityDestroyed = false;
	/**
	 * Service level chosen by the caller. Levels 2, 3, 4 and 7 have their own texts in
	 * showMessagesNow, 0 gets no not-complete alert, and any other value takes the generic
	 * activation texts. It stays 1 when the intent carries no extras.
	 */
	int mServiceLevel = 1;
	String mServiceLevelInfo = ""; //Data used by package
	private TextView mAboutServices = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = CydarelApplication.getInstance();

		// Themes are applied only on API levels below 11, and before setContentView so that the
		// layout inflates with them.
		if (Build.VERSION.SDK_INT < 11) {
			if (DeviceUtil.fullDisplayMode()) {
				setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			} else {
				setTheme(R.style.CustomTheme_Blue);
			}
		}
		
		setContentView(R.layout.device_activation_view);

		// When extras exist but lack a key, getInt yields 0 and getString yields null, and those
		// values then flow into every status check and forwarded intent.
		Bundle data = this.getIntent().getExtras();
		if (data != null ) {
			mServiceLevel = data.getInt("SERVICE_LEVEL");
			mServiceLevelInfo = data.getString("SERVICE_LEVEL_INFO");
		}
        mAboutServices = (TextView)findViewById(R.id.message_about_row_services);
        
		mActivationLayout = (ScrollView) findViewById(R.id.activationLayout);
		mTopTitle = (TextView)findViewById(R.id.currentNav);
		mMessageRow1 = (TextView)findViewById(R.id.messageRow1);
		mMessageRow2 = (TextView)findViewById(R.id.messageRow2);
		mMessageRow2.setText(CydarelApplication.getInstance().getDeviceId_2());
		mOption1 = (TextView)findViewById(R.id.option1);
		mOption2 = (TextView)findViewById(R.id.option2);
		mOption3 = (TextView)findViewById(R.id.option3);
		mOptionDone = (TextView)findViewById(R.id.option_iam_done);
		mActivationMessage = (TextView)findViewById(R.id.activationMessage);
		mActivationMessage.setVisibility(View.GONE);
		// The continue, later and I-am-done buttons share one listener that only finishes the
		// activity; only the done button re-runs the status check.
		mActivateContinue = (Button)findViewById(R.id.buttonContinue);
		mActivateContinue.setOnClickListener(mActivateLaterClickListener);
		mActivateContinue.setVisibility(View.GONE);
		mActivateNow = (Button)findViewById(R.id.buttonActivate);
		mActivateNow.setOnClickListener(mActivateNowClickListener);
		mActivateLater = (Button)findViewById(R.id.buttonLater);
		mActivateLater.setOnClickListener(mActivateLaterClickListener);
		mActivateIamDone = (Button)findViewById(R.id.buttonIamDone);
		mActivateIamDone.setOnClickListener(mActivateLaterClickListener);
		mActivateDone = (Button)findViewById(R.id.buttonDone);
		mActivateDone.setOnClickListener(mActivationDone);
		


		// The first status check runs with showDialog false, so opening the screen does not start
		// with a not-complete alert.
		showMessages(false, true);
		CydarelApplication app = CydarelApplication.getInstance();
		app.getTracker().trackPageView("Account/DeviceActivate");
	}


	/**
	 * Formats the device_service_value string with the application's current service level name.
	 * The null check covers a layout that has no services row.
	 */
	private void setServiceDescription() {
		
		CydarelApplication app = CydarelApplication.getInstance();
		
		String serviceInfo = String.format(getString(R.string.device_service_value), 
				app.getServiceLevelByName(this));
		
		if (mAboutServices != null) {
			mAboutServices.setText(serviceInfo);
			mAboutServices.setVisibility(View.VISIBLE);
		}

		
	}
	
	/**
	 * Constants.OpenBrowserForActivation chooses between the external registration link and the
	 * in-app activation flow.
	 */
	private final View.OnClickListener mActivateNowClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (Constants.OpenBrowserForActivation) {
				openActivateViaBrowserView();
			} else {
				openActivateView();
			}

		}
	};	

	private final View.OnClickListener mActivateLaterClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};	

	private final View.OnClickListener mActivationDone = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showMessages(true, true);
		}
	};	

	/**
	 * Hands the registration link to whichever app handles ACTION_VIEW. mActivationWindowOpen is
	 * not set on this path, so returning from the browser does not trigger a re-check in onResume.
	 */
	private void openActivateViaBrowserView() {
		String url = getString(R.string.RegistrationLink);
		Intent i = new Intent(Intent.ACTION_VIEW);
		Uri u = Uri.parse(url);
		i.setData(u);
		startActivity(i);
	}

	
	/**
	 * Sets mActivationWindowOpen before leaving so that onResume re-checks the status. A logged-in
	 * user goes straight to AddDeviceActivity; otherwise the email activity runs for request 1000,
	 * and onActivityResult continues from there.
	 */
	private void openActivateView() {

		mActivationWindowOpen = true;
		
		LibApplication app = LibApplication.getInstance();
		if (app.isLoggedIn()) {
			opnAddDeviceActivity();	
	
		} else {
			Intent i = new Intent(this, ActivateEnterEmailActivity.class);
			i.putExtra("SERVICE_LEVEL", mServiceLevel);
			i.putExtra("SERVICE_LEVEL_INFO", mServiceLevelInfo);
			startActivityForResult(i, 1000);
		}
	}
	
	private void opnAddDeviceActivity() {
		Intent i = new Intent(this, AddDeviceActivity.class);
		i.putExtra("SERVICE_LEVEL", mServiceLevel);
		i.putExtra("SERVICE_LEVEL_INFO", mServiceLevelInfo);
		startActivity(i);
	}
	
	/**
	 * Only request 1000 from openActivateView with the ACCOUNT_ACTIVE result moves on to adding
	 * the device. Any other code or a cancel leaves the screen as it is, although onResume still
	 * re-checks.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 1000 && resultCode == ActivateEnterEmailActivity.ACCOUNT_ACTIVE) {
			opnAddDeviceActivity();
		}
	}	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Example: tapping activate sets the flag; when the user returns, this runs
		// showMessages(true, true), which may end in the not-complete alert.
		if (mActivationWindowOpen) {
			mActivationWindowOpen = false;
			showMessages(true, true);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Set before super.onDestroy so that any task finishing afterwards sees it.
		mActivityDestroyed = true;
		super.onDestroy();
	}
	
	/**
	 * showDialog is passed through to showMessagesComplete and decides whether a not-complete
	 * alert may appear; loginDevice goes to AccountUtil.IsDeviceActive. The loading handler is
	 * shown before the task starts and hidden in onPostExecute whether or not the activity still
	 * exists.
	 */
	private void showMessages(Boolean showDialog, Boolean loginDevice) {

	    String msgStatus = getString(R.string.loading);
		final DefaultServiceHandler processingHandler = new DefaultServiceHandler(this, msgStatus, true);
		processingHandler.show(true);

	    final DeviceActivationActivity activity = this;
	    final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

	    	// Task field that carries the background result to onPostExecute, which runs on the
	    	// main thread after doInBackground returns.
	    	Boolean isActive = false;
	    	
	    	@Override
	    	protected Void doInBackground(Void... args) {
	    		isActive = AccountUtil.IsDeviceActive(activity, loginDevice, false, true, true, mServiceLevel);
	    		return null;
	    	}

	    	@Override
	    	protected void onPostExecute(Void unused) {

	    		// Runs on every completed check before the mActivityDestroyed test, so the
	    		// services row text is set first.
	    		setServiceDescription();

	    		CydarelApplication.getInstance();
	    		if (!mActivityDestroyed) {
	    			showMessagesNow(isActive, showDialog, (Context)activity);
	    		}
	    		processingHandler.show(false);
	    	}
	    };

	    task.execute((Void[]) null);
	}

	/**
	 * Works in two passes. First it sets the generic retry or success texts from isActive; then a
	 * branch on mServiceLevel may overwrite the title, description and message. Example: at level
	 * 2, if isLiveService returns a service, showContinue becomes true, so the continue button
	 * shows and the description rows hide.
	 */
	private void showMessagesNow(Boolean isActive, Boolean showDialog, Context c) {

		if (mActivityDestroyed) {
			return;
		}

		// The guard is repeated here because this method is reached from async callbacks; a
		// finishing activity must not get new texts or dialogs.
		if (c instanceof Activity) {
			Activity activity = (Activity) c;
			if (activity.isFinishing()) {
				return;
			}
		}

		if (!isActive) {

			mActivationMessage.setText(getString(R.string.activation_retry));
			mMessageRow2.setText(mApp.getDeviceId_2());
		} else {

			mTopTitle.setText(c.getString(R.string.activation_success));
			mActivationMessage.setText(c.getString(R.string.activation_success_details));
			mActivateNow.setText(getString(R.string.activate_now_add));
			
			
		}

		Boolean showContinue = false;
		Boolean complete = true;
		if (mServiceLevel == 2) {
			DeviceServiceIds service = mApp.isLiveService();
			if (service == null) {
				mTopTitle.setText(c.getString(R.string.activation_title_live));
				mMessageRow1.setText(c.getString(R.string.activation_description_live));
			} else {
				showContinue = true;
				mActivationMessage.setText(c.getString(R.string.activation_success_live));
			}
		} else if (mServiceLevel == 7) {
			// Level 7 looks up the package named by mServiceLevelInfo; a null result keeps the
			// package title and description on screen.
			DeviceServiceIds service = mApp.isPackageService(mServiceLevelInfo);
			if (service == null) {
				mTopTitle.setText(c.getString(R.string.activation_title_package));
				mMessageRow1.setText(c.getString(R.string.activation_description_package));
			} else {
				showContinue = true;
				mActivationMessage.setText(getString(R.string.activation_success_package));
			}
	    } else if (mServiceLevel == 3) {   //Cloud
			DeviceServiceIds service = mApp.isCloudService();
			if (service == null) {
				mTopTitle.setText(c.getString(R.string.activation_title_cloud));
				mMessageRow1.setText(c.getString(R.string.activation_description_cloud));
			} else {
				showContinue = true;
				mActivationMessage.setText(getString(R.string.activation_success));
			}
			
	    } else if (mServiceLevel == 4) {   //Cloud Upgrade
	    	// Cleared so that the shared call at the end is skipped; the nested task calls
	    	// showMessagesComplete itself once the upgrade check returns.
	    	complete = false;
	    	final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

	    		Boolean isUpgradeNeeded = false;

	    		@Override
	    		protected Void doInBackground(Void... args) {
	    			isUpgradeNeeded = DeviceUtil.CloudUpgradeNotNeeded(
								true, 
								c, 
								false, 
								null, 
								"", 
								c.getPackageName());
	    			return null;
	    		}

	    		@Override
	    		protected void onPostExecute(Void unused) {
	    			// A false result switches the screen to the upgrade prompt, and true shows the
	    			// upgrade success message. Only the success branch passes showContinue true;
	    			// the upgrade prompt may raise the not-complete alert.
	    			if (!isUpgradeNeeded) {
	    				mTopTitle.setText(getString(R.string.activation_title_cloud_upgrade));
	    				mMessageRow1.setText(getString(R.string.activation_description_cloud_upgrade));
	    				mOption1.setVisibility(View.GONE);
	    				mOption2.setVisibility(View.GONE);
	    				mActivateNow.setText(getString(R.string.upgrade_now));
	    				showMessagesComplete(false, showDialog, c);
	    			} else {
	    				showMessagesComplete(true, showDialog, c);
	    				mActivationMessage.setText(getString(R.string.activation_success_cloud_upgrade));
	    			}
	    		}
	    	};

	    	task.execute((Void[]) null);
	    		
	    } else {
			// Levels other than 2, 3, 4 and 7 rely on isActive alone, so an active device gets the
			// continue button.
			if (!isActive) {
				mTopTitle.setText(c.getString(R.string.activation_title));
				mMessageRow1.setText(c.getString(R.string.activation_description));
			} else {
				showContinue = true;
				mTopTitle.setText(c.getString(R.string.activation_success));
				mActivationMessage.setText(c.getString(R.string.activation_success_details));
				mActivateNow.setText(getString(R.string.activate_now_add));
			}
			
	    }
		if (complete) {
			showMessagesComplete(showContinue, showDialog, c);
		}
		
	}

	/**
	 * Continue mode hides both message rows and the services row, and shows the message and the
	 * continue button. Otherwise an alert appears only when showDialog is true and the level maps
	 * to a message; level 0 leaves activateMsg empty, so no alert shows.
	 */
	private void showMessagesComplete(Boolean showContinue, Boolean showDialog, Context c) {
		if (mActivityDestroyed) {
			return;
		}

		if (c instanceof Activity) {
			Activity activity = (Activity) c;
			if (activity.isFinishing()) {
				return;
			}
		}

		if (showContinue) {
			mActivationMessage.setVisibility(View.VISIBLE);
			mActivateContinue.setVisibility(View.VISIBLE);
			mMessageRow1.setVisibility(View.GONE);
			mMessageRow2.setVisibility(View.GONE);
	        mAboutServices.setVisibility(View.GONE);
		} else {
			if (showDialog) {
				String activateMsg = "";
				if (mServiceLevel == 2) {
					activateMsg = c.getString(R.string.activation_not_complete_live);
				} else if (mServiceLevel == 7) {
					activateMsg = c.getString(R.string.activation_not_complete_package);
				} else if (mServiceLevel == 3) {   //Cloud
					activateMsg = c.getString(R.string.activation_not_complete_cloud);
				} else if (mServiceLevel == 4) {   //Cloud Upgrade
					activateMsg = c.getString(R.string.activation_not_complete_cloud_upgrade);
				} else if (mServiceLevel != 0) {
					activateMsg = c.getString(R.string.activation_not_complete);
				}
				if (activateMsg.length() > 0 ) {
					Utils.AlertOkH(c, mFinishClickListener, c.getString(R.string.activation_title), activateMsg);
				}
			}
		}
	}
	
    /**
     * Its onClick body is empty, so the alert's button only closes the dialog and the screen stays
     * open.
     */
    private final DialogInterface.OnClickListener mFinishClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };
	
	
	}

/*
 * Shows the account and device activation screen: it lets the user log in, log out or create an
 * account, then reports whether this device has the service level named in the launching intent
 * and offers to activate it. onCreate reads the level, setupActivity loads the about text off the
 * main thread, and setupViews then inflates the layout, wires the buttons and runs
 * checkActivation, whose result updateViews uses to pick the login or activation panel. Activating
 * asks the server which subscriptions can be used, then shows a chooser dialog or an error dialog
 * and hands off to RegisterDeviceActivity or AboutCydarelServicesActivity. onActivityResult either
 * retries activation or closes the screen, and fields such as mServiceLevel and mIsActive are
 * shared between these callbacks and the background tasks.
 */
package com.cydarel.app.ui.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.data.DeviceServiceIds;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.service.DeviceService;
import com.cydarel.lib.service.FeedService;
import com.cydarel.lib.service.results.ActiveSubscriptionService;
import com.cydarel.lib.service.results.DeviceActivationResponse;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.Utils;

import java.util.Iterator;

public class AddDeviceActivity extends Activity {

	/**
	 * Extra key under which selectService passes the chosen subscription id to
	 * RegisterDeviceActivity.
	 */
	public static final String SERVICE_ID = "SERVICE_ID";

	/**
	 * Request codes for startActivityForResult; onActivityResult tells the two results apart by
	 * them.
	 */
	public static final int ADD_SERVICE = 1;
	public static final int REGISTER_DEVICE = 2;

	private Activity mActivity;

	private Button mLoginButton = null;
	private Button mLogoutButton = null;
	private Button mCreateAccountButton = null;

	private Button mActivateButton = null;
	private Button mAddServiceButton = null;
	private Button mActivateDoneButton = null;

	private LinearLayout mSingInLayout = null;
	private LinearLayout mActivateLayout = null;

	private String mRegCode = null;

	private SharedPreferences mPrefs = null;
	/**
	 * Text of the about page fetched in setupActivity; while it is null, setupViews leaves the
	 * layout's own text in place.
	 */
	private String mAboutAccount = null;

	private TextView mAboutText = null;
	private TextView mActivationStatus = null;
	private TextView mLoginText = null;
	private TextView mLogoutText = null;
	private TextView mAccountCreateText = null;

	/**
	 * Level codes compared across this class are 1, 2, 3, 4 and 7, and any other value falls to
	 * the basic-service branch. The field starts at 1, but onCreate sets it to 0 when the intent
	 * has extras without SERVICE_LEVEL.
	 */
	int mServiceLevel = 1;
	/**
	 * Used as the package name for level 7; onCreate can replace it with null when the extra is
	 * absent.
	 */
	String mServiceLevelInfo = "";
	/**
	 * Result of the latest activation check, written by background tasks and read on the main
	 * thread in updateViewsComplete and openRegisterDeviceActivity.
	 */
	Boolean mIsActive = false;
	Dialog mChooseServiceDialog = null;

	/**
	 * Set once the first checkActivation finishes; until then updateViews only acts when called
	 * with show true.
	 */
	Boolean mIsLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;

		// The theme is chosen only on API levels below 11, and before any content view is set.
		if (Build.VERSION.SDK_INT < 11) {
			if (DeviceUtil.fullDisplayMode()) {
				this.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			} else {
				this.setTheme(R.style.CustomTheme_Blue);
			}
		}

		mPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing SERVICE_LEVEL gives 0, which updateViews treats as the basic-service case.
			mServiceLevel = extras.getInt("SERVICE_LEVEL", 0);
			mServiceLevelInfo = extras.getString("SERVICE_LEVEL_INFO");
		}
		setupActivity();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilding the whole layout re-binds every view field and starts another activation
		// check.
		setupViews();
	}

	private void setupActivity() {
		final Context context = this;
		CydarelApplication app = CydarelApplication.getInstance();
		app.getTracker().trackPageView("Account/Actitvate");
		
		// The fetch runs off the main thread, and setupViews runs in onPostExecute, so the layout
		// appears only after the fetch ends, whether or not it returned text.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				FeedService feedService = new FeedService(null, context);
				mAboutAccount = feedService.GetPortalContentPage(
						getString(R.string.about_contentid), 1);
				 
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				setupViews();
			}
		};

		task.execute((Void[]) null);
	}

	private void setupViews() {
		setContentView(R.layout.activate_main);
		TextView currentNav  = (TextView)findViewById(R.id.currentNav);
		// The title resource is a format string whose single slot is filled with the app title.
		currentNav.setText(String.format(getString(R.string.account_title_activate_device), getString(R.string.title_main)));
		
		mSingInLayout = (LinearLayout) findViewById(R.id.singInLayout);
		mActivateLayout = (LinearLayout) findViewById(R.id.activateLayout);

		mAboutText = (TextView) findViewById(R.id.accountAbout);
		if (mAboutAccount != null) {
			mAboutText.setText(mAboutAccount);
		}

		mAccountCreateText = (TextView) findViewById(R.id.account_none);
		mLoginText = (TextView) findViewById(R.id.account_login);
		mLogoutText = (TextView) findViewById(R.id.account_logout);

		// login/logout
		mLoginButton = (Button) findViewById(R.id.login_button);
		mLogoutButton = (Button) findViewById(R.id.logout_button);
		mCreateAccountButton = (Button) findViewById(R.id.create_account_button);
		mLoginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openLoginActivity();
			}
		});
		mLogoutButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});
		mCreateAccountButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openCreateAccountActivity();
			}
		});

		mActivateButton = (Button) findViewById(R.id.activate_device_button);

		// Level 4 is the cloud upgrade, so the activate button gets the upgrade label.
		if (mServiceLevel == 4) {
			mActivateButton.setText(getString(R.string.device_upgrade_button));
		}
		mActivateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openRegisterDeviceActivity(true);
			}
		});

		mActivateDoneButton = (Button) findViewById(R.id.activate_done_button);
		mActivateDoneButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mAddServiceButton = (Button) findViewById(R.id.activate_add_service_button);
		mAddServiceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openAddServiceActivity(mServiceLevel, mServiceLevelInfo);
			}
		});
		
		mActivationStatus = (TextView) findViewById(R.id.activation_status);

		// Passing true makes updateViews apply even before mIsLoaded has been set.
		checkActivation(true);
	}

	private void checkActivation(final Boolean show) {
		final Context context = this;

		LibApplication.getInstance();
		String msgStatus = getString(R.string.loading);
		// Progress indicator shown while the check runs; onPostExecute hides it after the views
		// are updated.
		final DefaultServiceHandler processingHandler = new DefaultServiceHandler(
				AddDeviceActivity.this, msgStatus, true);
		processingHandler.show(true);

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			private Boolean ret = false;

			@Override
			protected Void doInBackground(Void... params) {
				// Runs the device activation check off the main thread; updateViews afterwards
				// reads the service state back from the application object.
				ret = DeviceUtil.IsDeviceActive(context, false, false, true,
						true, 0, "");
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				updateViews(show);
				mIsLoaded = true;
				processingHandler.show(false);
			}
		};

		task.execute((Void[]) null);
	}

	private void updateViews(final Boolean show) {
		// On the first onResume, mIsLoaded is false and show is false, so nothing changes until a
		// check started with show true has finished.
		if (mIsLoaded || show) {
			CydarelApplication app = CydarelApplication.getInstance();
			if (app.isLoggedIn()) {
				mSingInLayout.setVisibility(View.VISIBLE);

				mLoginButton.setVisibility(View.GONE);
				mLoginText.setVisibility(View.GONE);
				mAccountCreateText.setVisibility(View.GONE);
				mCreateAccountButton.setVisibility(View.GONE);

				mLogoutButton.setVisibility(View.VISIBLE);
				mLogoutText.setVisibility(View.VISIBLE);

				mLogoutText.setText(String.format(
						getString(R.string.account_logout), app.getUser_2()));

				mActivateLayout.setVisibility(View.VISIBLE);

				// Each level maps to one query on the application object, and a non-null
				// DeviceServiceIds means the device already has that service. Level 7 counts only
				// with non-empty info; with empty info it drops to the final basic-service branch.
				if (mServiceLevel == 2) {
					DeviceServiceIds deviceServiceIds = app.isLiveService();
					mIsActive = deviceServiceIds != null;

					updateViewsComplete();
				} else if (mServiceLevel == 7
						&& mServiceLevelInfo.length() > 0) {
					DeviceServiceIds deviceServiceIds = app
							.isPackageService(mServiceLevelInfo);
					mIsActive = deviceServiceIds != null;

					updateViewsComplete();
				} else if (mServiceLevel == 3) {
					DeviceServiceIds deviceServiceIds = app.isCloudService();

					mIsActive = deviceServiceIds != null;

					updateViewsComplete();
				} else if (mServiceLevel == 4) {
					final Context context = this;

					// The level 4 check runs in the background, so updateViewsComplete waits for
					// onPostExecute instead of being called inline.
					AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {

							mIsActive = DeviceUtil.CloudUpgradeNotNeeded(true,
									context, false, null, "",
									getPackageName());

							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							updateViewsComplete();
						}
					};

					task.execute((Void[]) null);

				} else if (mServiceLevel == 1) {
					DeviceServiceIds deviceServiceIds = app.isPlusService();
					mIsActive = deviceServiceIds != null;

					updateViewsComplete();
				} else {

					DeviceServiceIds deviceServiceIds = app.isBasicService();
					mIsActive = deviceServiceIds != null;

					updateViewsComplete();
				}
			} else {
				// Logged out: the login and create-account controls are shown, the activation
				// panel is hidden, and focus goes to create-account.
				mSingInLayout.setVisibility(View.VISIBLE);
				mLoginButton.setVisibility(View.VISIBLE);
				mLoginText.setVisibility(View.VISIBLE);
				mAccountCreateText.setVisibility(View.VISIBLE);
				mCreateAccountButton.setVisibility(View.VISIBLE);
				mCreateAccountButton.requestFocus();
				mLogoutButton.setVisibility(View.GONE);
				mLogoutText.setVisibility(View.GONE);
				mActivateLayout.setVisibility(View.GONE);
				mLoginButton.setEnabled(true);
				mCreateAccountButton.setEnabled(true);

			}
		}

	}

	private void updateViewsComplete() {
		// Active shows the Done button and the current service name; inactive shows Activate with
		// a message matched to the level, where level 7, 0 and unknown levels get the generic
		// message.
		if (mIsActive) {
			mActivateDoneButton.setVisibility(View.VISIBLE);
			mActivateDoneButton.requestFocus();
			CydarelApplication app = CydarelApplication.getInstance();
			// The service-value resource is a format string filled with the service level name
			// from the application object.
			String serviceInfo = String.format(
					getString(R.string.device_service_value),
					app.getServiceLevelByName(this));
			mActivationStatus.setText(serviceInfo);
		} else {

			mActivateDoneButton.setVisibility(View.GONE);
			mActivateButton.setVisibility(View.VISIBLE);
			mActivateButton.requestFocus();
			if (mServiceLevel == 2) {
				mActivationStatus
						.setText(R.string.device_not_activated_live);
			} else if (mServiceLevel == 3) {
				mActivationStatus
						.setText(R.string.device_not_activated_cloud);
			} else if (mServiceLevel == 4) {
				mActivationStatus
						.setText(R.string.device_not_activated_cloud_upgrade);
			} else if (mServiceLevel == 1) {
				mActivationStatus
						.setText(R.string.device_not_activated);
			}
			else {
				mActivationStatus.setText(R.string.device_not_activated);
			}
		}
	}

	@Override
	public void onResume() {
		// Refreshes the state each time the screen returns, for example after LoginActivity or
		// CreateAccountActivity closes.
		checkActivation(false);
		super.onResume();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	private void openCreateAccountActivity() {
		Intent i = new Intent(this, CreateAccountActivity.class);
		startActivity(i);
	}

	/**
	 * Text color of the first radio button in the chooser, kept so unhighlightCurrentRow can
	 * restore it.
	 */
	public int mDefaultColor;
	/**
	 * One listener is shared by every subscription radio button; the clicked button's tag
	 * identifies the subscription.
	 */
	private final OnClickListener mServiceSelectedClicked = new OnClickListener() {
		@Override
		public void onClick(View v) {
			selectService(v);
		}
	};

	private void openLoginActivity() {

		Intent i = new Intent(this, LoginActivity.class);
		startActivity(i);
	}

	

	/**
	 * Builds one radio button per active subscription and tags each with its
	 * ActiveSubscriptionService, so selectService can read the Id. mChooseServiceDialog holds the
	 * dialog until a choice dismisses it.
	 */
	private void chooseSubscriptionToUse(DeviceActivationResponse response) {

		mChooseServiceDialog = new Dialog(this);
		mChooseServiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mChooseServiceDialog.setContentView(R.layout.active_subscription_choice);

		RadioGroup selectSubsciprtion = (RadioGroup) mChooseServiceDialog
				.findViewById(R.id.selectSubsciprtion);

		Iterator<ActiveSubscriptionService> itr = response.ActiveSubscriptionServices
				.iterator();
		LayoutInflater inflater = LayoutInflater.from(this);
		RadioButton firstRadioButton = null;

		while (itr.hasNext()) {
			ActiveSubscriptionService item = itr.next();

			View itemView = inflater.inflate(
					R.layout.active_subscription_choice_item, null);
			RadioButton newRadioButton = (RadioButton) itemView
					.findViewById(R.id.selectControl);
			newRadioButton.setText(item.Name);
			newRadioButton.setTag(item);
			newRadioButton.setOnClickListener(mServiceSelectedClicked);
			newRadioButton
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {

						public void onFocusChange(View viewChange,
								boolean hasFocus) {
							if (hasFocus) {
								highlightCurrentRow(viewChange);
							} else {
								unhighlightCurrentRow(viewChange);
							}

						}
					});

			// Only the first button sets mDefaultColor and later receives the initial focus.
			if (firstRadioButton == null) {
				mDefaultColor = newRadioButton.getTextColors()
						.getDefaultColor();

				firstRadioButton = newRadioButton;
			}

			selectSubsciprtion.addView(itemView);
		}

		// The dialog is shown only while Utils.isActive allows it, and any exception from show is
		// dropped so the screen stays open.
		if (Utils.isActive(this)) {
			try {

				mChooseServiceDialog.show();

				if (firstRadioButton != null) {
					firstRadioButton.requestFocus();
				}
			} catch ( Exception ex ) {
				
			}
		}
	}

	private void unhighlightCurrentRow(View rowView) {

		if (rowView != null) {
			RadioButton name = (RadioButton) rowView
					.findViewById(R.id.selectControl);
			if (name != null) {
				name.setTextColor(mDefaultColor);
			}

		}
	}

	private void highlightCurrentRow(View rowView) {

		if (rowView != null) {
			RadioButton name = (RadioButton) rowView
					.findViewById(R.id.selectControl);
			if (name != null) {
				// A focused row gets a fixed highlight color, and losing focus restores
				// mDefaultColor.
				name.setTextColor(Color.parseColor("#9CCFDF"));
			}

		}

	}

	private void selectService(View v) {
		// The dialog is dismissed before registration starts, and clearing the field stops a later
		// choice from dismissing it again.
		if (mChooseServiceDialog != null) {
			mChooseServiceDialog.dismiss();
			mChooseServiceDialog = null;
		}

		RadioButton serviceChoiceSelected = (RadioButton) v;

		ActiveSubscriptionService subscriptionService = (ActiveSubscriptionService) serviceChoiceSelected
				.getTag();
		Intent i = new Intent(this, RegisterDeviceActivity.class);
		i.putExtra("SERVICE_LEVEL", mServiceLevel);
		i.putExtra("SERVICE_LEVEL_INFO", mServiceLevelInfo);
		i.putExtra(SERVICE_ID, subscriptionService.Id);
		// A RESULT_OK from this request closes this screen in onActivityResult.
		startActivityForResult(i, REGISTER_DEVICE);
	}

	private void openRegisterDeviceActivity(final Boolean force) {
		final Context context = this;

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			DeviceActivationResponse response = null;
			String msg = "";

			@Override
			protected Void doInBackground(Void... params) {

				// For level 4, when no upgrade is needed the server is not asked at all and
				// response stays null.
				if (mServiceLevel == 4) {
					mIsActive = DeviceUtil.CloudUpgradeNotNeeded(true, context,
							false, null, "", getPackageName());

					if (mIsActive)
						return null;
				}

				DeviceService service = new DeviceService(null, context);
				CydarelApplication app = CydarelApplication.getInstance();
				// Asks the server which subscriptions this user, session and device can use for
				// the level. The service's status text is kept as the fallback message.
				response = service.CanActivateDeviceForServiceLevelAndCode(
						app.getUserId_2(), app.getSessionId(), mServiceLevel,
						app.getDeviceId_2());

				msg = service.mStatusInfo;
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				// This finishes only when the device is active and force is false; both callers
				// shown pass true, so the response is always examined.
				if (mIsActive && force == false) {
					finish();
				} else {

					Boolean showError = true;

					// A valid response with subscriptions opens the chooser. A valid one with none
					// gets the purchase error as its message, and an invalid or null response also
					// shows the error dialog.
					if (response != null) {
						if (response.IsValid == true) {

							if (response.ActiveSubscriptionServices.size() == 0) {
								showError = true;

								response.Message = getString(R.string.purchase_subscription_error);
							} else if (response.ActiveSubscriptionServices
									.size() > 0) {
								showError = false;

								chooseSubscriptionToUse(response);

							}
						}
					}

					if (showError) {
						String msg = this.msg;
						// For example, ErrorCode "4" at level 1 swaps in the choose-service text
						// and a Choose button. A null or non-numeric code makes parseInt throw,
						// leaving 0, so response.Message is kept.
						int errorCode = 0;
						String okButton = getString(R.string.ui_subscribe);
						if (response != null) {

							try {
								errorCode = Integer
										.parseInt(response.ErrorCode);
							} catch (Exception ex) {
							}
							// Whenever a response exists its Message replaces the status text, so
							// the service's status text shows only when response is null.
							msg = response.Message;

							switch (errorCode) {
							case 4:
								if (mServiceLevel == 1) {
									msg = getString(R.string.choose_service_description);
									okButton = getString(R.string.ui_choose);
								}
								break;

							default:
								break;
							}
						}

						String title = getString(R.string.choose_service_title);

						Activity activity = (Activity) context;
						
						Boolean isValid = true;
						
						// The dialog is skipped when the activity is finishing or, from API 17,
						// destroyed, because showing a dialog on a window that is gone throws.
						if ( activity.isFinishing() ) {
							isValid = false;
						}
						
						if (Build.VERSION.SDK_INT >= 17 ) {
							if ( activity.isDestroyed() ) {
								isValid = false;
							}
						}

						if ( isValid ) {
						
						new AlertDialog.Builder(context)
								.setTitle(title)
								.setMessage(msg)
								.setPositiveButton(okButton,
										new DialogInterface.OnClickListener() {
								     public void onClick(DialogInterface dialog, int which) { 
								    	 // The positive button opens the services screen, whose
								    	 // RESULT_OK retries activation; the negative button only
								    	 // closes the dialog.
								    	 openAddServiceActivity(mServiceLevel, mServiceLevelInfo);
								     }
								 })
								.setNegativeButton(getString(R.string.ui_later),
										new DialogInterface.OnClickListener() { 
											public void onClick(DialogInterface dialog, int which) { 
											} 
										})
								.show();
						}
					}

				}
			}
		};

		task.execute((Void[]) null);
	}

	private void openAddServiceActivity(int serviceLevel, String serviceLevelInfo) {
		Intent i = new Intent(this, AboutCydarelServicesActivity.class);
		
		// Only level 7 forwards its level and info, so other levels open the services screen
		// without extras.
		if ( 7 == serviceLevel) {
			i.putExtra("SERVICE_LEVEL", serviceLevel);
			i.putExtra("SERVICE_LEVEL_INFO", serviceLevelInfo);
		}
		startActivityForResult(i, ADD_SERVICE);
	}

	private void logout() {
		CydarelApplication app = CydarelApplication.getInstance();
		app.logout(app);

		// With show false, the panel switches to the logged-out layout only if the first check has
		// already finished.
		updateViews(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// After a service is added, activation is retried with force true, and a successful
		// registration closes this screen. Any other result code leaves the screen as it is.
		if (requestCode == ADD_SERVICE) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				openRegisterDeviceActivity(true);
				break;
			}
		} else if (requestCode == REGISTER_DEVICE) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				this.finish();
				break;
			}
		}
	}

}

/*
 * Builds an about screen from string extras on the launching intent, then adds content fetched in
 * the background and the device's activation status. onCreate shows a loading dialog when the
 * application is not yet initialized, and launchNavList closes it. launchNavList then stores the
 * intent, builds the views and starts a task that fetches a content page whose text replaces the
 * account text. setupViews inflates the layout and wires four link texts, each opening a web view
 * and underlining itself while focused. setupViews then calls checkActivation, which checks
 * activation off the main thread and updates the service line, message rows and activate button.
 * The fetched text is kept in a field, so rebuilding the views after a configuration change
 * reapplies it.
 */
package com.cydarel.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydarel.lib.R;
import com.cydarel.lib.common.LaunchActivitySilent;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.service.FeedService;
import com.cydarel.lib.util.ActivityUtil;
import com.cydarel.lib.util.DeviceUtil;

public class AboutActivity extends LaunchActivitySilent
{

	/**
	 * Keys of string extras read from the launching intent. Link keys are passed as the first text
	 * argument of ActivityUtil.showWebView. The matching label keys are set as view text and
	 * passed as the second argument.
	 */
	public static final String preference_about = "preference_about"; 
	public static final String account_about = "account_about"; 
	public static final String appname = "appname"; 
	public static final String version_name = "version_name"; 
	public static final String privacy_link = "privacy_link"; 
	public static final String privacy_agree = "privacy_agree";
	public static final String terms_link = "terms_link"; 
	public static final String terms_agree_link_simple = "terms_agree_link_simple"; 
	public static final String terms_cloud_agree_link = "terms_cloud_agree_link"; 	
	public static final String terms_cloud_agree_link_simple = "terms_cloud_agree_link_simple"; 
	public static final String terms_purchase_link = "terms_purchase_link"; 
	public static final String terms_agree_purchase = "terms_agree_purchase"; 
	public static final String package_name = "package_name"; 

	/**
	 * Names the extra holding the id passed to FeedService.GetPortalContentPage. With no intent
	 * the id is an empty string; with an intent but no extra it is null.
	 */
	public static final String ABOUT_CONTENT_ID = "ABOUT_CONTENT_ID";

	private Button mOkButton = null;
	/**
	 * Written by the background task and read in onPostExecute and setupViews, so a view rebuild
	 * shows the fetched text instead of the account_about extra.
	 */
	private String mAboutAccount = null;
	private TextView mAboutText =null;
	private TextView mAboutServices =null;
	private TextView mRegisteredTo =null;
	private TextView mPrivacyText =null;
	private TextView mTermsText =null;	
	private TextView mTermsPurchaseText =null;	
	private TextView mTermsCloudText =null;	
	/**
	 * Context used by the link click listeners; it is set in launchNavList, not onCreate.
	 */
	protected Activity mActivity = null;
	private TextView mCcurrentNav = null;
	private Intent mIntent = null;
	/**
	 * Created only when the application was not initialized at onCreate, so it can stay null.
	 */
	private DefaultServiceHandler mLoadHandler;
	private Button mActivateNow;
	private TextView mMessageRow1;
	private TextView mMessageRow2;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		LibApplication app = LibApplication.getInstance();
		// The dialog is shown before super.onCreate, so it is already up while the base class
		// starts.
		if (app.IsInitialized == false) {
			String msgStatus = getString(R.string.loading_navigation);
			mLoadHandler = new DefaultServiceHandler(this, msgStatus, true);	
			mLoadHandler.show(true);
		}
		super.onCreate( savedInstanceState );		
	}

	@Override
	public void launchNavList() {		
		if (mLoadHandler != null) {
			mLoadHandler.done(this);
		}
		// Must be set before setupViews, because every extra read there and in the listeners is
		// skipped while mIntent is null.
		mIntent = getIntent(); 
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			if (DeviceUtil.fullDisplayMode()) {
				// setTheme runs before setupViews calls setContentView, which is needed for the
				// theme to apply to the inflated views.
				setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);		
			}
		}
		mActivity = this;
		LibApplication app = LibApplication.getInstance();
		app.getTracker().trackPageView("About");

		// Calling this runs checkActivation too, which shows its own loading dialog.
		setupViews();

		final Activity activity = this;

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... value) {
				// Runs on a worker thread; AsyncTask makes its writes visible to onPostExecute on
				// the main thread.
				setupActivity(activity);
				return null;
			}

			private void setupActivity(Context c) {
				String aboutContentId = "";
				if (mIntent != null) {
					aboutContentId = mIntent.getStringExtra(ABOUT_CONTENT_ID);
				}
				FeedService service = new FeedService(null, c);
				// The fetch result replaces any earlier content; a null result leaves the
				// account_about text in place.
				mAboutAccount = service.GetPortalContentPage(aboutContentId, 1);				
			}

			@Override
			protected void onPostExecute(final Void nodeList) {
				// Runs on the main thread, the only place it is allowed to touch mAboutText.
				if (mAboutAccount!=null) {
					mAboutText.setText(mAboutAccount);
				}

			}
		};
		task.execute((Void[])null);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// This ensures that views are re-created with new resources
		super.onConfigurationChanged(newConfig);
		// Re-inflating discards the old views, so every field and listener below is set up again
		// and activation is rechecked.
		setupViews();
	}

	private void setupViews() {		
		// Each call replaces the whole view tree, so every later findViewById must run again after
		// it.
		setContentView(R.layout.about_cydarel);

		mAboutText = (TextView) findViewById(R.id.accountAbout);
		if (mIntent != null) {
			mAboutText.setText(mIntent.getStringExtra(account_about));
		}
		mCcurrentNav = (TextView) findViewById(R.id.currentNav);
		if (mIntent != null) {
			mCcurrentNav.setText(mIntent.getStringExtra(preference_about));
		}

		LibApplication.getInstance();
		// registration information
		mRegisteredTo = (TextView) findViewById(R.id.message_about_registered);
		// The row may be absent from the layout. For example, info "Reg A" and version "2.1" give
		// "Reg A version: 2.1"; a missing version extra is concatenated as "null".
		if (mRegisteredTo != null) {
			String info = DeviceUtil.getRegistrationInfo(this);
			if (mIntent != null) {
				String version = mIntent.getStringExtra(version_name);
				info = info + " version: " + version;
			}
			mRegisteredTo.setText(info);
		}

		// Left empty here; checkActivation fills it and makes it visible.
		mAboutServices = (TextView) findViewById(R.id.message_about_row_services);
		if (mAboutAccount!=null) {
			mAboutText.setText(mAboutAccount);
		}

		mPrivacyText = (TextView) findViewById(R.id.privacy_text);
		// Does nothing without an intent. The privacy text keeps its layout text because no extra
		// is set on it.
		mPrivacyText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mIntent != null) {
					ActivityUtil.showWebView(mActivity, 
							mIntent.getStringExtra(privacy_link), 
							mIntent.getStringExtra(privacy_agree));
				}
			}
		});
		// OR adds and AND-NOT clears only the underline bit, so the view's other paint flags are
		// kept.
		mPrivacyText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View viewChange, boolean hasFocus) {
				if (hasFocus) {
					mPrivacyText.setPaintFlags(mPrivacyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				} else {
					mPrivacyText.setPaintFlags(mPrivacyText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
				}
			}	
		});

		// Its label extra serves both as the view text and as the second showWebView argument,
		// like the next two link texts.
		mTermsText = (TextView) findViewById(R.id.terms_agree_text);
		if (mIntent != null) {
			mTermsText.setText(mIntent.getStringExtra(terms_agree_link_simple));
		}
		mTermsText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mIntent != null) {
					ActivityUtil.showWebView(mActivity, 
							mIntent.getStringExtra(terms_link), 
							mIntent.getStringExtra(terms_agree_link_simple));
				}
			}
		});
		mTermsText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View viewChange, boolean hasFocus) {
				if (hasFocus) {
					mTermsText.setPaintFlags(mTermsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				} else {
					mTermsText.setPaintFlags(mTermsText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
				}
			}	
		});
		// Same pattern as the terms text: label from terms_agree_purchase, link from
		// terms_purchase_link.
		mTermsPurchaseText = (TextView) findViewById(R.id.terms_agree_purchase_text);
		if (mIntent != null) {
			mTermsPurchaseText.setText(mIntent.getStringExtra(terms_agree_purchase));
		}
		mTermsPurchaseText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mIntent != null) {
					ActivityUtil.showWebView(mActivity, 
							mIntent.getStringExtra(terms_purchase_link), 
							mIntent.getStringExtra(terms_agree_purchase));
				}
			}
		});
		mTermsPurchaseText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View viewChange, boolean hasFocus) {
				if (hasFocus) {
					mTermsPurchaseText.setPaintFlags(mTermsPurchaseText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				} else {
					mTermsPurchaseText.setPaintFlags(mTermsPurchaseText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
				}
			}	
		});

		// Same pattern, using the two cloud terms keys.
		mTermsCloudText = (TextView) findViewById(R.id.terms_cloud_agree_text);
		if (mIntent != null) {
			mTermsCloudText.setText(mIntent.getStringExtra(terms_cloud_agree_link_simple));
		}
		mTermsCloudText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mIntent != null) {
					ActivityUtil.showWebView(mActivity, 
							mIntent.getStringExtra(terms_cloud_agree_link), 
							mIntent.getStringExtra(terms_cloud_agree_link_simple));
				}
			}
		});
		mTermsCloudText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View viewChange, boolean hasFocus) {
				if (hasFocus) {
					mTermsCloudText.setPaintFlags(mTermsCloudText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				} else {
					mTermsCloudText.setPaintFlags(mTermsCloudText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
				}
			}	
		});

		// The OK button is hidden with GONE but still gets a listener that closes the screen.
		mOkButton = (Button)findViewById(R.id.ok_button);
		mMessageRow1 = (TextView)findViewById(R.id.message_about_row_1);
		mMessageRow2 = (TextView)findViewById(R.id.message_about_row_2);
		mActivateNow = (Button)findViewById(R.id.buttonActivate);
		// The activate button is optional in the layout; it stays hidden until checkActivation
		// makes it visible.
		if (mActivateNow != null) {
			mActivateNow.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					startActivation();
				}
			});
		}

		if (mOkButton != null) {	
			mOkButton.setVisibility(View.GONE);			
			mOkButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AboutActivity.this.finish();
				}
			});
		}
		// Runs on every view rebuild, in addition to each onResume.
		checkActivation();
	}
	
	/**
	 * Shows a loading dialog, checks activation on a worker thread, then on the main thread fills
	 * the service line and either the activation-code prompt or the success message.
	 */
	private void checkActivation() {
		final Activity activity = this;
		final LibApplication app = LibApplication.getInstance();
		
 		final DefaultServiceHandler handler = new DefaultServiceHandler(this, getString(R.string.loading), true);
		handler.show(true);
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			// Written in doInBackground and read in onPostExecute; it stays false unless the check
			// returns true.
			private Boolean ret=false;
			@Override
			protected Void doInBackground(Void... value) {
				ret = DeviceUtil.IsDeviceActive(activity, false, false, true, true, 0, "");
				return null;
			}
	
			@Override
			protected void onPostExecute(final Void nodeList) {	
				// The service level is shown whether or not the device turns out to be active.
				String serviceInfo = String.format(getString(R.string.device_service_value), 
						app.getServiceLevelByName(activity));
				if (mAboutServices!=null) {
					mAboutServices.setText(serviceInfo);
					mAboutServices.setVisibility(TextView.VISIBLE);
				}
				// Inactive: row 2 shows the call-with-code prompt followed by the device id.
				// Active: the button is relabelled, row 1 shows success and row 2 ends up hidden.
				if (ret != true) {
					if (mMessageRow2!=null) {
						String deviceCode = app.getDeviceId_2();						
						mMessageRow2.setText(getString(R.string.activation_call_with_code) + deviceCode);
						mMessageRow2.setVisibility(TextView.VISIBLE);
					}					
				} else {	
					if (mActivateNow!=null) {
						mActivateNow.setText(R.string.activate_now_add);
					}
					if (mMessageRow1!=null) {
						mMessageRow1.setText(getString(R.string.activation_success));
						if (mMessageRow2!=null) {
							mMessageRow2.setVisibility(TextView.VISIBLE);	
						}						
					}						
					if (mMessageRow2!=null) {
						mMessageRow2.setVisibility(TextView.GONE);
					}

				}
				// The button is revealed in both cases, only once the status is known.
				if (mActivateNow!=null) {
					mActivateNow.setVisibility(TextView.VISIBLE);	
				}			
				// The dialog is dismissed only after all views are updated.
				handler.show(false);
			}
		};
		task.execute((Void[])null);
	}
	
	/**
	 * Uses the package_name extra when present, otherwise a built-in package name, then starts
	 * activation and closes this screen.
	 */
	private void startActivation() {
		LibApplication app = LibApplication.getInstance();
		String packageName = "com.cydarel.app";
		if (mIntent != null) {
			String extraPackage = mIntent.getStringExtra(package_name);
			if (extraPackage != null) {
				packageName = extraPackage;
			}
		}
		app.startDeviceActivation(this, 0, "", packageName);
		finish();		
	}

	@Override
	public void onResume() {
		// Activation may have been done elsewhere while the screen was paused, so the status is
		// checked again.
		super.onResume();
		// registration status may have changed
		checkActivation();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}	
}

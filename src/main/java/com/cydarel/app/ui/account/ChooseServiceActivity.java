/*
 * Lets a logged-in user choose one subscription offer for a requested service level and start
 * paying for it, or swap the offers for those unlocked by an offer code. onCreate reads the level
 * from the launching intent. Level 0 hands off to an about-services screen. Any other level runs
 * setupActivity, which loads descriptive text and the offer list on a background task and then
 * calls setupViews to build one selectable row per offer. The checked radio button carries its
 * adapter as a tag, and startCheckout reads that tag to pick the next screen. The checkout
 * screen's result becomes this activity's own result, with a FEE_PAID extra on success, before it
 * finishes.
 */
package com.cydarel.app.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.paypal.android.MEP.CheckoutButton;
import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.service.CommerceService;
import com.cydarel.app.service.ContentService;
import com.cydarel.app.service.results.CouponCheckoutResponse;
import com.cydarel.app.ui.adapter.SubscriptionDescriptionAdapter;
import com.cydarel.lib.data.DeviceId;
import com.cydarel.lib.data.ServiceSettings;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.service.DeviceService;
import com.cydarel.lib.service.results.ActiveSubscriptionService;
import com.cydarel.lib.service.results.DeviceActivationResponse;
import com.cydarel.lib.service.results.SubscriptionDescription;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.Utils;

import java.util.Iterator;
import java.util.List;

/**
 * Also acts as a dialog click listener, and its onClick simply finishes the activity.
 */
public class ChooseServiceActivity extends Activity implements DialogInterface.OnClickListener {
	
	// Text fields
	private String				mAboutService = null;
	private String				mCostService = null;
	
	// Controls
	private TextView 			mAboutText = null;
	private Button 				mCheckoutButton = null;
	private EditText			mCouponText = null;
	private Button				mCouponButton = null;
	private LinearLayout		mCouponLayout = null;
	/**
	 * Radio button of the offer the user last tapped, or null until a choice is made.
	 * startCheckout reads its tag as the SubscriptionDescriptionAdapter of that offer.
	 */
	private RadioButton			mServiceChoiceSelected = null;
	/**
	 * Container that receives one view per offer. payWithOfferCode later removes its first
	 * mSubscriptionDescriptionViewsCount children and adds the code's offers in their place.
	 */
	private LinearLayout		mServiceChoice = null;
	private CheckoutButton		mPaypalCheckoutButton = null;
	private LinearLayout 		mPurchaseLayout = null;
	/**
	 * Created in onCreate and passed to every adapter that builds an offer row.
	 */
	private LayoutInflater		mInflater;
	
	// Call request codes
	private static final int COMPLETE_CHECKOUT				= 1;
	
	// Result extra
	public static final String FEE_PAID 			= "FEE_PAID";
	
	// Service level
	int	 mServiceLevel = 1;
	String	 mServiceLevelInfo = "";
	
	// Subscription description
	List<SubscriptionDescription> mSubscriptionDescription = null;
	/**
	 * Counts only the offer rows setupViews actually added, so excluded packages are not counted.
	 * payWithOfferCode relies on this count to remove exactly those rows.
	 */
	int						mSubscriptionDescriptionViewsCount = 0;
	
	/**
	 * Must choose between the about screen and the offer screen before any view exists, because
	 * setupViews sets the content view only after the background load.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Cast theme
		if (Build.VERSION.SDK_INT < 11) {
			// The full-screen theme is applied here only on API levels below 11, and only when
			// DeviceUtil reports full display mode.
			if (DeviceUtil.fullDisplayMode()) {
				setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			}
		}
		
		// Add inflater
		mInflater = LayoutInflater.from(this);
		
		// Pick up content and id
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			// If extras exist but have no SERVICE_LEVEL, Bundle.getInt returns 0, which the check
			// below treats as not a valid option. Without any extras the level stays at its
			// default of 1.
			mServiceLevel = extras.getInt("SERVICE_LEVEL");
			mServiceLevelInfo = extras.getString("SERVICE_LEVEL_INFO");
		}
		
		// Not a valid option
		if	(mServiceLevel == 0) {
			
			// Show activation info
			Intent i = new Intent(this, AboutCydarelServicesActivity.class);
			startActivityForResult(i, COMPLETE_CHECKOUT);
			// Finishing straight after the launch means this screen is never built for level 0.
			finish();
			
		} else {
		
			// Setup views
			setupActivity();
			
		}
	}
	
	// Handle rotation
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
         super.onConfigurationChanged(newConfig);
         // Rebuilds the whole layout from the already-loaded fields, without a new network call.
         // setupViews calls setContentView again, so every control reference is looked up afresh.
         setupViews();         
    }
	
	/**
	 * Shows a loading indicator, then fetches the about text and the offer list off the UI thread.
	 * The views are built only once the list arrives.
	 */
	private void setupActivity() {
		final ChooseServiceActivity activity = this;
		// The same handler is passed to CommerceService below. It is hidden in onPostExecute only
		// when offers were found.
		final DefaultServiceHandler handler = new DefaultServiceHandler(this, getString(R.string.loading), true);
		handler.show(true);
		
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
	            
				//Get Content
				ContentService service = new ContentService(null, activity);
				CydarelApplication app = CydarelApplication.getInstance();
				String user = app.getUserId_2();
				// Maps the service level to an on-demand content id: 2→5, 7→9, 3→6, 4→7, 5→8. Any
				// other level, including the default 1, uses content id 3.
				if	(mServiceLevel == 2) {
					mAboutService = service.getOnDemandContent(user, 5, app.getLanguage());
				} else if (mServiceLevel == 7) {
					mAboutService = service.getOnDemandContent(user, 9, app.getLanguage());
				} else if (mServiceLevel == 3) {
					mAboutService = service.getOnDemandContent(user, 6, app.getLanguage());
				} else if (mServiceLevel == 4) {
					mAboutService = service.getOnDemandContent(user, 7, app.getLanguage());
				} else if (mServiceLevel == 5) {
					mAboutService = service.getOnDemandContent(user, 8, app.getLanguage());
				} else {
					mAboutService = service.getOnDemandContent(user, 3, app.getLanguage());
				}
				
				// Get subscription
				CommerceService commerce = new CommerceService(handler, activity);
				ServiceSettings settings = ServiceSettings.getInstance(activity);
				// Level 7 with a non-empty info string asks for offers by that list of service
				// ids. Every other case asks by the level number itself.
				if	((mServiceLevel == 7) && (mServiceLevelInfo.length() > 0)) {

					// Get subscription
					mSubscriptionDescription = commerce.GetSubscriptionDescriptionListForServiceIds(user, app.getSessionId(), mServiceLevelInfo);
				
				} else {
				
					// Get subscription
					mSubscriptionDescription = commerce.GetSubscriptionDescriptionListForServiceLevel(user, app.getSessionId(), mServiceLevel);
					
				}
	            
				return null;
			}
			
			// Runs on the UI thread after doInBackground, so it can safely read the fields that
			// method wrote and touch the views.
			@Override
			protected void onPostExecute(Void result) {
			
				// Update views
				if ((mSubscriptionDescription != null) &&
					(mSubscriptionDescription.size() > 0)) {
				
					// Setup views
					setupViews();
					handler.show(false);
					
				} else {
				
					// No subscription being offered
					Utils.AlertOkHandler(activity, getString(R.string.error_dialog_title), getString(R.string.purchase_subscription_error));
					
				}
				
			}
			
		};
		
		task.execute((Void[]) null);
		
		// Track
		CydarelApplication app = CydarelApplication.getInstance();
		// Tracking is recorded as soon as the load starts, without waiting for the result.
		app.getTracker().trackPageView("Account/ChooseSubscribeOptions");
		
	}
	
	private void setupViews() {
		
		// Check valid
		CydarelApplication app = CydarelApplication.getInstance();
		// Not logged in shows an alert and builds no views at all.
		if (!app.isLoggedIn()) {
			
			// Not logged in
			Utils.AlertOkHandler(this, getString(R.string.error_dialog_title), getString(R.string.account_login_required));
			
		} else {
		
		    // Set view
		    setContentView(R.layout.activate_choose_service);
		
		    // Layouts
		    mPurchaseLayout = (LinearLayout) findViewById(R.id.purchaseLayout);
		    mCouponLayout = (LinearLayout) findViewById(R.id.couponLayout);
		    
		    // Coupon
		    mCouponText = (EditText) findViewById(R.id.coupon_code);
		    mCouponButton = (Button) findViewById(R.id.coupon_checkout_button);
		    // The coupon button starts disabled. The focus and click listeners below enable it
		    // once the user interacts with the code field.
		    mCouponButton.setEnabled(false);
		    mCouponButton.setOnClickListener(new View.OnClickListener() {
		 		@Override
		 		public void onClick(View v) {
		 			payWithOfferCode();
		 		}
		 	});
		    mCouponText.setOnFocusChangeListener( new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Runs on any focus change, whether the field gains or loses focus, so leaving
					// the field also enables the button.
					mCouponButton.setEnabled(true);
				}
			});
		    mCouponText.setOnClickListener(new View.OnClickListener() {
				
		    	@Override // mouse event
				public void onClick(View v) {
					mCouponButton.setEnabled(true);
				}
			});
		    
		    // Copy service
			mAboutText = (TextView) findViewById(R.id.serviceAbout);
			// When the content fetch returned null, the text from the layout is kept.
			if	(mAboutService != null) {
				mAboutText.setText(mAboutService);
			}

		    // Find service
			mServiceChoice = (LinearLayout) findViewById(R.id.serviceChoices);
			// Reset because setupViews runs again on rotation with a fresh layout.
			mSubscriptionDescriptionViewsCount = 0;
			if	(mSubscriptionDescription != null) {
				Iterator<SubscriptionDescription> itr = mSubscriptionDescription.iterator();
				String exlcudePackages = "";
				// Only level 7 filters offers, using the package service list of the device id
				// object. If there is no device id, nothing is excluded.
				if (mServiceLevel == 7) {
					DeviceId did = app.getDeviceIdObject();
					if	(did != null)
						exlcudePackages = did.packageServiceList();
				}
				Boolean skip = false;
				while(itr.hasNext()){
		            SubscriptionDescription item = itr.next();
		            
		            // Determine if valid
		            skip = false;
		            // Matches the id with a comma on each side. For example, with the list
		            // ",12,30," an offer with SubscriptionId 3 looks for ",3," and is kept, while
		            // SubscriptionId 30 is skipped.
		            if ((exlcudePackages.length() > 0) &&
		            		(exlcudePackages.contains("," + item.SubscriptionId + ","))) {
		            	skip = true;
		            }
		            if (!skip) {
		            
		            	// Create adapter
		            	SubscriptionDescriptionAdapter adapter = new SubscriptionDescriptionAdapter(item);
		            	
		            	// Add entry
		            	View itemView = adapter.getDescriptionView(this, mInflater, mServiceSelectedClicked);
		            	// Each offer row requests focus as it is added. Focus is then moved to the
		            	// container below once all rows exist.
		            	itemView.requestFocus();
		            	
		            	mServiceChoice.addView(itemView);
		            	mSubscriptionDescriptionViewsCount++;
		            	
		            }
		        }
			}
		    
		    // Add complete button event handler
		    mCheckoutButton = (Button) findViewById(R.id.complete_checkout_button);
		    mCheckoutButton.setOnClickListener(new View.OnClickListener() {
		 		@Override
		 		public void onClick(View v) {
		 			// The checkout button works only after an offer is selected; startCheckout
		 			// otherwise shows an alert.
		 			startCheckout();
		 		}
		 	});
		    
		    // Show/hide layouts
		    showLayouts();
		
		    mServiceChoice.requestFocus();
		}
	}
	
	// Selected service
	private final View.OnClickListener mServiceSelectedClicked = new View.OnClickListener() {
		public void onClick(View v) {
			// Every offer row shares this listener. The clicked view must be a RadioButton,
			// because selectService casts it and unchecks the previous one, which keeps a single
			// choice across separate rows.
			selectService(v);
		}
	};
	
	// Select service
	private void selectService(View v) {
		
		// Reset checked
		if (mServiceChoiceSelected != null)
			mServiceChoiceSelected.setChecked(false);
		// Set as selected
		mServiceChoiceSelected = (RadioButton) v;
	}


	private void showLayouts() {
		
		// Check rotation
		Boolean isPortrait = true;
	}

	/**
	 * Offer type 14 goes through a device activation check and device registration. All other
	 * offer types open AddServiceActivity for payment.
	 */
	private void startCheckout() {
		
		// Check
		if (mServiceChoiceSelected == null) {
			
			// Don't continue with payment
			Utils.AlertOk(this, getString(R.string.complete_checkout_button), getString(R.string.complete_checkout_error_message));
			
		} else {
			
			// Get subscription
			SubscriptionDescriptionAdapter adapter = (SubscriptionDescriptionAdapter) mServiceChoiceSelected.getTag();
			// Assumes the selected button's tag was set to its adapter when the row was built,
			// since the cast would fail otherwise.
			SubscriptionDescription data = adapter.getSubscription();
			
			// Purchase
			if	(data.OfferType == 14) {
				
				// Get subscription
				final int subscriptionId = data.SubscriptionId;
				
				// Get activation code
				final ChooseServiceActivity activity = this;
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					// Written in doInBackground and read in onPostExecute. AsyncTask makes the
					// background writes visible on the UI thread.
					DeviceActivationResponse response = null;
					String serviceId = null;
					
					@Override
					protected Void doInBackground(Void... params) {
			            
						// Check activation
						DeviceService service = new DeviceService(null, activity);
						CydarelApplication app = CydarelApplication.getInstance();
						// Asks whether the device can be activated for service level 5, the same
						// level later passed to RegisterDeviceActivity.
						response = service.CanActivateDeviceForServiceLevelAndCode(app.getUserId_2(), app.getSessionId(), 5, app.getDeviceId_2());
						
						// Pick service
						if	((response != null) && (response.IsValid)) {
							// Picks the first active subscription whose type equals the chosen
							// offer's SubscriptionId. Its Id becomes SERVICE_ID for registration.
							ActiveSubscriptionService s = response.getFirstActiveSubscriptionForType(subscriptionId);
							if	(s != null) {
								serviceId = s.Id;
							}
						}
						
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						
						// Check
						if	(((response != null) && (response.IsValid) &&
								(serviceId != null))) {
							
							// Move on to device registration
							Intent i = new Intent(activity, RegisterDeviceActivity.class);
							i.putExtra("SERVICE_LEVEL", 5);
							i.putExtra("SERVICE_ID", serviceId);
							// Uses request code 2 rather than COMPLETE_CHECKOUT, and this activity
							// finishes right after starting registration.
							startActivityForResult(i, 2);
							
							// No waiting
							finish();
							
						} else {
						
							// Note
							Utils.AlertOk(activity, getString(R.string.complete_checkout_button), getString(R.string.complete_checkout_error_message));
							
						}
						
					}
				};
				task.execute((Void[]) null);
				
			} else {
			
				// Checkout
				Intent i = new Intent(this, AddServiceActivity.class);
				i.putExtra("SUBSCRIPTION_ID", data.SubscriptionId);
				i.putExtra("SUBSCRIPTION_TYPE", data.OfferType);
				// The result of this launch comes back to onActivityResult under
				// COMPLETE_CHECKOUT.
				startActivityForResult(i, COMPLETE_CHECKOUT);

			}
			
		}
	}

	@Override
	public void onResume() {
		
		super.onResume();
		
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,  Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == COMPLETE_CHECKOUT) {
			
			switch	(resultCode) {
			// RESULT_OK from the checkout screen ends in feePaid(), so this activity finishes with
			// RESULT_OK and FEE_PAID set to true.
			case RESULT_OK:
				
				Boolean feePaid = true;
				if	(data != null) {
					Bundle extras = data.getExtras();
					if (extras != null)
						feePaid = data.getBooleanExtra(FEE_PAID, false);
				}
				feePaid();
			
				break;
			
			default:
				// Any other result code, including RESULT_CANCELED, finishes this screen as
				// canceled.
				finishCanceled();
				break;
			}
		} else {
			// Results for any other request code also finish this screen as canceled.
			finishCanceled();
		}
		
	}
	
	private void finishCanceled() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * The result intent always carries FEE_PAID true. Callers read it from the extras under the
	 * public FEE_PAID key.
	 */
	private void feePaid() {
		Intent result = new Intent();
		result.putExtra(FEE_PAID, true);
		setResult(RESULT_OK, result);
		finish();
	}
	
	/**
	 * Handler for the success dialog's button: confirming a successful coupon finishes this screen
	 * as paid.
	 */
	DialogInterface.OnClickListener mSuccessClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			feePaid();
		}
	};
	
	DialogInterface.OnClickListener mCancelClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finishCanceled();
		}
	};
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Finish
		finish();
		
	}
	
	/**
	 * Redeems the typed coupon directly with CouponCheckout. An empty field only shows a prompt to
	 * enter a code, and no request is made.
	 */
	private void payWithCoupon() {
		
		final String coupon = mCouponText.getText().toString();
		if ((coupon != null) &&
			(coupon.length() != 0)) {
 
			CydarelApplication app = CydarelApplication.getInstance();
			app.getTracker().trackPageView("Account/PaymentCoupon");
			
			final ChooseServiceActivity activity = this;
			final DefaultServiceHandler handler = new DefaultServiceHandler(this, "Processing...", true);
			 
			// Disabled while the request runs so the same code cannot be submitted twice. It is
			// re-enabled in onPostExecute whether the request succeeds or fails.
			mCouponButton.setEnabled(false);
			
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				 
				CouponCheckoutResponse	response = null;
				String msg = "";
				
				@Override
				protected Void doInBackground(Void... params) {
					
					CydarelApplication app = CydarelApplication.getInstance();
					CommerceService service = new CommerceService(handler, activity);
					String user = app.getUserId_2();
					response = service.CouponCheckout(user, coupon, app.getSessionId());
					// Keeps the service status text as the error message in case the response is
					// null. A non-null response replaces it with response.Message.
					msg = service.mStatusInfo;
					
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					
					// Re-enable button
					mCouponButton.setEnabled(true);
					
					// Validate
					if ((response != null) && (response.IsValid)) {
						
						//valid payment
						String msg = String.format(getString(R.string.coupon_confirm_success), response.Message);
						// The dialog uses mSuccessClick, so pressing OK finishes this screen with
						// FEE_PAID true.
						Utils.AlertOkH(activity, mSuccessClick, getString(R.string.coupon_confirm_success_title), msg);
						
					} else {
						
						// Error getting code
						if	(response != null) {
							msg = response.Message;
						}
						Utils.AlertOk(activity, getString(R.string.error_dialog_title), msg);
						
					}
					
				}
			};
			
			task.execute((Void[]) null);
			
		} else {
			Utils.AlertOk(this, getString(R.string.error_dialog_title), getString(R.string.coupon_code_enter));
		}
		
	}
	
	/**
	 * Looks up the offers unlocked by the typed code, using the same coupon field and the same
	 * empty-field check as payWithCoupon.
	 */
	private void payWithOfferCode() {
		
		final String coupon = mCouponText.getText().toString();
		if ((coupon != null) &&
			(coupon.length() != 0)) {
 
			CydarelApplication app = CydarelApplication.getInstance();
			app.getTracker().trackPageView("Account/PaymentOfferCode");
			
			final ChooseServiceActivity activity = this;
			final DefaultServiceHandler handler = new DefaultServiceHandler(this, "Processing...", true);
			 
			mCouponButton.setEnabled(false);
			
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				 
				List<SubscriptionDescription>	offerSubscriptionDescription = null;
				String msg = "";
				
				@Override
				protected Void doInBackground(Void... params) {
					
					CydarelApplication app = CydarelApplication.getInstance();
					CommerceService service = new CommerceService(handler, activity);
					String user = app.getUserId_2();
					// The code is sent as an offer code. A null or empty list means the code
					// unlocked nothing.
					offerSubscriptionDescription = service.GetSubscriptionDescriptionListForOfferCode(user, app.getSessionId(), coupon);
					msg = service.mStatusInfo;
					
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					
					// Re-enable button
					mCouponButton.setEnabled(true);
					
					// Validate
					if	((offerSubscriptionDescription != null) &&
						(offerSubscriptionDescription.size() > 0)) {
						
						// Inform
						String msg = getString(R.string.coupon_confirm_success_choose);
						Utils.AlertOk(activity, getString(R.string.coupon_confirm_success_title_choose), msg);
						
						// Replace services
						Iterator<SubscriptionDescription> itr = offerSubscriptionDescription.iterator();
						// Removes only the rows setupViews added, counted from index 0, before
						// adding the offers that came with the code.
						mServiceChoice.removeViews(0, mSubscriptionDescriptionViewsCount);
	            	
						while(itr.hasNext()){
				            SubscriptionDescription item = itr.next();
				            
				            // Create adapter
				            SubscriptionDescriptionAdapter adapter = new SubscriptionDescriptionAdapter(item);
				            
				            // Add entry
				            View itemView = adapter.getDescriptionView(activity, mInflater, mServiceSelectedClicked);
				            itemView.requestFocus();
				            // The new rows share mServiceSelectedClicked, so selecting one and
				            // pressing checkout works the same as with the original offers.
				            mServiceChoice.addView(itemView);
						}

						// Hide coupon area
						mCouponLayout.setVisibility(View.GONE);
						
					} else {
						
						// Note
						Utils.AlertOk(activity, getString(R.string.error_dialog_title), getString(R.string.coupon_code_invalid));
												
					}
				}
			};
			
			task.execute((Void[]) null);
			
		} else {
			Utils.AlertOk(this, getString(R.string.error_dialog_title), getString(R.string.coupon_code_enter));
		}
		
	}
	
	
}

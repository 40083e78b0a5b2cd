/*
 * Runs a PayPal checkout for one subscription inside the activity. setupActivity fetches the
 * subscription description through CommerceService on a background thread, then builds a
 * PaypalMECLUtil and the layout; a message with what 0 on mPaypalHandler starts the checkout in a
 * WebView. mPaymentStatus moves from SELECT_PAYMENT to ENTER_PAYMENT when the PayPal page loads,
 * to CONFIRM_PAYMENT once the return URL's token yields checkout details, and to SUCCESS_PAYMENT
 * or FAILED_PAYMENT after processPayment. Each network call runs in an AsyncTask whose
 * onPostExecute updates status and views on the UI thread. The status is returned to the caller in
 * the PAYMENT_STATUS extra, with RESULT_OK from the success dialog and RESULT_CANCELED from
 * cancelActivity.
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
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.commerce.PaypalMECLUtil;
import com.cydarel.app.service.CommerceService;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.service.results.SubscriptionDescription;
import com.cydarel.lib.util.DebugUtil;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.Utils;

public class PaypalExpressCheckoutActivity extends Activity implements DialogInterface.OnClickListener {
	/**
	 * Result-intent extra key; it carries mPaymentStatus at the moment the activity ends.
	 */
	public static final String PAYMENT_STATUS = "PAYMENT_STATUS";

	/**
	 * Checkout stages; showLayouts picks the visible view from them.
	 */
	public static final int SELECT_PAYMENT  = 1;
	public static final int ENTER_PAYMENT   = 2;
	public static final int CONFIRM_PAYMENT = 3;
	public static final int SUCCESS_PAYMENT = 4;
	public static final int FAILED_PAYMENT  = 5;

    /**
     * Chosen after the description loads: a PAYPAL_STATUS extra of 2 selects MECL, any other value
     * selects direct checkout.
     */
    private static final int PAYPAL_DIRECT_PAYMENT = 2;
	private static final int MECL_PAYMENT = 1;
	/**
	 * Marker searched for in the return URL; everything after it is taken as the token.
	 */
	private static final String PAYPAL_TOKEN = "TOKEN=";


	private int mPaymentChoice = PAYPAL_DIRECT_PAYMENT;
	private int mPaymentStatus = SELECT_PAYMENT;
	
	private TextView mPaymentConfirmText = null;
	private Button mPaymentConfirm = null;
	private CheckBox mPaymentConfirmCheck = null;
	private WebView mPaypal = null;
	private LinearLayout mConfirmLayout = null;
	private PaypalMECLUtil mPaypalMECLUtil = null;

	/**
	 * Assigned on the background thread in setupActivity and checked in its onPostExecute; it
	 * stays null if no fetch happened.
	 */
	SubscriptionDescription mSubscriptionDescription = null;
	private int mSubscriptionId = 0;
	private int mSubscriptionType = 0;

	DialogInterface.OnClickListener mSuccessClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent result = new Intent();
			result.putExtra(PAYMENT_STATUS, mPaymentStatus);
			setResult( RESULT_OK, result );
			finish();
		}
	};

	DialogInterface.OnClickListener mCancelClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			cancelActivity();
		}
	};	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// We need this to make full screen for cydaRel in older versions of android
		if(Build.VERSION.SDK_INT < 11) {
			if (DeviceUtil.fullDisplayMode()) {
				this.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			} else {
				this.setTheme(R.style.CustomTheme_Blue);
			}
		}
		setupActivity();
	}
	
	/**
	 * Reruns the whole setup, including the description fetch. mPaymentStatus is not reset, so
	 * past SELECT_PAYMENT setupViews calls showLayouts instead of init.
	 */
	@Override  
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	  setupActivity();
	}

	private void setupActivity() {
		CydarelApplication cydarelApp = CydarelApplication.getInstance();
		cydarelApp.getTracker().trackPageView("Account/PaypalExpress");

		
		Bundle extras = getIntent().getExtras();
		// Defaults to 0 when the intent has no extras.
		final int paypalStatus = extras != null ? extras.getInt("PAYPAL_STATUS") : 0;

		if( extras != null ) {
			mSubscriptionId = extras.getInt("SUBSCRIPTION_ID");
			mSubscriptionType = extras.getInt("SUBSCRIPTION_TYPE");
			// A missing or zero type falls back to 1.
			if( mSubscriptionType == 0 )
				mSubscriptionType = 1;
		}

		final DefaultServiceHandler handler = new DefaultServiceHandler(this
				, "Loading..."
				, true);

        final PaypalExpressCheckoutActivity activity = this;
        AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                CydarelApplication cydarelApp = CydarelApplication.getInstance();
                CommerceService service = new CommerceService(handler, activity);
                String user = cydarelApp.getUserId_2();

                // Only positive ids are fetched; otherwise the description stays null and
                // onPostExecute shows the purchase error.
                if( mSubscriptionId > 0 )
                    mSubscriptionDescription = service.GetSubscriptionDescription(user, String.valueOf(mSubscriptionId), cydarelApp.getSessionId());
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if( mSubscriptionDescription == null || !mSubscriptionDescription.IsValid ) {
                    Utils.AlertOkHandler(activity,
                                    getString(R.string.error_dialog_title),
                                    getString(R.string.purchase_subscription_error));
                    return;
                }
                else {
                    // For example a PAYPAL_STATUS of 2 gives MECL_PAYMENT; 0 (no extras) or 1
                    // gives PAYPAL_DIRECT_PAYMENT.
                    if( paypalStatus == 2 )
                        mPaymentChoice = MECL_PAYMENT;
                    else
                        mPaymentChoice = PAYPAL_DIRECT_PAYMENT;

                    mPaypalMECLUtil = new PaypalMECLUtil(activity, mPaypalHandler, mSubscriptionDescription);
                }
                // Runs only with a valid description; the error alert above ends the screen.
                setupViews();
            }
        };
        mTask.execute((Void[]) null);
	}

	private void setupViews() {
		CydarelApplication cydarelApp = CydarelApplication.getInstance();

		if( !cydarelApp.isLoggedIn() ) { // shouldn't happen but nice not to crash
			Utils.AlertOkHandler(mCancelClick,
					getString(R.string.error_dialog_title),
					getString(R.string.account_login_required));
			return;
		}
		
		// This layout holds the confirm section; the WebView is not part of it and is only created
		// later in initView.
		setContentView(R.layout.activate_pay_paypal);

		mConfirmLayout = (LinearLayout) findViewById(R.id.confirmLayout);
		mConfirmLayout.setVisibility(View.GONE);

		mPaymentConfirmText = (TextView) findViewById(R.id.purchase_status);
		mPaymentConfirm = (Button) findViewById(R.id.purchase_now_button);
		mPaymentConfirmCheck = (CheckBox) findViewById(R.id.payment_agreement);
		// The agreement checkbox gates the purchase button, which stays disabled until the box is
		// checked.
		mPaymentConfirmCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPaymentConfirm.setEnabled(mPaymentConfirmCheck.isChecked());
				
			}
		});
		mPaymentConfirm.setEnabled(false);
		mPaymentConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
	            processPayment();
			}
		});
		// At SELECT_PAYMENT control passes to mPaypalMECLUtil.init; otherwise the view for the
		// current stage is shown again.
		if( mPaymentStatus == SELECT_PAYMENT )
			mPaypalMECLUtil.init();
		else
		    showLayouts() ;
            
	}

	/**
	 * ENTER_PAYMENT shows the WebView and CONFIRM_PAYMENT shows the confirm section.
	 * SELECT_PAYMENT, SUCCESS_PAYMENT, FAILED_PAYMENT or a null util fall through to hideAll,
	 * which shows the WebView and hides the confirm section.
	 */
	private void showLayouts() {
		Boolean hideAll = true;
		if( mPaypalMECLUtil != null ) {
			if( mPaymentStatus != SELECT_PAYMENT ) {
				hideAll  = false;
				if( mPaymentStatus == ENTER_PAYMENT ) {
					mConfirmLayout.setVisibility( View.GONE );
					mPaypal.setVisibility( View.VISIBLE );
				}
				else if( mPaymentStatus == CONFIRM_PAYMENT ) {
					mConfirmLayout.setVisibility( View.VISIBLE );
					mPaypal.setVisibility( View.GONE );
				}
				else {
					hideAll = true;
				}
			}
		}
		if( hideAll ) {
			mPaypal.setVisibility(View.VISIBLE);
			mConfirmLayout.setVisibility(View.GONE);
		}
	}

	private void initView() {
        // Replaces the entire content view with a new WebView with JavaScript enabled for the
        // PayPal pages.
        mPaypal = new WebView(this);
        mPaypal.getSettings().setJavaScriptEnabled(true);
		mPaypal.getSettings().setUseWideViewPort(false); // can't zoom any more on this.
		setContentView(mPaypal);

		mPaypal.setWebViewClient(new WebViewClient() {
			// Returning true keeps navigation to the cancel or return URL inside the app; any
			// other URL returns false and loads normally in the WebView.
			public boolean shouldOverrideUrlLoading(WebView blah, String message) {
				boolean result = true;
				if( message.indexOf(mPaypalMECLUtil.CANCEL_URL) >= 0 ) {
					 mPaymentStatus = SELECT_PAYMENT;  // cancelled stay on this activity
					 showLayouts();
				}
				else if( message.indexOf(mPaypalMECLUtil.RETURN_URL) >= 0 ) {
					// For a return URL ending in "?TOKEN=abc" the token is "abc". Everything after
					// the marker up to the end of the URL is kept, and a position of 0 or -1
					// leaves the token empty.
					int tokenPosition = message.indexOf(PAYPAL_TOKEN);
					String token = "";
					if( tokenPosition > 0 )
						token = message.substring(tokenPosition + PAYPAL_TOKEN.length());
					confirmPayment(token);
				}
				else
					result = false;
				return result;
			}
		});
	}

	/**
	 * Created on the UI thread when the activity is constructed, so handleMessage runs there; only
	 * what 0 is acted on and other values are ignored.
	 */
	Handler mPaypalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                startExpressCheckout();
                break;
            }
        }
    };

	private void startExpressCheckout() {
		// The WebView must exist before showLayouts and loadUrl use mPaypal in onPostExecute.
		initView();

		CydarelApplication.getInstance();
		DefaultServiceHandler handler = new DefaultServiceHandler(this, "Getting Authoriation...", true);
		final DefaultServiceHandler finalHandler = handler;
		final Activity activity = this;

    	AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {
    		String ret = "";
			@Override
			protected Void doInBackground(Void... params) {
				// The code treats an empty string as success and any other text as an error
				// message shown in the alert.
				ret = mPaypalMECLUtil.getCheckoutAuthorization(finalHandler);
				return null;				
			}

			@Override
    		protected void onPostExecute(Void result) {
				if( ret == "" ) {
					// Note LoadUrl is on the main thread. Might cause a problem?
					String paymentUrl = ""; 
					// The status is set before showLayouts so the WebView is the view that gets
					// shown.
					mPaymentStatus = ENTER_PAYMENT;
					showLayouts();
					
					if( mPaymentChoice == MECL_PAYMENT ) 
						paymentUrl = mPaypalMECLUtil.getMECLCheckoutUrl();
					else
						paymentUrl = mPaypalMECLUtil.getDirectCheckoutUrl();
					DebugUtil.LogI((Context)activity, "Calling to Paypal with: " + paymentUrl, null);
					mPaypal.loadUrl(paymentUrl);
					mPaypal.setVisibility(View.VISIBLE);
					mPaypal.requestFocus(View.FOCUS_DOWN);
				}
				else {
					Utils.AlertOkHandler(mCancelClick,
							getString(R.string.error_dialog_title),
							ret);
				}
			}
    	};
    	mTask.execute((Void[]) null);
    }

    /**
     * With an empty token no request is made and the current view stays on screen.
     */
    private void confirmPayment( String token ) {

    	Boolean bError = false;
		if( token == "" ) {
			getString(R.string.purchase_confirm_error);
	    	bError = true;
		}
    	
    	if( !bError ) {
    		DefaultServiceHandler handler = new DefaultServiceHandler(this, "Getting Details...", true);
    		AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {

    			String msg = "";
    			
    			DefaultServiceHandler handler;
    			String token;
    			// Stores the handler and token in the task's own fields and returns the task, so
    			// construction can be chained with init(handler, token); these fields shadow the
    			// outer names.
    			protected AsyncTask<Void, Void, Void> init( DefaultServiceHandler h, String t ) {
    				handler = h;
    				token = t;
        			return this;
    			}
    			
        		@Override
    			protected Void doInBackground(Void... params) {
        			msg = mPaypalMECLUtil.getCheckoutDetails(token, handler);
        			return null;
    			}

    			@Override
        		protected void onPostExecute(Void result) {
            		
    				if( msg == "" ) {
         				mPaymentStatus = CONFIRM_PAYMENT;
         				// The purchase_message format receives the amount reported by
         				// mPaypalMECLUtil.
         				mPaymentConfirmText.setText(String.format(getString(R.string.purchase_message), mPaypalMECLUtil.getAmountPaid()));
         				showLayouts();
    				}
    				else {
        				Utils.AlertOkHandler(mCancelClick,
        						getString(R.string.error_dialog_title),
        						msg);
    				}
    			}
        	}.init(handler, token);
        	mTask.execute((Void[]) null);


    	}
	}
	
    /**
     * Sets SUCCESS_PAYMENT or FAILED_PAYMENT before showing the alert, so the dialog's listener
     * puts that status in the result. mSuccessClick returns RESULT_OK and mCancelClick returns
     * RESULT_CANCELED.
     */
    private void processPayment() {
		DefaultServiceHandler handler = new DefaultServiceHandler(this, "Processing payment...", true);
		final Activity activity = this;
        AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {

        	String msg = "";

			DefaultServiceHandler handler;
			
			protected AsyncTask<Void, Void, Void> init(DefaultServiceHandler h ) {
				handler = h;
    			return this;
			}
			
        	@Override
        	protected Void doInBackground(Void... params) {
        		msg = mPaypalMECLUtil.processPayment(handler);		
        		return null;				
        	}

        	@Override
            protected void onPostExecute(Void result) {
        		if( msg == "" ) {
       				mPaymentStatus = SUCCESS_PAYMENT;
       				msg = String.format(getString(R.string.purchase_confirm_success),
       						mPaypalMECLUtil.getAmountPaid(),
       						mPaypalMECLUtil.getTransactionId());
       				Utils.AlertOkH((Context)activity, mSuccessClick,
       						getString(R.string.purchase_confirm_success_title),
       						msg);
        		}
        		else {
       				mPaymentStatus = FAILED_PAYMENT;
					Utils.AlertOkH((Context)activity, mCancelClick,
    						getString(R.string.purchase_confirm_error_title),
    						msg);
        		}
            }
        }.init(handler);
        mTask.execute((Void[]) null);
     }

    @Override
    public void onResume() {
        super.onResume();
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
	}

    private void cancelActivity() {
    	Intent result = new Intent();
    	result.putExtra(PAYMENT_STATUS, mPaymentStatus);
    	setResult( RESULT_CANCELED, result );
    	finish();
    }
    
    @Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {

    	// Back first walks the WebView history. With no history it cancels and clears mPaypal, so
    	// a later Back falls through to default handling, as it does before any WebView exists.
    	if ((keyCode == KeyEvent.KEYCODE_BACK)) {
    		if( mPaypal != null && mPaypal.canGoBack() ) {
    			mPaypal.goBack();
    			return true;
    		}
    		else if( mPaypal != null ) {
        		cancelActivity();
        		mPaypal = null;
        		return true;
    		}
    	}
    	return super.onKeyDown(keyCode, event);
    }

	/**
	 * Any dialog that uses this activity as its listener simply finishes it, without setting a
	 * result here.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {	
		finish();
	}
	
}

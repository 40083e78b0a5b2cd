/*
 * Runs the subscription purchase screen: it reads the subscription id and type from the launching
 * intent, loads an about-service text and the subscription description on a background task, and
 * then builds the layout. The terms checkbox gates every checkout. The card button stays disabled
 * until the box is ticked, and each start method checks it again. Checkout goes to a card checkout
 * activity, an express checkout activity, or the PayPal library's checkout button. Results return
 * through onActivityResult, where a PayPal payment is first confirmed with the commerce service in
 * the background. A dialog then finishes the activity, either with RESULT_OK plus FEE_PAID or with
 * RESULT_CANCELED.
 */
package com.cydarel.app.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;
import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.commerce.PaypalMECLUtil;
import com.cydarel.app.commerce.PaypalMPLUtil;
import com.cydarel.app.service.CommerceService;
import com.cydarel.app.service.ContentService;
import com.cydarel.app.service.results.PaypalMobileCheckoutResponse;
import com.cydarel.app.ui.adapter.SubscriptionDescriptionAdapter;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.data.ServiceSettings;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.service.results.SubscriptionDescription;
import com.cydarel.lib.util.ActivityUtil;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.Utils;

public class AddServiceActivity extends Activity implements DialogInterface.OnClickListener
{
    /**
     * Request codes for startActivityForResult, matched again in onActivityResult; PAYPAL_RESULT
     * is also the status startPaypal forwards and the code the MPL checkout is started with.
     */
    private static final int CC_CHECKOUT       = 1;
    private static final int EXPRESS_CHECKOUT  = 2;
    public static final int PAYPAL_RESULT      = 3;

    /**
     * Intent extra keys: the first two are read from the launching intent and forwarded to the
     * checkout activities, while FEE_PAID is read from the card checkout result and written into
     * this activity's own result.
     */
    public static final String SUBSCRIPTION_ID = "SUBSCRIPTION_ID";
    public static final String SUBSCRIPTION_TYPE = "SUBSCRIPTION_TYPE";
    public static final String FEE_PAID = "FEE_PAID";   
    
    private LayoutInflater mInflater;
    private String mAboutService = null;
    private TextView mAboutText = null;
    private TextView mCostText = null;
    private Button mPayPalButton = null;
    private Button mCCButton = null;
    private LinearLayout mServiceChoice = null;
    private CheckoutButton mPaypalCheckoutButton = null;
    private CheckBox mTermsAgree = null;
    /**
     * Last state of the terms checkbox, captured in its click listener; setupViews uses it to set
     * the card button's enabled state each time it rebuilds the views.
     */
    private boolean mTermsAccepted = false;

    private TextView mTermsText = null;
    private TextView mTermsCloudText = null;
    private LinearLayout mPurchaseLayout = null;
    
    private PaypalMECLUtil mPaypalMECLUtil = null;  
    private PaypalMPLUtil mPaypalMPLUtil = null;
    private TextView mTermsPurchaseText = null;
	/**
	 * Filled by the background task in setupActivity, whose onPostExecute builds the views only
	 * when this is non-null and IsValid; each PayPal checkout path checks it again before
	 * starting.
	 */
	SubscriptionDescription mSubscriptionDescription = null;
    
    /**
     * Both start at 0; setupActivity turns a missing or zero type into 1, and a non-positive id
     * skips the description request, leaving the description null so the error alert is shown.
     */
    private int mSubscriptionId = 0;
    private int mSubscriptionType = 0;
    
    /**
     * Kept for the anonymous listeners in setupViews, which use it as the context when opening the
     * terms web views.
     */
    protected Activity mActivity = null;
    
    /**
     * Dialog OK handlers: success ends with RESULT_OK and FEE_PAID, cancel ends with
     * RESULT_CANCELED, and the fatal one just finishes, as used when the user is not logged in.
     */
    DialogInterface.OnClickListener mSuccessClick = new DialogInterface.OnClickListener() 
    {
        public void onClick(DialogInterface dialog, int which) 
        {
            feePaid();
        }
    };
    DialogInterface.OnClickListener mCancelClick = new DialogInterface.OnClickListener() 
    {
        public void onClick(DialogInterface dialog, int which) 
        {
            payCanceled();
        }
    };
    DialogInterface.OnClickListener mOkFatalErrorClick = new DialogInterface.OnClickListener() 
    {
        public void onClick(DialogInterface dialog, int which) 
        {
        	finish();
        }
    };

    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      // Before Honeycomb, devices in full display mode get the fullscreen no-title theme; this
      // runs before any setContentView, which only happens later in setupViews.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
      {
          if (DeviceUtil.fullDisplayMode())
          {
              setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);           
          }
      }
      mActivity = this;
      mInflater = LayoutInflater.from(this);
      setupActivity();
    }
    /**
     * Rebuilds the layout from the current fields, so the terms flag, about text and description
     * carry over; if this runs before the background load has finished, the description is still
     * null and no description row is added.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
      super.onConfigurationChanged(newConfig);
      setupViews();
    }

    
	/**
	 * Reads the intent extras and starts the background load; the views are built only in the
	 * task's onPostExecute, after both the about text and the description have been fetched.
	 */
	private void setupActivity()
	{
		Bundle extras = getIntent().getExtras(); 
        
		if (extras != null)
		{
			mSubscriptionId = extras.getInt(SUBSCRIPTION_ID);
			mSubscriptionType = extras.getInt(SUBSCRIPTION_TYPE);
			// A type of 0 means the extra was absent or zero; it becomes 1, which matches none of
			// the listed types below and so requests content id 3.
			if (mSubscriptionType == 0)
				mSubscriptionType = 1;
				
		}
		// The handler goes only to the CommerceService call; the ContentService is built with null
		// instead.
		DefaultServiceHandler handler = new DefaultServiceHandler(this, "Loading...", true);

        final Activity activity = this;
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{
           @Override
           protected Void doInBackground(Void... params)
           {
               // Runs on a worker thread and writes mAboutService and mSubscriptionDescription,
               // which onPostExecute then reads on the main thread once the task has finished.
               ContentService contentService = new ContentService(null, activity);
               CydarelApplication app = CydarelApplication.getInstance();
               String user = app.getUserId_2();
                // pick the about-service content id for the subscription type
                if (mSubscriptionType == 4 ||
                    mSubscriptionType == 7 ||
                    mSubscriptionType == 5)
                    mAboutService = contentService.getOnDemandContent(user, 5, app.getLanguage());
                else if (mSubscriptionType == 12)
                    mAboutService = contentService.getOnDemandContent(user, 10, app.getLanguage());
                else if (mSubscriptionType == 8 ||
                        mSubscriptionType == 10 ||
                        mSubscriptionType == 11)
                    mAboutService = contentService.getOnDemandContent(user, 6, app.getLanguage());
                else if (mSubscriptionType == 5)
                    mAboutService = contentService.getOnDemandContent(user, 8, app.getLanguage());
                else
                    mAboutService = contentService.getOnDemandContent(user, 3, app.getLanguage());
                CommerceService commerceService = new CommerceService(handler, activity);
               // With no positive id the description stays null, so onPostExecute shows the
               // purchase error instead of building the views.
               if (mSubscriptionId > 0)
               {
                    mSubscriptionDescription = commerceService.GetSubscriptionDescription(user, String.valueOf(mSubscriptionId), app.getSessionId());          
               }
               return null;
           }
           @Override 
           protected void onPostExecute(Void result) 
           {
        	 // Only a valid description leads to setupViews; otherwise just an error alert appears
        	 // and this path never sets a layout.
        	 if (mSubscriptionDescription != null && mSubscriptionDescription.IsValid)
        		 setupViews();
             else
     			 Utils.AlertOkHandler(activity, getString(R.string.error_dialog_title), getString(R.string.purchase_subscription_error));
           }    	          		
        };
        // The task runs asynchronously, so the page view below is tracked before the data arrives.
        task.execute((Void [])null);
        CydarelApplication app = CydarelApplication.getInstance();
        app.getTracker().trackPageView("Account/Subscribe");
	}
	
	private void setupViews()
	{
		CydarelApplication app = CydarelApplication.getInstance();

		// Without a login no layout is set; the fatal dialog's OK handler finishes the activity.
		if (!app.isLoggedIn())
		{
     		Utils.AlertOkH(this, mOkFatalErrorClick, getString(R.string.error_dialog_title), getString(R.string.account_login_required));
		}
		else
		{
		    // Each call inflates a fresh layout, so every view field below is looked up again and
		    // every listener is attached again.
		    setContentView(R.layout.activate_service);	
		    mPurchaseLayout = (LinearLayout) findViewById(R.id.purchaseLayout);
	        mAboutText = (TextView) findViewById(R.id.serviceAbout);
	        if (mAboutService != null)
	        	mAboutText.setText(mAboutService);
	                
	        mServiceChoice = (LinearLayout) findViewById(R.id.serviceChoices);
	        // The adapter builds the description row with no recycled view, and the row is
	        // appended to the choices container.
	        if (mServiceChoice != null && mSubscriptionDescription != null)
	        {
	        	SubscriptionDescriptionAdapter adapter = new SubscriptionDescriptionAdapter(mSubscriptionDescription);
	        	View itemView = adapter.getDescriptionView(this, mInflater, null);
	        	mServiceChoice.addView(itemView);
	        }
	        
	        mPayPalButton = (Button) findViewById(R.id.express_checkout_button);
	        // Hidden right after lookup; if clicked, it passes PAYPAL_RESULT to startPaypal, which
	        // opens the express checkout activity.
	        mPayPalButton.setVisibility(View.GONE);
	        mPayPalButton.setOnClickListener(new View.OnClickListener() 
	        {
	            public void onClick(View v) 
	            {
	            	startPaypal(PAYPAL_RESULT);
	            }
	        });
	        	
	        mCCButton = (Button) findViewById(R.id.cc_checkout_button);
	        // Type 12 only relabels the button; the same card checkout starts for every type.
	        if (mSubscriptionType == 12)
	        	mCCButton.setText(R.string.cc_validate_button);
	        mCCButton.setOnClickListener(new View.OnClickListener() 
	        {
	            public void onClick(View v) 
	            {
	                startCCPayment();
	            }
	        });
	        // The flag starts false, so on first build the card button is unusable until the
	        // checkbox is ticked.
	        mCCButton.setEnabled(mTermsAccepted);
	        mTermsAgree = (CheckBox) findViewById(R.id.terms_agree);
	        
	        mTermsPurchaseText = (TextView)findViewById(R.id.terms_agree_purchase_text);
	        // Tapping the text opens the purchase terms link in a web view titled with the
	        // purchase terms string.
	        mTermsPurchaseText.setOnClickListener(new View.OnClickListener() 
	        {
	            public void onClick(View v) 
	            {
	        	    ActivityUtil.showWebView(mActivity, mActivity.getString(R.string.terms_purchase_link), 
	        	        	mActivity.getString(R.string.terms_agree_purchase));
	            } 
	        });
	        // Underline marks focus: OR adds the underline flag on focus, and AND with its
	        // complement removes it on blur, leaving the other paint flags intact.
	        mTermsPurchaseText.setOnFocusChangeListener(new View.OnFocusChangeListener()
	        {    
	             public void onFocusChange(View viewChange, boolean hasFocus)
	             {
	                 if (hasFocus) 
	                 {            	 
	                 	mTermsPurchaseText.setPaintFlags(mTermsPurchaseText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);                    	
	                 } 
	                 else 
	                 {
	                 	mTermsPurchaseText.setPaintFlags(mTermsPurchaseText.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
	                 }
	             }
	           });
	        mTermsText = (TextView)findViewById(R.id.terms_agree_text);
	        mTermsText.setOnClickListener(new View.OnClickListener() 
	        {
	            public void onClick(View v) 
	            {
	        	    ActivityUtil.showWebView(mActivity, mActivity.getString(R.string.terms_link), 
	        	        	mActivity.getString(R.string.terms_agree_link_simple));
	            } 
	        });
	        // Same focus underline toggle, applied to the general terms text.
	        mTermsText.setOnFocusChangeListener(new View.OnFocusChangeListener()
	        {
	             public void onFocusChange(View viewChange, boolean hasFocus) 
	             {
	                 if (hasFocus) 
	                 {            	 
	                	 mTermsText.setPaintFlags(mTermsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);                    	
	                 } 
	                 else 
	                 {
	                	 mTermsText.setPaintFlags(mTermsText.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
	                 }
	             }
	           });	        
	        
	        mTermsCloudText = (TextView)findViewById(R.id.terms_cloud_agree_text);
	        // Types 8, 10 and 11, the same group that loads about content id 6, get cloud wording
	        // on the checkbox and a visible cloud terms link with its own focus underline.
	        if (mSubscriptionType == 8 ||
		        mSubscriptionType == 10 ||
		        mSubscriptionType == 11)
	        {
		        mTermsAgree.setText(R.string.terms_agree_purchase_checkbox_cloud);
	        	mTermsCloudText.setVisibility(View.VISIBLE);
	        	mTermsCloudText.setOnClickListener(new View.OnClickListener() 
		        {
		            public void onClick(View v) 
		            {
		        	    ActivityUtil.showWebView(mActivity, mActivity.getString(R.string.terms_cloud_agree_link), 
		        	        	mActivity.getString(R.string.terms_cloud_agree_link_simple));
		            } 
		        });
	        	mTermsCloudText.setOnFocusChangeListener(new View.OnFocusChangeListener()
	 	        {
	 	             public void onFocusChange(View viewChange, boolean hasFocus) 
	 	             {
	 	                 if (hasFocus) 
	 	                 {            	 
	 	                	 mTermsCloudText.setPaintFlags(mTermsCloudText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);                    	
	 	                 } 
	 	                 else 
	 	                 {
	 	                	mTermsCloudText.setPaintFlags(mTermsCloudText.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
	 	                 }
	 	             }
	 	           });	        	
	        }
	        else
	        {
	        	// For every other type the cloud terms link is taken out of the layout.
	        	mTermsCloudText.setVisibility(View.GONE);
	        }
	        if (mTermsAgree != null)
	        {
	        	 // A click listener rather than a check-change listener; after each tap the flag
	        	 // and the card button follow the checkbox's new state.
	        	 mTermsAgree.setOnClickListener(new View.OnClickListener() 
	 	        {
	 	            public void onClick(View v) 
	 	            {
	 	            	mTermsAccepted = mTermsAgree.isChecked();
	 	                mCCButton.setEnabled(mTermsAccepted);
	 	            }
	 	        });
	        }
	        // Initial focus goes to the checkbox rather than to one of the terms texts.
	        mTermsAgree.requestFocus();
	          
	        showLayouts();  
	        
	        // The library helper is created and initialised only once, with mPaypalMPLHandler,
	        // which later calls initPayPalCheckout. On later rebuilds the helper already exists,
	        // so initPayPalCheckout runs at once with the helper's stored InitState to put the
	        // button into the fresh layout.
	        if (Constants.UsePaypal)
	        {
		        if (mPaypalMPLUtil == null)
		        {	        	
		            mPaypalMPLUtil = new PaypalMPLUtil(this, mPaypalMPLHandler);
		            mPaypalMPLUtil.init();            
		        }
		        else
		        	initPayPalCheckout(PaypalMPLUtil.InitState);	        	
	        }
		}
	}
	
	private void showLayouts()
	{
	    Boolean show = true;
	}
	/**
	 * Adds the library's checkout button to the purchase layout only when the state equals 2 and
	 * PayPal.getInstance returns an instance. Any exception raised while doing so is caught, and
	 * the screen carries on without the button.
	 */
	private void initPayPalCheckout(int paypalState)
	{
		if (paypalState == 2)
        {
        	try
        	{
                PayPal pp = PayPal.getInstance();
                if (pp != null)
                {
	    			mPaypalCheckoutButton = pp.getCheckoutButton(this, 0, 0);
	    			mPurchaseLayout.addView(mPaypalCheckoutButton);
	    			setPaypalCheckoutListener();
                } 				    			
    		}
    		catch(Exception e)
    		{
    		}        	
        }
	}

	/**
	 * Reacts to messages 0 and 1 by calling initPayPalCheckout with PaypalMECLUtil's InitState;
	 * any other message is ignored.
	 */
	Handler mPaypalHandler = new Handler() 
	{
        public void handleMessage(Message msg) 
        {
            switch (msg.what) 
            {
	            case 0:
	            case 1:
	                initPayPalCheckout(PaypalMECLUtil.InitState);
	                break;
            }
        }
    };
    /**
     * Handed to PaypalMPLUtil in setupViews; messages 0 and 1 pass that helper's InitState to
     * initPayPalCheckout, and any other message is ignored.
     */
    Handler mPaypalMPLHandler = new Handler() 
	{
        public void handleMessage(Message msg) 
        {
            switch (msg.what) 
            {
	            case 0:
	            case 1:
	                initPayPalCheckout(PaypalMPLUtil.InitState);
	                break;
            }
        }
    };
	/**
	 * Does nothing while the button is null; onResume also calls it, so the listener is attached
	 * again to whichever button currently exists.
	 */
	void setPaypalCheckoutListener()
	{
		if (mPaypalCheckoutButton != null)
	    {
	    	mPaypalCheckoutButton.setOnClickListener(new View.OnClickListener() 
	    	{
	            public void onClick(View v) 
	            {
	            	startMPLCheckout();
	           }
	        });
	    }
	}
	/**
	 * The terms must be ticked first; after that, the helper and a valid description are both
	 * required before the library checkout starts with PAYPAL_RESULT, whose result arrives in
	 * onActivityResult.
	 */
	private void startMPLCheckout()
	{
		if (mTermsAgree.isChecked())
		{
			if (mPaypalMPLUtil == null || mSubscriptionDescription == null || !mSubscriptionDescription.IsValid)
			{
				Utils.AlertOkHandler(this, getString(R.string.error_dialog_title), 
						getString(R.string.purchase_subscription_error));
			}
			else
			{
				CydarelApplication app = CydarelApplication.getInstance();
				mPaypalMPLUtil.startCheckout(this, app.getUser_2(), mSubscriptionDescription, PAYPAL_RESULT);
			}
		}
		else
		{
			Utils.AlertOkHandler(this, getString(R.string.error_dialog_title), 
					getString(R.string.purchase_subscription_agreements));
		}
	}

	/**
	 * paypalStatus is forwarded as the PAYPAL_STATUS extra along with the description's id and
	 * offer type; the result returns under EXPRESS_CHECKOUT, a branch onActivityResult leaves
	 * empty.
	 */
	private void startPaypal(int paypalStatus)
	{
		
		if (mTermsAgree.isChecked())
		{
			if (mSubscriptionDescription == null || !mSubscriptionDescription.IsValid)
			{
				Utils.AlertOkHandler(this, getString(R.string.error_dialog_title), 
						getString(R.string.purchase_subscription_error));
			}
			else
			{
				Intent i = new Intent(this, PaypalExpressCheckoutActivity.class);
		        i.putExtra("PAYPAL_STATUS", paypalStatus);
		        i.putExtra(SUBSCRIPTION_ID, mSubscriptionDescription.SubscriptionId);
		        i.putExtra(SUBSCRIPTION_TYPE, mSubscriptionDescription.OfferType);
		        startActivityForResult(i, EXPRESS_CHECKOUT);
			}
		}
		else
		{
			Utils.AlertOkHandler(this, getString(R.string.error_dialog_title), 
					getString(R.string.purchase_subscription_agreements));
		}
	}
	/**
	 * Unlike the PayPal paths, this starts the card checkout even when the description is null; in
	 * that case no fee, id or type extras are sent.
	 */
	private void startCCPayment() 
	{		
        if (mTermsAgree.isChecked())
        {
	        Intent i = new Intent(this, CreditCardCheckoutActivity.class);
	        if (mSubscriptionDescription != null)
	        {
	            i.putExtra("FEE_AMOUNT", mSubscriptionDescription.FeeStr);
	            i.putExtra(SUBSCRIPTION_ID, mSubscriptionDescription.SubscriptionId);
	        	i.putExtra(SUBSCRIPTION_TYPE, mSubscriptionDescription.OfferType);
	        }
	        startActivityForResult(i, CC_CHECKOUT);
        }
        else
        {
			Utils.AlertOkHandler(this, getString(R.string.error_dialog_title), 
					getString(R.string.purchase_subscription_agreements));
        }
    }

	
	@Override
    public void onResume() 
	{
		super.onResume();
		setPaypalCheckoutListener();
	}
	
	@Override
    public void onDestroy() 
    {
       super.onDestroy();
    }

    /**
     * Dispatches on the request code: card results are decided by FEE_PAID, express checkout
     * results are ignored, and library payment results are confirmed with the server before the
     * screen closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CC_CHECKOUT)
        {
          switch(resultCode)
          {
          	case Activity.RESULT_OK:			          	    
			    // A RESULT_OK with no data, or without FEE_PAID set to true, counts as a cancel;
			    // any other result code leaves this activity open.
			    Boolean feePaid = false;		
          	    if (data != null)
          	    {
          	    	feePaid = data.getBooleanExtra(FEE_PAID, false);
          	    }
	          	if (feePaid)
				{
					feePaid();
				}
				else
				{
					payCanceled();
				}
				break;
          	default:
	          	break;
            }	        
        }
        else if (requestCode == EXPRESS_CHECKOUT)            				
        {
        }
        else if (requestCode == PAYPAL_RESULT)
	    {
	    	CydarelApplication app = CydarelApplication.getInstance();
	    	String msg = "";
	    	switch (resultCode) 
	    	{
		    	case Activity.RESULT_OK:
		    		{
			    		app.getTracker().trackPageView("Account/PayPalPayment");
			        	// The pay key is used as the transaction id, both in the request to the
			        	// commerce service and in the message shown to the user.
			        	String tranId = data.getStringExtra("com.paypal.android.PAY_KEY");
			        	String status = data.getStringExtra("com.paypal.android.PAYMENT_STATUS");
			        	final Context activity = this;
				
						DefaultServiceHandler handler = new DefaultServiceHandler(this,"Processing...", true);
			
				        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
				      	{
							   // Task fields: doInBackground fills them and onPostExecute reads
							   // them on the main thread to choose the dialog's OK handler and
							   // text.
							   PaypalMobileCheckoutResponse response = null;
							   String msg = "";
				               @Override
				               protected Void doInBackground(Void... params) 
				               {
				                   CommerceService commerce = new CommerceService(handler, activity);
				
				                   ServiceSettings.getInstance(CydarelApplication.getInstance().getApplicationContext());
				                   String amountPaid = "";
				                   if (mSubscriptionDescription != null)
				                   {
				                        amountPaid = mSubscriptionDescription.FeeStr;
				                   }
				                   CydarelApplication app = CydarelApplication.getInstance();
				            	   // Confirms the payment with the commerce service, sending the
				            	   // fee string, or an empty string when the description is null.
				            	   response = commerce.PaypalMobileCheckout(
				            			   app.getUserId_2(), 
				            			   tranId, 
				            			   amountPaid,
				            			   Integer.toString(mSubscriptionDescription.SubscriptionId), 
				            			   app.getSessionId());
				            	   if (response != null && response.IsValid)
				            	   {
				            		   // Message choice: trial types report the amount and the id,
				            		   // type 12 reports only the id with validation wording, and
				            		   // all others report the amount and the id.
				            		   if (SubscriptionDescription.isTrial(mSubscriptionType))
				            		   {
				            			   msg = String.format(getString(R.string.purchase_confirm_success_paypal_trial), amountPaid, tranId);
				            		   }
				            		   else if (mSubscriptionType == 12)
				            		   {
				            			   msg = String.format(getString(R.string.purchase_confirm_success_validation), tranId);				            			   
				            		   }
				            		   else
				            		   {
				            			   msg = String.format(getString(R.string.purchase_confirm_success),amountPaid, tranId);
				            		   }
				            	   }
				            	   else
				            	   {
				            		   // On a missing or invalid response, the normal success text
				            		   // is kept and a service-failed note is appended; when
				            		   // Constants.Debug() is true, the response message or the
				            		   // service's status info is appended as well.
				            		   msg = String.format(getString(R.string.purchase_confirm_success),amountPaid, tranId);
				            		   msg += " " + String.format(getString(R.string.purchase_confirm_service_failed));
				            		   if (Constants.Debug())
				            		   {
					            		   if (response != null)
					            		   {
					            			   msg += response.Message;
					            		   }
					            		   else
					            		   {
					            			   msg += commerce.mStatusInfo;
					            		   }
				            		   }
				            	   }
				            	   return null;
				               }
				               @Override 
				               protected void onPostExecute(Void result) 
				               {
				            	   // Both outcomes use the same title and differ only in the OK
				            	   // handler, so a failed confirmation ends with RESULT_CANCELED.
				            	   if (response != null && response.IsValid)
				            	   {
				            		   Utils.AlertOkH(activity, mSuccessClick,
					                  		getString(R.string.purchase_confirm_success_title),
					                  		msg);
				            	   }
				            	   else
				            	   {
				            		   Utils.AlertOkH(activity, mCancelClick,
					                  		getString(R.string.purchase_confirm_success_title),
					                  		msg);
				            	   }
				               }    	          		
				            };
				        task.execute((Void [])null);
				        }
			        break; 
			    // A cancel inside the library is tracked and shown, and the dialog's OK then
			    // finishes with RESULT_CANCELED.
			    case Activity.RESULT_CANCELED:
			    	{
			    		app.getTracker().trackPageView("Account/PayPalCancel");
			    		msg = getString(R.string.purchase_confirm_cancel);
	                	Utils.AlertOkH(this, mCancelClick,
	                  		getString(R.string.purchase_confirm_cancel_title),
	                  		msg);
			    	}
			        break;
		        // Result code 2 carries an error id and an error message in the extras; for id X
		        // and message Y the text reads "Error ID: X Y".
		        case 2:
		        	{
			        	app.getTracker().trackPageView("Account/PayPalFailed");
			        	String errorID = data.getStringExtra("com.paypal.android.ERROR_ID");
			            String errorMessage = data.getStringExtra("com.paypal.android.ERROR_MESSAGE");
			            msg = "Error ID: " + errorID + " " + errorMessage;
			        

			        	Utils.AlertOkH(this, mCancelClick,
		                  		getString(R.string.purchase_confirm_error_title),
		                  		msg);
		        	}
			        break;
		       
	    	}
	    }
    } 
    /**
     * Ends the activity with RESULT_CANCELED and no result data.
     */
    private void payCanceled()
    {
    	setResult(RESULT_CANCELED);
    	finish();            					 
    }
    /**
     * The caller receives RESULT_OK with FEE_PAID set to true, the same contract this activity
     * reads back from the card checkout.
     */
    private void feePaid()
    {    	
    	Intent result = new Intent();
        result.putExtra(FEE_PAID, true);
        setResult(RESULT_OK, result);
    	finish();          		        					
    }
    private void errorInitPaypal()
    {
    	Utils.AlertOk(this, 
    			getString(R.string.error_dialog_title),
    		getString(R.string.commerce_failed_init));            								            				
    }
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}

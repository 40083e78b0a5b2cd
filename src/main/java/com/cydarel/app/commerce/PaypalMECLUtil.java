/*
 * Wraps a three-step express checkout run through the app's CommerceService, and the calls must
 * follow this order. First, getCheckoutAuthorization stores the checkout token, and
 * getMECLCheckoutUrl or getDirectCheckoutUrl builds the browser URL from it. Next,
 * getCheckoutDetails records the returned payment token, amount and payer. Last, processPayment
 * sends those values back to complete the purchase. Each service step returns an empty string on
 * success, otherwise an error text. init checks support and library readiness off the UI thread
 * and reports the outcome to the caller's Handler.
 */
package com.cydarel.app.commerce;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.paypal.android.MEP.PayPal;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.service.CommerceService;
import com.cydarel.app.service.results.PaymentAuthorization;
import com.cydarel.app.service.results.ProcessPayment;
import com.cydarel.app.service.results.SubscriptionAuthorization;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.service.results.SubscriptionDescription;

public class PaypalMECLUtil { 

	public static final String PAYPAL_STATUS = "PAYPAL_STATUS";
	
	/**
	 * Values for the shared static InitState; they differ from the Handler message codes below, so
	 * the two sets cannot be compared with each other.
	 */
	public static final int InitStateUnknown   = 1;
	public static final int InitStateSuccess = 2;
	public static final int InitStateFailed = 3;
	
	/**
	 * Sent as the Message.what code to the Handler passed to the constructor.
	 */
	public static final int INITIALIZE_SUCCESS = 0; 
	public static final int INITIALIZE_FAILURE = 1;
	
	/**
	 * The two %s slots take the host from getBaseUrl and the express checkout token, in that
	 * order.
	 */
	public static final String PAYPAL_URL = "https://%s/cgi-bin/webscr?cmd=_express-checkout-mobile&token=%s";
	
	/**
	 * Static, so every instance reads the same device reference token that the delegate last
	 * stored.
	 */
	public static PaypalResultDelegate mResultDelegate = new PaypalResultDelegate();
	private ProgressDialog mProgDialog;
	
	/**
	 * Static and written from the init worker thread, so all instances see the last outcome.
	 */
	public static int InitState = InitStateUnknown;
	
	private Context mContext = null;
    private Handler	mHandler = null;
	
	private String mExpressCheckoutToken = "";
	private String mAmountPaid = "";
	private String mPayerId = "";
	private String mPaymentToken = "";
	private String mTransactionId = "";
	private String mPaymentStatus = "";
	
	SubscriptionDescription mSubscriptionDescription=null;
	
	public String RETURN_URL = "";
	public String CANCEL_URL = "";
	
	public PaypalMECLUtil(Context context, Handler hRefresh, SubscriptionDescription subscriptionDescription)
	{
		mContext = context;
		mHandler = hRefresh;
		mSubscriptionDescription = subscriptionDescription;
	}
	
	private void initMECLLibrary(){
	}

	/**
	 * Without support it fails at once with no dialog. Otherwise the check runs on a new thread,
	 * and the result arrives as a Handler message rather than a return value.
	 */
	public void init() {
			if (!isMECLSupported()) {
				InitState = InitStateFailed;
				if(mHandler != null)
					mHandler.sendEmptyMessage(INITIALIZE_FAILURE);
			} else {
				mProgDialog = ProgressDialog.show(mContext, "", "Loading...");
				Thread libraryInitializationThread = new Thread() {
					public void run() {
						initMECLLibrary();
						if ( PayPal.getInstance().isLibraryInitialized()) {
							// The dialog is cancelled on both branches so it never stays up after
							// the check finishes.
							mProgDialog.cancel();
							InitState = InitStateSuccess;
							if(mHandler != null)
								mHandler.sendEmptyMessage(INITIALIZE_SUCCESS);
						} else {
							mProgDialog.cancel();
							InitState = InitStateFailed;
							if(mHandler != null)
								mHandler.sendEmptyMessage(INITIALIZE_FAILURE);
						}
					}
				};
				libraryInitializationThread.start();
			}
	}
	
	
	public static Boolean isMECLSupported()
	{
		// Only API level 10 and below count as supported, so newer devices go straight to the
		// failure branch of init.
		return android.os.Build.VERSION.SDK_INT <= 10 ? new Boolean(true): new Boolean(false);
	}
	
	/**
	 * Sends the user id, device reference token, subscription id and session id. On a valid result
	 * it keeps the token and the return and cancel URLs that the checkout URL builders depend on.
	 */
	public String getCheckoutAuthorization(DefaultServiceHandler serviceHandler) {
		String error = "";
		CydarelApplication app = CydarelApplication.getInstance();
		
		CommerceService ms = new CommerceService(serviceHandler, mContext);
		SubscriptionAuthorization result = ms.GetCheckoutAuthorization(app.getUserId_2(), mResultDelegate.mDeviceReferenceToken,
									 					   Integer.toString(mSubscriptionDescription.SubscriptionId),
									 					   app.getSessionId());
		if (result != null && result.IsValid) {
			mExpressCheckoutToken = result.Token;
			this.CANCEL_URL = result.CancelUrl;
			this.RETURN_URL = result.ReturnUrl;
		}
		else if(result != null)
		{
			error = result.Message;
		}
		else
		{
			// A null result means the call itself failed, so the service's own status text is
			// reported instead.
			error = ms.mStatusInfo;
		}
		
		return error;  
	}
	
	public String getCheckoutDetails(String token, DefaultServiceHandler serviceHandler) {
		String error = "";
		// Stored before the call so that processPayment reuses this token even if this step fails.
		mPaymentToken = token;
		CydarelApplication app = CydarelApplication.getInstance();
		
		CommerceService ms = new CommerceService(serviceHandler, mContext);
		PaymentAuthorization result = ms.GetCheckoutDetails(app.getUserId_2(),
						   									mPaymentToken,
						   									app.getSessionId());
		if (result != null && result.IsValid) {
			mAmountPaid = result.AmountPaid;
			mPayerId = result.PayerId;
		}
		else if(result != null)
		{
			error = result.Message;
		}
		else
		{
			error = ms.mStatusInfo;
		}
		
		return error;
	}
	
	/**
	 * Depends on getCheckoutDetails having already filled the payment token, amount and payer id.
	 * Otherwise it sends the empty-string defaults.
	 */
	public String processPayment(DefaultServiceHandler serviceHandler) {
		String error = "";		
			CydarelApplication app = CydarelApplication.getInstance();
			CommerceService ms = new CommerceService(
					serviceHandler, mContext);
			
			ProcessPayment result = ms.CompleteCheckout(
					app.getUserId_2(),
					mPaymentToken,
					mAmountPaid,
					mPayerId,
					Integer.toString(mSubscriptionDescription.SubscriptionId),				
					app.getSessionId());

			if (result != null && result.IsValid) {
				mTransactionId = result.TransactionId;
				mPaymentStatus = result.PaymentStatus;
			} else if(result != null) {
				error = result.Message;
			}
			else
			{
				error = ms.mStatusInfo;
			}
		return error;
	}
	
	public String getMECLCheckoutUrl() {
		String url = String.format(PAYPAL_URL, getBaseUrl(), mExpressCheckoutToken);
		// For example, token T gives a URL ending in token=T&drt= followed by the delegate's
		// device token.
		url = url + "&drt=" + mResultDelegate.mDeviceReferenceToken; 
		return url;
	}
	
	public String getDirectCheckoutUrl() {
		String url = String.format(PAYPAL_URL, getBaseUrl(), mExpressCheckoutToken);
		// useraction=commit is appended in place of the device reference token.
		url = url + "&useraction=commit";
		return url;
	}
	
	private String getBaseUrl() {
		String url = "www.paypal.com";
		
		return url;
	}
	
	public String getAmountPaid() {
		return mAmountPaid;
	}
	
	public String getTransactionId() {
		return mTransactionId;
	}
	
	public String getPaymentStatus() {
		return mPaymentStatus;
	}
}

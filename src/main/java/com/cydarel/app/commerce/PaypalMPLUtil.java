/*
 * Sets up the payment library and launches its checkout screen for a subscription. init is the
 * same as the express-checkout helper. The setup on the worker thread builds the library singleton
 * only when none exists and applies language, fees, shipping and amount settings at that one time.
 * startCheckout turns a SubscriptionDescription into a USD payment with a single invoice item. It
 * then starts the library's checkout activity for a result, under the caller's request code.
 */
package com.cydarel.app.commerce;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalInvoiceData;
import com.paypal.android.MEP.PayPalInvoiceItem;
import com.paypal.android.MEP.PayPalPayment;
import com.cydarel.app.R;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.service.results.SubscriptionDescription;

import java.math.BigDecimal;

public class PaypalMPLUtil { 

	public static final String PAYPAL_STATUS = "PAYPAL_STATUS";
	
	public static final int InitStateUnknown   = 1;
	public static final int InitStateSuccess = 2;
	public static final int InitStateFailed = 3;
	
	public static final int INITIALIZE_SUCCESS = 0; 
	public static final int INITIALIZE_FAILURE = 1;
	
	public static final String PAYPAL_URL = "https://%s/cgi-bin/webscr?cmd=_express-checkout-mobile&token=%s";
	
	private ProgressDialog mProgDialog;
	
	public static int InitState = InitStateUnknown;
	
	private Context mContext = null;
    private Handler	mHandler = null;	
		
	public String RETURN_URL = "";
	public String CANCEL_URL = "";
	
	public PaypalMPLUtil(Context context, Handler hRefresh)
	{
		mContext = context;
		mHandler = hRefresh;
	}
	
	private void initMPLLibrary(){
		// getInstance returning null means the library was never set up. A later call keeps the
		// first instance and its settings unchanged.
		PayPal pp = PayPal.getInstance();
		if (pp == null) {
			pp = PayPal.initWithAppID(mContext, "YOUR_PAYPAL_APP_ID", 1);
			pp.setLanguage("en_US");
			pp.setFeesPayer(0);
			pp.setShippingEnabled(false);
			pp.setDynamicAmountCalculationEnabled(false);
		}
	}	
	
	public void init() {
			if (!isSupported()) {
				InitState = InitStateFailed;
				if(mHandler != null)
					mHandler.sendEmptyMessage(INITIALIZE_FAILURE);
			} else {
				mProgDialog = ProgressDialog.show(mContext, "", "Loading...");
				Thread libraryInitializationThread = new Thread() {
					public void run() {
						initMPLLibrary();
						if ( PayPal.getInstance().isLibraryInitialized()) {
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
	
	
	/**
	 * Always true, so init here always takes the threaded path and shows the dialog.
	 */
	public static Boolean isSupported()
	{
		return new Boolean(true);
	}
	
	/**
	 * The result comes back through the activity's onActivityResult under the given request code.
	 */
	public void startCheckout(Activity act, String userName, SubscriptionDescription subscriptionDescription, int resultcode){
		// A trial overwrites FeeStr on the caller's object, so the charge becomes 0.01 and the
		// caller's description keeps that value afterwards.
		if (subscriptionDescription.isTrial())
			subscriptionDescription.FeeStr = "0.01";
		
		PayPalPayment payment;
		payment = subscriptionPayment(userName, subscriptionDescription, act);
						
		Intent checkoutIntent = PayPal.getInstance().checkout(payment, act);
		act.startActivityForResult(checkoutIntent, resultcode);
	}

	private PayPalPayment subscriptionPayment(String userName, SubscriptionDescription subscriptionDescription, Activity activity) {
		
		PayPalPayment newPayment = new PayPalPayment();
		newPayment.setCurrencyType("USD");
		newPayment.setRecipient(Constants.BIZ_USER_NAME); 
		// The subtotal and the single invoice item both use FeeStr, so they always match. new
		// BigDecimal throws NumberFormatException if FeeStr is not a plain number.
		newPayment.setSubtotal(new BigDecimal(subscriptionDescription.FeeStr));
		newPayment.setPaymentType(1);
		
		PayPalInvoiceData invoice = new PayPalInvoiceData();
		PayPalInvoiceItem item = new PayPalInvoiceItem();
		item.setName(subscriptionDescription.Description);
		item.setTotalPrice(new BigDecimal(subscriptionDescription.FeeStr));
		item.setQuantity(1);
		invoice.getInvoiceItems().add(item);
		newPayment.setInvoiceData(invoice);
		
		newPayment.setMerchantName("Example Merchant"); 
		newPayment.setDescription(subscriptionDescription.Description);
		// The subscription id travels as the custom id, which lets the notification sent to
		// NotifyUrl be matched to a subscription.
		newPayment.setCustomID(Integer.toString(subscriptionDescription.SubscriptionId));
		newPayment.setIpnUrl(subscriptionDescription.NotifyUrl);
		// Trial and paid purchases use different memo templates, each filled with the description.
		if (subscriptionDescription.isTrial())
			newPayment.setMemo(String.format(activity.getString(R.string.paypal_memo_trial), subscriptionDescription.Description));
		else
			newPayment.setMemo(String.format(activity.getString(R.string.paypal_memo), subscriptionDescription.Description));
		
		return newPayment;		
	}

}

// Stand-in for PayPal Mobile Payments Library PayPal (not served by any registry): checkout never pays, it always ends failed.
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

public class PayPal {
	private static PayPal sInstance;

	public static PayPal getInstance() {
		return sInstance;
	}

	public static synchronized PayPal initWithAppID(Context context, String appId, int server) {
		if (sInstance == null) sInstance = new PayPal();
		return sInstance;
	}

	public boolean isLibraryInitialized() {
		return true;
	}

	public void setLanguage(String language) {
	}

	public void setFeesPayer(int feesPayer) {
	}

	public void setShippingEnabled(boolean enabled) {
	}

	public void setDynamicAmountCalculationEnabled(boolean enabled) {
	}

	public CheckoutButton getCheckoutButton(Context context, int style, int textType) {
		return new CheckoutButton(context);
	}

	public Intent checkout(PayPalPayment payment, Context context) {
		return new Intent(context, PayPalActivity.class);
	}
}

// Stand-in for PayPal Mobile Payments Library PayPalActivity (not served by any registry): returns at once with the
// failure result (code 2) and no payment made. Must be declared in the app manifest.
package com.paypal.android.MEP;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayPalActivity extends Activity {
	public static final int RESULT_FAILURE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_FAILURE, new Intent().putExtra("com.paypal.android.ERROR_ID", "unavailable")
				.putExtra("com.paypal.android.ERROR_MESSAGE", "PayPal is not available in this build; no payment was made."));
		finish();
	}
}

// Stand-in for PayPal Mobile Payments Library CheckoutButton (not served by any registry): a plain labelled button area.
package com.paypal.android.MEP;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CheckoutButton extends LinearLayout {
	public CheckoutButton(Context context) {
		super(context);
		TextView label = new TextView(context);
		label.setText("Check out with PayPal");
		addView(label);
	}
}

// Stand-in for PayPal Mobile Payments Library PayPalInvoiceData (not served by any registry): invoice lines.
package com.paypal.android.MEP;

import java.util.ArrayList;

public class PayPalInvoiceData {
	private final ArrayList<PayPalInvoiceItem> mItems = new ArrayList<PayPalInvoiceItem>();

	public ArrayList<PayPalInvoiceItem> getInvoiceItems() {
		return mItems;
	}
}

// Stand-in for PayPal Mobile Payments Library PayPalInvoiceItem (not served by any registry): no payment is made, so nothing is kept.
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class PayPalInvoiceItem {
	public void setName(String name) {
	}

	public void setTotalPrice(BigDecimal totalPrice) {
	}

	public void setQuantity(int quantity) {
	}
}

// Stand-in for PayPal Mobile Payments Library PayPalPayment (not served by any registry): no payment is made, so nothing is kept.
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class PayPalPayment {
	public void setCurrencyType(String currency) {
	}

	public void setRecipient(String recipient) {
	}

	public void setSubtotal(BigDecimal subtotal) {
	}

	public void setPaymentType(int paymentType) {
	}

	public void setMerchantName(String name) {
	}

	public void setDescription(String description) {
	}

	public void setCustomID(String customId) {
	}

	public void setIpnUrl(String ipnUrl) {
	}

	public void setMemo(String memo) {
	}

	public void setInvoiceData(PayPalInvoiceData invoice) {
	}
}

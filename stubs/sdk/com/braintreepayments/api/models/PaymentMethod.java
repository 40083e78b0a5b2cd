// Stand-in for Braintree Android SDK PaymentMethod (not served by any registry): a tokenized payment method (never made here).
package com.braintreepayments.api.models;

public abstract class PaymentMethod {
	public abstract String getNonce();
}

// Stand-in for Braintree Android SDK CardBuilder (not served by any registry): card details to tokenize; none are kept,
// as the stand-in never tokenizes.
package com.braintreepayments.api.models;

public class CardBuilder {
	public CardBuilder cardNumber(String value) {
		return this;
	}

	public CardBuilder postalCode(String value) {
		return this;
	}

	public CardBuilder streetAddress(String value) {
		return this;
	}

	public CardBuilder cvv(String value) {
		return this;
	}

	public CardBuilder countryName(String value) {
		return this;
	}

	public CardBuilder region(String value) {
		return this;
	}

	public CardBuilder expirationMonth(String value) {
		return this;
	}

	public CardBuilder expirationYear(String value) {
		return this;
	}

	public CardBuilder firstName(String value) {
		return this;
	}

	public CardBuilder lastName(String value) {
		return this;
	}
}

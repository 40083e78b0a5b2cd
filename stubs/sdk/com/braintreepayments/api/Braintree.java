// Stand-in for Braintree Android SDK (v1) Braintree (not served by any registry): setup succeeds, but tokenizing a card
// gives no nonce and reports an error, so no payment is made.
package com.braintreepayments.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethod;

import java.util.ArrayList;
import java.util.List;

public class Braintree {
	private static final String SAVED_KEY = "com.braintreepayments.api.Braintree";
	private final List<Listener> mListeners = new ArrayList<Listener>();

	public interface Listener {
	}

	public interface BraintreeSetupFinishedListener {
		void onBraintreeSetupFinished(boolean setupSuccessful, Braintree braintree, String errorMessage, Exception exception);
	}

	public interface PaymentMethodCreatedListener extends Listener {
		void onPaymentMethodCreated(PaymentMethod paymentMethod);
	}

	public interface PaymentMethodNonceListener extends Listener {
		void onPaymentMethodNonce(String nonce);
	}

	public interface ErrorListener extends Listener {
		void onUnrecoverableError(Throwable throwable);

		void onRecoverableError(ErrorWithResponse error);
	}

	/** Answers a moment later on the main thread, as the SDK does after fetching its configuration. */
	public static void setup(Context context, String clientToken, final BraintreeSetupFinishedListener listener) {
		// The client token is never checked and setup always reports success after a fixed delay,
		// whereas the SDK reports a failure when the token or its configuration fetch is bad.
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						listener.onBraintreeSetupFinished(true, new Braintree(), null, null);
					}
				});
			}
		}).start();
	}

	public static Braintree restoreSavedInstanceState(Context context, Bundle savedInstanceState) {
		return savedInstanceState != null && savedInstanceState.getBoolean(SAVED_KEY) ? new Braintree() : null;
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(SAVED_KEY, true);
	}

	public synchronized void addListener(Listener listener) {
		if (!mListeners.contains(listener)) mListeners.add(listener);
	}

	public synchronized void removeListener(Listener listener) {
		mListeners.remove(listener);
	}

	public void tokenize(CardBuilder cardBuilder) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Exception error = new Exception("Card payments are not available in this build; no payment was made.");
				for (Listener l : listeners()) {
					if (l instanceof ErrorListener) ((ErrorListener) l).onUnrecoverableError(error);
				}
			}
		});
	}

	private synchronized List<Listener> listeners() {
		return new ArrayList<Listener>(mListeners);
	}
}

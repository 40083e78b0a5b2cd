/*
 * Receives the payment library's outcome callbacks and shows an OK dialog for each one. On success
 * the message includes the amount given at construction and the pay key, and pressing OK finishes
 * the activity. After a failure or a cancel, pressing OK leaves the activity open. Serialization
 * is overridden to write nothing, so the activity and amount are never carried in serialized form.
 */
package com.cydarel.app.commerce;

import android.app.Activity;
import android.content.DialogInterface;

import com.paypal.android.MEP.PayPalResultDelegate;
import com.cydarel.app.R;
import com.cydarel.lib.util.Utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PaypalMPLResultDelegate implements PayPalResultDelegate, Serializable {
	private static final long serialVersionUID = 1L;
	private Activity mActivity = null;
	private String mAmount = "";
	
	public PaypalMPLResultDelegate(Activity activity, String amount) {
		mActivity = activity;
		mAmount = amount;
	}
	
	/**
	 * Writes no fields, so the Activity reference is never serialized.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		//Nothing to write 
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		//Nothing to read
	}
	
	@Override
	public void onPaymentSucceeded(String payKey, String paymentStatus) {
		// The success template is filled with the amount first and the pay key second.
		String msg = String.format(mActivity.getString(R.string.purchase_confirm_success), this.mAmount, payKey);
		Utils.AlertOkH(mActivity, mSuccessClick, mActivity.getString(R.string.purchase_confirm_success_title), msg);
	}

	@Override
	public void onPaymentFailed(String paymentStatus, String correlationID, String payKey,
			String errorID, String errorMessage) {
		// Only the library's error message is shown; the status, correlation id and error id are
		// dropped.
		String msg = errorMessage;
		Utils.AlertOkH(mActivity, mCancelClick, mActivity.getString(R.string.purchase_confirm_error_title), msg);
	}

	@Override
	public void onPaymentCanceled(String paymentStatus) {
		String msg = mActivity.getString(R.string.purchase_confirm_cancel);
		Utils.AlertOkH(mActivity, mCancelClick, mActivity.getString(R.string.purchase_confirm_cancel_title), msg);
	}

	DialogInterface.OnClickListener mSuccessClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			mActivity.finish();
		}
		
	};
	
	/**
	 * Does nothing, so after a failure or cancel the user stays on the screen and can try again.
	 */
	DialogInterface.OnClickListener mCancelClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
		
	};
}

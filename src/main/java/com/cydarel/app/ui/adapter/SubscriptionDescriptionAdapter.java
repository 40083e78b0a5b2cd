/*
 * Builds the row view for one subscription option from a SubscriptionDescription, filling the
 * description, total, per-period price, discount message and payment line from string-resource
 * formats with Locale.US. With a click listener, the description sits on a radio button tagged
 * with this adapter, so the listener can reach the subscription through getSubscription. Without
 * one, the description appears as plain text. The view fields are reassigned on each
 * getDescriptionView call, so they refer to the latest view built.
 */
package com.cydarel.app.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cydarel.app.R;
import com.cydarel.lib.service.results.SubscriptionDescription;

import java.util.Locale;

public class SubscriptionDescriptionAdapter {

	private SubscriptionDescription subscription;

	public SubscriptionDescriptionAdapter(SubscriptionDescription s) {
		subscription = s;
	}

	public SubscriptionDescription getSubscription() {
		return subscription;
	}

	RadioButton mViewChoiceOfService;
	TextView mViewChoiceOfServiceText;
	TextView mViewTotalPrice;

	TextView mViewPricePerPeriod;
	TextView mViewPeriodInfo;
	TextView mViewDiscountMsg;
	TextView mViewOnePayment;

	/**
	 * Returns the inflated layout with nothing filled in if subscription is null.
	 */
	public View getDescriptionView(Context c, LayoutInflater inflater, View.OnClickListener clickListener) {
		View itemView = inflater.inflate(R.layout.activate_choice_item, null);

		if (subscription != null) {
			mViewChoiceOfService = (RadioButton) itemView.findViewById(R.id.choiceOfService);
			mViewChoiceOfServiceText = (TextView) itemView.findViewById(R.id.choiceOfServiceText);

			if (clickListener != null) {
				mViewChoiceOfService.setOnClickListener(clickListener);
				// The tag lets the click handler recover this adapter and its subscription.
				mViewChoiceOfService.setTag(this);

				mViewChoiceOfService.setText(subscription.Description);
				mViewChoiceOfServiceText.setVisibility(View.GONE);
			}
			else {
				mViewChoiceOfService.setVisibility(View.GONE);

				mViewChoiceOfServiceText.setTag(this);
				mViewChoiceOfServiceText.setText(subscription.Description);
			}

			mViewTotalPrice = (TextView) itemView.findViewById(R.id.totalPrice);

			// A discounted total is struck through, leaving the discount message to show the
			// saving.
			if (subscription.ApplyDiscount) {
				String map = c.getString(R.string.service_payment_total_discounted);
				mViewTotalPrice.setText(String.format(Locale.US, map, subscription.TotalPrice));
				mViewTotalPrice.setPaintFlags(mViewTotalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			else {
				String map = c.getString(R.string.service_payment_total);
				mViewTotalPrice.setText(String.format(Locale.US, map, subscription.TotalPrice));
			}

			mViewPricePerPeriod = (TextView) itemView.findViewById(R.id.pricePerPeriod);
			mViewPricePerPeriod.setText("");
			// Set only when the chosen per-period price is above 0; otherwise the price and period
			// texts stay empty.
			Boolean hasPeriod = false;
			if (subscription.ApplyDiscount) {
				String map = c.getString(R.string.service_payment_per_period);
				if (0 < subscription.DiscountPricePerPeriod) {
					hasPeriod = true;
					mViewPricePerPeriod.setText(String.format(Locale.US, map, subscription.DiscountPricePerPeriod));
				}
			}
			else {
				String map = c.getString(R.string.service_payment_per_period);
				if (0 < subscription.TotalPricePerPeriod) {
					hasPeriod = true;
					mViewPricePerPeriod.setText(String.format(Locale.US, map, subscription.TotalPricePerPeriod));
				}
			}

			mViewPeriodInfo = (TextView) itemView.findViewById(R.id.textPerPeriod);
			if (hasPeriod) {
				mViewPeriodInfo.setText(String.format(Locale.US, c.getString(R.string.service_payment_per_period_text), subscription.PeriodFrequencyText));
			}
			else {
				mViewPeriodInfo.setText("");
			}

			mViewDiscountMsg = (TextView) itemView.findViewById(R.id.savingMessage);
			if (subscription.ApplyDiscount) {
				// Discount is a fraction printed as a whole percent: 0.25 becomes "25" and then
				// "25%".
				String discountStr = String.format(Locale.US, "%1.0f", (subscription.Discount * 100));
				discountStr = discountStr + "%";

				// The saving is TotalPrice minus DiscountPrice; for example, 120 and 90 give 30.
				// It is formatted with the offer duration and frequency text.
				mViewDiscountMsg.setText(String.format(Locale.US, c.getString(R.string.service_promo_info), discountStr, subscription.OfferDuration,
						subscription.FrequencyText, (subscription.TotalPrice - subscription.DiscountPrice)));
			}
			else {
				mViewDiscountMsg.setVisibility(View.GONE);
			}

			mViewOnePayment = (TextView) itemView.findViewById(R.id.onePayment);
			// Trials use a separate payment string; both strings take FinalPrice.
			if (subscription.isTrial()) {
				mViewOnePayment.setText(String.format(Locale.US, c.getString(R.string.service_payment_info_trial), subscription.FinalPrice));
			}
			else {
				mViewOnePayment.setText(String.format(Locale.US, c.getString(R.string.service_payment_info), subscription.FinalPrice));
			}
		}

		return itemView;
	}
}

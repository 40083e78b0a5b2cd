/*
 * Covers buying a plan through AddDevice, About, Choose, AddService and a checkout screen, against
 * a server that refuses payment unless Commerce.paid is set. choose(), addService() and card()
 * each take one step and must run in that order. They keep the intents that started About and the
 * later screens in mAbout and mService, so that pass() can hand each finished screen's result back
 * up the chain. The static Commerce.paid switch and the PaymentProcessor setting are reset in
 * finally blocks so that other tests see defaults.
 */
package com.cydarel.app.ui.account;

import static com.cydarel.app.ui.account.Shop.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.R;
import com.cydarel.lib.ui.WebViewActivity;
import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPalActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import webstub.Commerce;
import webstub.Store;

/** Choose a plan and pay for it, against a server that takes no payments unless a test says so. */
public class SubscribeTest extends AppTestBase {
	/**
	 * mAbout starts About from AddDevice; mService is first the AddService intent, then is
	 * overwritten by card() with the checkout intent.
	 */
	private Intent mAbout, mService;

	/** AddDevice "Add service" → About → Choose (plans by level) → AddService (terms) → card checkout → not paid. */
	@Test
	public void cardCheckoutEndsUnpaid() throws Exception {
		Store.Account a = login();
		// Plan row 0 leads through About, Choose and AddService to the card checkout.
		CreditCardCheckoutActivity cc = card(addService(choose(start(AddDeviceActivity.class, new Intent())), 0));
		fill(cc);
		click(cc, R.id.purchase_now_button);
		String m = message(alert());
		assertTrue(m, m.contains("payment was not made"));
		// No payment was made, so the account has no level-2 service.
		assertNull(a.service(2));
	}

	/** Paid (test switch): FEE_PAID goes back through AddService and Choose to AddDevice, which registers the device. */
	@Test
	public void paidCardCheckoutRegistersDevice() throws Exception {
		Store.Account a = login();
		Commerce.paid = true;
		try {
			AddDeviceActivity add = start(AddDeviceActivity.class, new Intent());
			ChooseServiceActivity choose = choose(add);
			AddServiceActivity service = addService(choose, 0);
			CreditCardCheckoutActivity cc = card(service);
			fill(cc);
			click(cc, R.id.purchase_now_button);
			ok(alert());
			assertNotNull(a.service(2));
			// Results travel back from checkout through AddService and Choose to AddDevice.
			// Choose's result goes to AddDevice under mAbout because About forwarded its result
			// when it started Choose.
			pass(cc, service, mService);
			pass(service, choose, mService);
			pass(choose, add, mAbout);
			// Back on AddDevice a subscription choice dialog appears; selecting its first row
			// starts registration for the new service.
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.selectSubsciprtion) != null);
			Dialog d = ShadowDialog.getLatestDialog();
			((RadioGroup) d.findViewById(R.id.selectSubsciprtion)).getChildAt(0).findViewById(R.id.selectControl).performClick();
			assertEquals(a.service(2).id + "", next(add, RegisterDeviceActivity.class).getStringExtra(AddDeviceActivity.SERVICE_ID));
		} finally {
			Commerce.paid = false;
		}
	}

	/** PayPal: the terms come first; the PayPal stand-in ends failed, the app says so and cancels. */
	@Test
	public void payPalCheckoutEndsFailed() throws Exception {
		Store.Account a = login();
		// plan(300) gives SUBSCRIPTION_ID 300 with SUBSCRIPTION_TYPE 2.
		AddServiceActivity service = start(AddServiceActivity.class, plan(300));
		waitFor(() -> service.findViewById(R.id.purchaseLayout) != null);
		LinearLayout buy = service.findViewById(R.id.purchaseLayout);
		// The PayPal button appears as the last child of the purchase layout, after the screen has
		// loaded.
		waitFor(() -> buy.getChildAt(buy.getChildCount() - 1) instanceof CheckoutButton);
		// Pressing it before the terms are accepted only shows the agreements alert.
		buy.getChildAt(buy.getChildCount() - 1).performClick();
		assertEquals(service.getString(R.string.purchase_subscription_agreements), message(alert()));
		ok(alert());
		click(service, R.id.terms_agree);
		buy.getChildAt(buy.getChildCount() - 1).performClick();
		Intent i = next(service, PayPalActivity.class);
		// Runs the PayPal screen from the started intent and returns its result to AddService.
		pass(start(PayPalActivity.class, i), service, i);
		String m = message(alert());
		assertTrue(m, m.contains("no payment was made"));
		ok(alert());
		// The failed payment cancels AddService, and no level-5 service is created.
		assertTrue(service.isFinishing() && shadowOf(service).getResultCode() == Activity.RESULT_CANCELED);
		assertNull(a.service(5));
	}

	/** PayPal Express for no plan: the server gives no description, so the error alert ends the screen. */
	@Test
	public void payPalExpressWithoutPlanEndsOnTheError() throws Exception {
		login();
		// Started with no plan extras, so the server has nothing to describe.
		PaypalExpressCheckoutActivity pp = start(PaypalExpressCheckoutActivity.class, new Intent());
		assertEquals(pp.getString(R.string.purchase_subscription_error), message(alert()));
		ok(alert());
		assertTrue(pp.isFinishing());
	}

	/** PaymentProcessor 2: a Braintree client token from the server, setup, then the card gives no nonce. */
	@Test
	public void braintreeCardGivesNoNonce() throws Exception {
		// Setting is shared server state, hence the reset to "0" in finally.
		Store.get().settings.put("PaymentProcessor", "2");
		try {
			Store.Account a = login();
			// FEE_AMOUNT is given directly because no AddService screen precedes this checkout.
			CreditCardCheckoutActivity cc = start(CreditCardCheckoutActivity.class, plan(200).putExtra("FEE_AMOUNT", "9.99"));
			waitFor(() -> cc.findViewById(R.id.card_number) != null);
			fill(cc);
			click(cc, R.id.purchase_now_button);
			String m = message(alert());
			assertTrue(m, m.contains("no payment was made"));
			assertNull(a.service(2));
		} finally {
			Store.get().settings.put("PaymentProcessor", "0");
		}
	}

	/** Offer code (after a rotation): none typed, an unknown one, then WELCOME replaces the plans with its discounted plan, whose checkout keeps that price. */
	@Test
	public void offerCodeUnlocksPlan() throws Exception {
		login();
		ChooseServiceActivity choose = start(ChooseServiceActivity.class, new Intent().putExtra("SERVICE_LEVEL", 2));
		waitFor(() -> choose.findViewById(R.id.coupon_code) != null);
		// Calling onConfigurationChanged with the current configuration rebuilds the plan rows;
		// there must still be two for level 2 afterwards.
		choose.onConfigurationChanged(choose.getResources().getConfiguration()); // rotation rebuilds the plan rows
		LinearLayout plans = choose.findViewById(R.id.serviceChoices);
		assertEquals(2, plans.getChildCount());
		// Pairs of typed code and expected alert text. Order matters: WELCOME comes last because
		// it replaces the plans and hides the coupon area.
		String[][] codes = { { "", choose.getString(R.string.coupon_code_enter) }, { "NOPE", choose.getString(R.string.coupon_code_invalid) },
				{ "WELCOME", choose.getString(R.string.coupon_confirm_success_choose) } };
		for (String[] c : codes) {
			type(choose, R.id.coupon_code, c[0]);
			click(choose, R.id.coupon_checkout_button);
			assertEquals(c[1], message(alert()));
			ok(alert());
		}
		assertTrue(plans.getChildCount() == 1 && ((TextView) plans.getChildAt(0).findViewById(R.id.savingMessage)).getText().toString().contains("50%"));
		assertEquals(View.GONE, choose.findViewById(R.id.couponLayout).getVisibility());
		assertEquals("per month", ((TextView) plans.getChildAt(0).findViewById(R.id.textPerPeriod)).getText().toString());
		// Price text of the discounted plan, kept to check that AddService shows the same value.
		CharSequence pay = ((TextView) plans.getChildAt(0).findViewById(R.id.onePayment)).getText();
		plans.getChildAt(0).findViewById(R.id.choiceOfService).performClick();
		click(choose, R.id.complete_checkout_button);
		AddServiceActivity service = start(AddServiceActivity.class, next(choose, AddServiceActivity.class));
		waitFor(() -> service.findViewById(R.id.onePayment) != null);
		assertEquals(pay.toString(), ((TextView) service.findViewById(R.id.onePayment)).getText().toString());
	}

	/** Package level 7: About and Choose list the plans of the given service ids. */
	@Test
	public void packagePlansByServiceIds() throws Exception {
		login();
		Intent i = new Intent().putExtra("SERVICE_LEVEL", 7).putExtra("SERVICE_LEVEL_INFO", "300,400");
		AboutCydarelServicesActivity about = start(AboutCydarelServicesActivity.class, i);
		waitFor(() -> about.findViewById(R.id.optionPackage) != null);
		assertEquals("Live, billed monthly\n\nCloud, billed monthly", ((TextView) about.findViewById(R.id.optionPackage)).getText().toString());
		click(about, R.id.buttonActivatePackage);
		ChooseServiceActivity choose = start(ChooseServiceActivity.class, next(about, ChooseServiceActivity.class));
		waitFor(() -> choose.findViewById(R.id.serviceChoices) != null);
		assertEquals(2, ((LinearLayout) choose.findViewById(R.id.serviceChoices)).getChildCount());
	}

	/** The card form's checks, one missing field at a time; the postal code is needed in the US only. */
	@Test
	public void cardFormChecks() throws Exception {
		login();
		CreditCardCheckoutActivity cc = start(CreditCardCheckoutActivity.class, plan(200));
		waitFor(() -> cc.findViewById(R.id.card_number) != null);
		fill(cc);
		// Pairs of field and expected message. fill() runs first so that each round leaves exactly
		// one field empty before restoring it.
		int[][] checks = { { R.id.first_name, R.string.type_first_name }, { R.id.last_name, R.string.type_last_name },
				{ R.id.card_number, R.string.type_card_number }, { R.id.card_validation_number, R.string.type_card_validation_number },
				{ R.id.address1, R.string.type_address1 }, { R.id.city, R.string.type_city }, { R.id.zipcode, R.string.type_zipcode } };
		for (int[] c : checks) {
			TextView f = cc.findViewById(c[0]);
			CharSequence v = f.getText().toString();
			f.setText("");
			click(cc, R.id.purchase_now_button);
			assertEquals(cc.getString(c[1]), message(alert()));
			ok(alert());
			// The zip code stays empty so the country change below can show that it is not
			// required outside the US.
			if (c[0] != R.id.zipcode)
				f.setText(v);
		}
		Spinner country = cc.findViewById(R.id.country_choice);
		assertEquals(3, country.getCount());
		assertEquals(3, ((Spinner) cc.findViewById(R.id.state_choice)).getCount());
		assertEquals(View.VISIBLE, cc.findViewById(R.id.state_choice).getVisibility());
		// The spinners hold 3 countries and 3 states. Picking country 1 hides the state choice
		// once the main looper has run the selection.
		country.setSelection(1);
		shadowOf(cc.getMainLooper()).idle();
		assertEquals(View.GONE, cc.findViewById(R.id.state_choice).getVisibility());
		// With the zip still empty, validation passes for the non-US country and checkout reaches
		// the server, which refuses payment.
		click(cc, R.id.purchase_now_button);
		String m = message(alert());
		assertTrue(m, m.contains("payment was not made"));
	}

	private static Intent plan(int id) {
		return new Intent().putExtra("SUBSCRIPTION_ID", id).putExtra("SUBSCRIPTION_TYPE", 2);
	}

	/** Result of one screen handed to the screen that started it (as the framework does). */
	private static void pass(Activity from, Activity to, Intent started) {
		// The sender must already be finishing; its result code and intent are delivered to the
		// receiver under the given starting intent.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/**
	 * Asks for Plus from About. About finishes and starts Choose with
	 * FLAG_ACTIVITY_FORWARD_RESULT, and Choose must list 4 plans.
	 */
	private ChooseServiceActivity choose(AddDeviceActivity add) throws Exception {
		click(add, R.id.activate_add_service_button);
		mAbout = next(add, AboutCydarelServicesActivity.class);
		AboutCydarelServicesActivity about = start(AboutCydarelServicesActivity.class, mAbout);
		click(about, R.id.buttonActivatePlus);
		Intent i = next(about, ChooseServiceActivity.class);
		assertTrue(about.isFinishing() && (i.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		ChooseServiceActivity choose = start(ChooseServiceActivity.class, i);
		waitFor(() -> choose.findViewById(R.id.serviceChoices) != null);
		assertEquals(4, ((LinearLayout) choose.findViewById(R.id.serviceChoices)).getChildCount());
		return choose;
	}

	/**
	 * Selects the given plan row and checks out. The AddService intent must carry SUBSCRIPTION_ID
	 * 200, the plan the tests use at row 0.
	 */
	private AddServiceActivity addService(ChooseServiceActivity choose, int row) throws Exception {
		((LinearLayout) choose.findViewById(R.id.serviceChoices)).getChildAt(row).findViewById(R.id.choiceOfService).performClick();
		click(choose, R.id.complete_checkout_button);
		mService = next(choose, AddServiceActivity.class);
		assertEquals(200, mService.getIntExtra("SUBSCRIPTION_ID", 0));
		return start(AddServiceActivity.class, mService);
	}

	/**
	 * Opens the terms page, ticks agreement and starts card checkout, which must carry FEE_AMOUNT
	 * "9.99". Returns once the card form is built.
	 */
	private CreditCardCheckoutActivity card(AddServiceActivity service) throws Exception {
		click(service, R.id.terms_agree_text);
		assertTrue(next(service, WebViewActivity.class).getStringExtra(WebViewActivity.URL).startsWith("http"));
		click(service, R.id.terms_agree);
		click(service, R.id.cc_checkout_button);
		mService = next(service, CreditCardCheckoutActivity.class);
		assertEquals("9.99", mService.getStringExtra("FEE_AMOUNT"));
		CreditCardCheckoutActivity cc = start(CreditCardCheckoutActivity.class, mService);
		waitFor(() -> cc.findViewById(R.id.card_number) != null);
		return cc;
	}

	static void fill(CreditCardCheckoutActivity cc) throws Exception {
		// Field ids and their values are matched by position; the payment agreement box is ticked
		// after all seven fields are filled.
		int[] ids = { R.id.first_name, R.id.last_name, R.id.card_number, R.id.card_validation_number, R.id.address1, R.id.city, R.id.zipcode };
		String[] v = { "Ann", "Lee", "4111111111111111", "123", "1 Main St", "Springfield", "12345" };
		for (int i = 0; i < ids.length; i++)
			type(cc, ids[i], v[i]);
		click(cc, R.id.payment_agreement);
	}
}

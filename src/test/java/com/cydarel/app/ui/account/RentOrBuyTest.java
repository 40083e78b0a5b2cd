/*
 * Exercises the paid gate for title 401. AccountUtil.IsLiveActive on an unpaid item shows a cost
 * dialog. Its Rent, Buy and à la carte buttons start ConfirmRentOrPurchaseActivity with
 * PURCHASE_CHOICE 1, 2 or 4 and PURCHASE_ID "401". Checkout there fails unless the static
 * Commerce.paid switch is on; when it is on, the account records the purchase and the item's flags
 * are set. gate() must run before confirm(), because it creates the shared host activity and
 * refreshes mItem, which the tests then inspect.
 */
package com.cydarel.app.ui.account;

import static com.cydarel.app.ui.account.Shop.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.R;
import com.cydarel.app.data.Catalog;
import com.cydarel.app.data.ContentItem;
import com.cydarel.app.util.AccountUtil;
import com.cydarel.lib.service.results.ContentCost;
import com.cydarel.lib.ui.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import webstub.Commerce;
import webstub.Store;

/** Rent, buy or take à la carte the paid title 401 from the paid gate's dialog; start a rental. */
public class RentOrBuyTest extends AppTestBase {
	/**
	 * Plain activity that hosts the dialogs and from which next() reads started intents; built
	 * once, on the first gate() call of a test.
	 */
	private Activity mHost;
	/**
	 * Reloaded by every gate() call, so checks after a payment see the item state the app wrote.
	 */
	private ContentItem mItem;

	/** Gate → cost dialog → Rent → confirm screen (terms) → checkout → not paid, nothing granted. */
	@Test
	public void rentEndsUnpaid() throws Exception {
		// login(12) gives the account and device a level-12 service;
		// choicesWithoutServiceGoToActivation shows where the buttons lead without one.
		Store.Account a = login(12);
		Dialog d = gate();
		// The dialog shows only the rows this title's cost offers: no VIP or package row, but an à
		// la carte row.
		assertEquals(View.GONE, d.findViewById(R.id.optionVIPRow).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.optionPackageRow).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.optionAlacarteRow).getVisibility());
		ConfirmRentOrPurchaseActivity c = confirm(d, R.id.buttonRent, 1);
		// Tapping the terms text must open a WebViewActivity at an http URL before the checkbox
		// itself is ticked.
		click(c, R.id.terms_agree_text);
		assertTrue(next(c, WebViewActivity.class).getStringExtra(WebViewActivity.URL).startsWith("http"));
		click(c, R.id.terms_agree);
		click(c, R.id.cc_checkout_button);
		// Commerce.paid is off, so checkout ends on the not-paid message.
		String m = message(alert());
		assertTrue(m, m.contains("payment was not made"));
		ok(alert());
		// The screen closes without RESULT_OK, and neither the item nor the account records a
		// rental.
		assertTrue(c.isFinishing() && shadowOf(c).getResultCode() != Activity.RESULT_OK);
		assertFalse(mItem.PayPerView);
		assertTrue(a.purchased.isEmpty());
	}

	/** Paid (test switch): rent, then the "play now" prompt starts the window and sends CONTENT_UPDATE 5. */
	@Test
	public void paidRentThenWatchRental() throws Exception {
		Store.Account a = login(12);
		// The switch is static, so it is reset in finally; otherwise a failed assertion would
		// leave payments on for later tests.
		Commerce.paid = true;
		try {
			ConfirmRentOrPurchaseActivity c = confirm(gate(), R.id.buttonRent, 1);
			pay(c, ConfirmRentOrPurchaseActivity.CONTENT_RENTED);
			// A paid rental is granted but its window has not started: the end date stays null
			// until the user chooses to play.
			assertTrue(mItem.PayPerView && mItem.PayPerViewDate != null && mItem.PayPerViewDateEnd == null && a.purchased.contains(401));
		} finally {
			Commerce.paid = false;
		}
		// The gate still reports the rented item as not playable and shows the rented "play now"
		// prompt instead of the cost dialog.
		assertFalse(AccountUtil.IsLiveActive(mHost, true, null, "", mItem));
		assertEquals(mHost.getString(R.string.msg_rent_now_title_rented), shadowOf(alert()).getTitle().toString());
		ok(alert());
		// Pressing OK starts the window; the end date is set later, hence the wait.
		waitFor(() -> mItem.PayPerViewDateEnd != null);
		// The action is "CONTENT_UPDATE" followed by the item id, here "CONTENT_UPDATE401"; its
		// message extra must be 5.
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> i.getAction().equals("CONTENT_UPDATE401")).findFirst().get();
		assertEquals(5, sent.getIntExtra("CONTENT_UPDATE_MESSAGE", 0));
		// Once the window has started, the same gate call returns true.
		assertTrue(AccountUtil.IsLiveActive(mHost, true, null, "", mItem));
	}

	/** Paid (test switch): buy and à la carte set the item's flags and their result extras. */
	@Test
	public void paidBuyAndAlacarte() throws Exception {
		Store.Account a = login(12);
		Commerce.paid = true;
		try {
			pay(confirm(gate(), R.id.buttonBuy, 2), ConfirmRentOrPurchaseActivity.CONTENT_PURCHASED);
			assertTrue(mItem.PayPurchased && mItem.PayPurchasedDate != null && a.purchased.contains(401));
			// A new user and device, so the bought state of the first account does not carry over
			// into the à la carte check.
			a = login(12);
			Catalog.getInstance().removeItems(4);
			pay(confirm(gate(), R.id.buttonAlacarte, 4), ConfirmRentOrPurchaseActivity.CONTENT_ALACARTE);
			assertTrue(mItem.PaySubscribed && "1".equals(mItem.PaySubscribedStatus) && a.purchased.contains(401));
		} finally {
			Commerce.paid = false;
		}
	}

	/** Without a rent/buy service the choices lead to on-demand activation (level 6); package and VIP to activation 7 / 2. */
	@Test
	public void choicesWithoutServiceGoToActivation() throws Exception {
		login();
		gate().findViewById(R.id.buttonRent).performClick();
		assertEquals(mHost.getString(R.string.ondemand_activation_title), shadowOf(alert()).getTitle().toString());
		ok(alert());
		assertEquals(6, next(mHost, DeviceActivationActivity.class).getIntExtra("SERVICE_LEVEL", 0));
		ContentCost cost = new ContentCost();
		cost.IsValid = cost.ForStreaming = true;
		cost.ForRent = cost.ForPurchase = cost.ForSubscription = false;
		cost.InPackage = "300";
		// Pairs of the button pressed and the SERVICE_LEVEL expected: package gives 7, VIP gives
		// 2.
		int[][] choices = { { R.id.buttonPackage, 7 }, { R.id.buttonVIP, 2 } };
		for (int[] c : choices) {
			// The cost is handed straight to the dialog builder: streaming only, with no rent, buy
			// or subscription and package "300". This hides the rent row and shows the VIP row.
			AccountUtil.showRentOrBuyMessage(mHost, null, "", cost, "401");
			Dialog d = dialog();
			assertEquals(View.GONE, d.findViewById(R.id.optionRentRow).getVisibility());
			assertEquals(View.VISIBLE, d.findViewById(R.id.optionVIPRow).getVisibility());
			d.findViewById(c[0]).performClick();
			Intent i = next(mHost, DeviceActivationActivity.class);
			assertEquals(c[1], i.getIntExtra("SERVICE_LEVEL", 0));
			// Only the package choice passes its package id "300" as SERVICE_LEVEL_INFO; VIP
			// passes an empty string.
			assertEquals(c[1] == 7 ? "300" : "", i.getStringExtra("SERVICE_LEVEL_INFO"));
		}
	}

	/** The confirm screen refuses a choice the cost does not offer (a free title) and a device without the rent/buy service. */
	@Test
	public void confirmRefusesWhatIsNotOffered() throws Exception {
		login(12);
		// Rent (choice 1) for title 400, whose cost offers no rent, ends on the system failure
		// message.
		ConfirmRentOrPurchaseActivity c = start(ConfirmRentOrPurchaseActivity.class, choice(1, "400"));
		assertEquals(c.getString(R.string.msg_rent_now_failed_system), message(alert()));
		ok(alert());
		// A fresh login without services; buying 401 (choice 2) then needs the rent/buy service
		// first.
		login();
		c = start(ConfirmRentOrPurchaseActivity.class, choice(2, "401"));
		assertEquals(c.getString(R.string.msg_pay_or_rent_service_required), message(alert()));
	}

	private static Intent choice(int choice, String id) {
		return new Intent().putExtra(ConfirmRentOrPurchaseActivity.PURCHASE_CHOICE, choice).putExtra(ConfirmRentOrPurchaseActivity.PURCHASE_ID, id);
	}

	/** The paid title as the player holds it, passed to the paid gate; returns the cost dialog it shows. */
	private Dialog gate() throws Exception {
		// Built lazily so that repeated gate() calls in one test share one host, and next() reads
		// every started intent from the same shadow.
		if (mHost == null)
			mHost = Robolectric.buildActivity(Activity.class).setup().get();
		// Fetches the item again and makes it current, so the gate and later assertions see the
		// same object.
		mItem = ContentItem.getContentItem(401, mHost);
		Catalog.getInstance().setCurrentItem(mItem);
		// An unpaid item is not playable; the call shows the cost dialog, which dialog() then
		// waits for.
		assertFalse(AccountUtil.IsLiveActive(mHost, true, null, "", mItem));
		return dialog();
	}

	private static Dialog dialog() throws Exception {
		// Tells the cost dialog apart from plain alerts by its buttonRent view; it must also be
		// showing.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.buttonRent) != null);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Presses a dialog button, checks that the started intent carries the expected choice and id
	 * "401", and starts the confirm screen from that intent.
	 */
	private ConfirmRentOrPurchaseActivity confirm(Dialog d, int button, int choice) throws Exception {
		d.findViewById(button).performClick();
		Intent i = next(mHost, ConfirmRentOrPurchaseActivity.class);
		assertEquals(choice, i.getIntExtra(ConfirmRentOrPurchaseActivity.PURCHASE_CHOICE, 0));
		assertEquals("401", i.getStringExtra(ConfirmRentOrPurchaseActivity.PURCHASE_ID));
		ConfirmRentOrPurchaseActivity c = start(ConfirmRentOrPurchaseActivity.class, i);
		// Returns only once the option text has been filled in, so callers act on a loaded screen.
		waitFor(() -> ((android.widget.TextView) c.findViewById(R.id.option)).getText().length() > 0);
		return c;
	}

	/** Accepts the terms, pays, confirms the success message; checks the result extra. */
	private static void pay(ConfirmRentOrPurchaseActivity c, String extra) throws Exception {
		click(c, R.id.terms_agree);
		click(c, R.id.cc_checkout_button);
		ok(alert());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		// The result intent marks the kind of sale with a boolean extra named by the given
		// constant.
		assertTrue(shadowOf(c).getResultIntent().getBooleanExtra(extra, false));
	}
}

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
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.R;
import com.cydarel.lib.ui.WebViewActivity;
import com.paypal.android.MEP.PayPalActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import webstub.Commerce;
import webstub.Store;

/** J46: choose a plan and pay for it, against a server that takes no payments unless a test says so. */
public class SubscribeTest extends AppTestBase {
	private Intent mAbout, mService;

	/** AddDevice "Add service" → About → Choose (plans by level) → AddService (terms) → card checkout → not paid. */
	@Test
	public void cardCheckoutEndsUnpaid() throws Exception {
		Store.Account a = login();
		CreditCardCheckoutActivity cc = card(addService(choose(start(AddDeviceActivity.class, new Intent())), 0));
		fill(cc);
		click(cc, R.id.purchase_now_button);
		String m = message(alert());
		assertTrue(m, m.contains("payment was not made"));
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
			pass(cc, service, mService);
			pass(service, choose, mService);
			pass(choose, add, mAbout);
			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.selectSubsciprtion) != null);
			Dialog d = ShadowDialog.getLatestDialog();
			((RadioGroup) d.findViewById(R.id.selectSubsciprtion)).getChildAt(0).findViewById(R.id.selectControl).performClick();
			assertEquals(a.service(2).id + "", next(add, RegisterDeviceActivity.class).getStringExtra(AddDeviceActivity.SERVICE_ID));
		} finally {
			Commerce.paid = false;
		}
	}

	/** Result of one screen handed to the screen that started it (as the framework does). */
	private static void pass(Activity from, Activity to, Intent started) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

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

	private AddServiceActivity addService(ChooseServiceActivity choose, int row) throws Exception {
		((LinearLayout) choose.findViewById(R.id.serviceChoices)).getChildAt(row).findViewById(R.id.choiceOfService).performClick();
		click(choose, R.id.complete_checkout_button);
		mService = next(choose, AddServiceActivity.class);
		assertEquals(200, mService.getIntExtra("SUBSCRIPTION_ID", 0));
		return start(AddServiceActivity.class, mService);
	}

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
		int[] ids = { R.id.first_name, R.id.last_name, R.id.card_number, R.id.card_validation_number, R.id.address1, R.id.city, R.id.zipcode };
		String[] v = { "Ann", "Lee", "4111111111111111", "123", "1 Main St", "Springfield", "12345" };
		for (int i = 0; i < ids.length; i++)
			type(cc, ids[i], v[i]);
		click(cc, R.id.payment_agreement);
	}
}

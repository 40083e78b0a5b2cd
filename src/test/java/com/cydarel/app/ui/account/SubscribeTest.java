package com.cydarel.app.ui.account;

import static com.cydarel.app.ui.account.Shop.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.R;
import com.cydarel.lib.ui.WebViewActivity;

import org.junit.Test;

import webstub.Store;

/** J46: choose a plan and pay for it, against a server that takes no payments. */
public class SubscribeTest extends AppTestBase {
	/** AddDevice "Add service" → About → Choose (plans by level) → AddService (terms) → card checkout → not paid. */
	@Test
	public void cardCheckoutEndsUnpaid() throws Exception {
		Store.Account a = login();
		AddDeviceActivity add = start(AddDeviceActivity.class, new Intent());
		click(add, R.id.activate_add_service_button);
		AboutCydarelServicesActivity about = start(AboutCydarelServicesActivity.class, next(add, AboutCydarelServicesActivity.class));
		click(about, R.id.buttonActivatePlus);
		ChooseServiceActivity choose = start(ChooseServiceActivity.class, next(about, ChooseServiceActivity.class));
		waitFor(() -> choose.findViewById(R.id.serviceChoices) != null);
		LinearLayout plans = choose.findViewById(R.id.serviceChoices);
		assertEquals(4, plans.getChildCount());
		plans.getChildAt(0).findViewById(R.id.choiceOfService).performClick();
		click(choose, R.id.complete_checkout_button);
		Intent i = next(choose, AddServiceActivity.class);
		assertEquals(200, i.getIntExtra("SUBSCRIPTION_ID", 0));
		AddServiceActivity service = start(AddServiceActivity.class, i);
		click(service, R.id.terms_agree_text);
		assertTrue(next(service, WebViewActivity.class).getStringExtra(WebViewActivity.URL).length() > 0);
		click(service, R.id.terms_agree);
		click(service, R.id.cc_checkout_button);
		i = next(service, CreditCardCheckoutActivity.class);
		assertEquals("9.99", i.getStringExtra("FEE_AMOUNT"));
		CreditCardCheckoutActivity cc = start(CreditCardCheckoutActivity.class, i);
		waitFor(() -> cc.findViewById(R.id.card_number) != null);
		type(cc, R.id.first_name, "Ann");
		type(cc, R.id.last_name, "Lee");
		type(cc, R.id.card_number, "4111111111111111");
		type(cc, R.id.card_validation_number, "123");
		type(cc, R.id.address1, "1 Main St");
		type(cc, R.id.city, "Springfield");
		type(cc, R.id.zipcode, "12345");
		click(cc, R.id.payment_agreement);
		click(cc, R.id.purchase_now_button);
		String m = message(alert());
		assertTrue(m, m.contains("payment was not made"));
		assertNull(a.service(2));
	}
}

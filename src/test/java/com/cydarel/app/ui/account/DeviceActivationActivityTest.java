/*
 * Follows device activation from NavList through DeviceActivationActivity to
 * ActivateEnterEmailActivity. Both tests call startDeviceActivation with a service level, open the
 * started wizard, press Activate, and read the email screen it starts for a result. The second
 * test completes the email form. It then checks that the app and the server Store agree on the new
 * user, and returns the email screen's result to the wizard, which must go on to
 * AddDeviceActivity.
 */
package com.cydarel.app.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cydarel.app.R;
import com.cydarel.app.ui.NavList;
import com.cydarel.lib.ui.account.ActivateEnterEmailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import webstub.Store;

/** The activation wizard and the Account item; activation by e-mail. */
public class DeviceActivationActivityTest extends AccountTestBase {
	@Test
	public void wizardForLiveLevelAndAccountItemLeadToEmailActivation() throws Exception {
		NavList nav = startApp();
		app().startDeviceActivation(nav, 2, "", nav.getPackageName());
		Intent i = nextStarted();
		assertEquals(DeviceActivationActivity.class.getName(), i.getComponent().getClassName());
		DeviceActivationActivity act = open(DeviceActivationActivity.class, i);
		TextView title = act.findViewById(R.id.currentNav);
		// The title is set after loading, so it is polled; level 2 must show the live activation
		// title.
		waitFor(() -> act.getString(R.string.activation_title_live).equals(title.getText().toString()));
		click(act, R.id.buttonActivate);
		ShadowActivity.IntentForResult r = forResult(act);
		assertEquals(ActivateEnterEmailActivity.class.getName(), r.intent.getComponent().getClassName());
		// The request code is asserted as a literal, so the wizard must keep using 1000.
		assertEquals(1000, r.requestCode);
		// With no login, NavList's Account row starts the same email activation screen.
		clickRow(nav, nav.getString(R.string.menu_account));
		assertEquals(ActivateEnterEmailActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void emailActivationCreatesAccountAndGoesOnToAddDevice() throws Exception {
		NavList nav = startApp();
		app().startDeviceActivation(nav, 0, "", nav.getPackageName());
		DeviceActivationActivity act = open(DeviceActivationActivity.class, nextStarted());
		waitFor(() -> act.findViewById(R.id.buttonActivate).isShown());
		click(act, R.id.buttonActivate);
		ShadowActivity.IntentForResult r = forResult(act);
		ActivateEnterEmailActivity email = open(ActivateEnterEmailActivity.class, r.intent);
		String mail = newEmail();
		type(email, com.cydarel.lib.R.id.email, mail);
		click(email, com.cydarel.lib.R.id.activateBtn);
		// ok() presses OK and returns the message, so the success text must be shown before the
		// server checks run.
		assertEquals(email.getString(com.cydarel.lib.R.string.activate_account_success), ok());
		Store.Account a = Store.get().userByName(mail);
		assertEquals(a.id, app().getUserId_2());
		// The device record on the server must now point at the same user the app holds.
		assertEquals(a.id, Store.get().deviceById(app().getDeviceId_2()).userId);
		assertTrue(email.isFinishing());
		// The email screen's own result code is passed on, so the move to AddDeviceActivity
		// depends on what that screen set.
		shadowOf(act).receiveResult(r.intent, shadowOf(email).getResultCode(), null);
		assertEquals(AddDeviceActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}

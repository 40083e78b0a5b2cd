/*
 * Drives the device activation flow from the add-device screen to registration. Activation is
 * tried twice. With no subscription on the account, the attempt ends on the purchase error. After
 * a level-2 service is added on the server, the attempt shows a choice dialog. Picking from it
 * asks for RegisterDeviceActivity under the REGISTER_DEVICE request code. Registering with a name
 * then links the device to that service on the server and leaves the app reporting an active Plus
 * device.
 */
package com.cydarel.app.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.cydarel.app.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import webstub.Store;

/** Register this device against the user's active Plus subscription. */
public class RegisterDeviceActivityTest extends AccountTestBase {
	@Test
	public void activateDeviceChoosesSubscriptionAndRegisters() throws Exception {
		Store.Account a = serverAccount("pw");
		startApp();
		loggedIn(a);
		AddDeviceActivity add = addDevice(1).get();
		// Waits for the activate button and the not-activated status together, so that the click
		// below happens in that state.
		waitFor(() -> add.findViewById(R.id.activate_device_button).isShown()
				&& add.getString(R.string.device_not_activated).equals(((android.widget.TextView) add.findViewById(R.id.activation_status)).getText().toString()));
		click(add, R.id.activate_device_button);
		// The account has no service yet, so activation only reaches the purchase-subscription
		// error; the text read back with the negative button must match it.
		assertEquals(add.getString(R.string.purchase_subscription_error), answer(AlertDialog.BUTTON_NEGATIVE));
		// The service is added to the account only; the device gets it through registration, which
		// the later check confirms.
		Store.Service plus = Store.get().addService(a, 2);
		click(add, R.id.activate_device_button);
		// The subscription choice dialog is recognised by its selectControl view.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.selectControl) != null);
		Dialog choice = ShadowDialog.getLatestDialog();
		choice.findViewById(R.id.selectControl).performClick();
		// The pick starts registration for a result, so the request is read from the shadow and
		// the screen is opened with that intent.
		ShadowActivity.IntentForResult r = forResult(add);
		assertEquals(AddDeviceActivity.REGISTER_DEVICE, r.requestCode);
		RegisterDeviceActivity reg = open(RegisterDeviceActivity.class, r.intent);
		type(reg, R.id.device_name, "Den TV");
		click(reg, R.id.register_button);
		assertEquals(reg.getString(R.string.register_device_success), ok());
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		// Looks up the server's device record by the id the app holds, to check the service link
		// and the typed name.
		Store.Device d = Store.get().deviceById(app().getDeviceId_2());
		assertTrue(d.services.contains(plus));
		assertEquals("Den TV", d.name);
		assertNotNull(app().isPlusService());
		assertTrue(app().isDeviceActive(false));
	}
}

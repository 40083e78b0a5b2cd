/*
 * Leaves the service from Preferences in two rounds on one device. With two services registered,
 * unregistering offers a choice and drops only the picked service; with one left, it removes the
 * device from the account. Results are checked on the server's Store device and in the app: the
 * user id, the stored preferences and the top menu's personal search entry.
 */
package com.cydarel.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.cydarel.app.R;
import com.cydarel.app.data.SearchPersonalCategoryItem;
import com.cydarel.app.data.TopCategoryItem;
import com.cydarel.app.ui.account.AccountTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import webstub.Store;

/** Drop one of the device's services, then unregister the device, from Preferences. */
public class CydarelUserPreferencesTest extends AccountTestBase {
	@Test
	public void dropOneServiceThenUnregisterDevice() throws Exception {
		Store.Account a = serverAccount("pw");
		Store.Service plus = Store.get().addService(a, 2);
		NavList nav = startApp();
		loggedIn(a);
		Store.Device d = Store.get().deviceById(app().getDeviceId_2());
		// Adds the second service to this device on the server, so the first unregister round
		// shows the service picker.
		d.services.add(plus);
		unregisterItem(nav);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.selectSubsciprtion) != null);
		ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.selectSubsciprtion);
		// Clicks only the radio button whose label is the added service's name.
		for (int i = 0; i < rows.getChildCount(); i++) {
			RadioButton b = rows.getChildAt(i).findViewById(R.id.selectControl);
			if (plus.name.equals(b.getText().toString()))
				b.performClick();
		}
		waitFor(() -> nav.getString(R.string.deactive_service_success).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(d.services.contains(plus));
		assertEquals(1, d.services.size());
		unregisterItem(nav);
		waitFor(() -> nav.getString(R.string.device_registration_unregister_message_success).equals(ShadowToast.getTextOfLatestToast()));
		// After the second round the device record belongs to no user and has no services.
		assertEquals("", d.userId);
		assertTrue(d.services.isEmpty());
		assertEquals("", app().getUserId_2());
		assertFalse(app().getPreferences().getBoolean("PREF_DEVICE_REGISTRATION_STATUS", true));
		assertFalse(app().getPreferences().getBoolean("PREF_AUTO_UPDATE", true));
		// With no user, the personal search category must be gone from the top menu.
		assertFalse(TopCategoryItem.getInstance().Children.contains(SearchPersonalCategoryItem.getInstance()));
	}

	/** Preferences (top menu) → the registration item → "Unregister". */
	private static void unregisterItem(NavList nav) throws Exception {
		clickRow(nav, nav.getString(R.string.menu_preferences));
		// The row click starts the preferences screen, which is then built from that intent.
		CydarelUserPreferences p = open(CydarelUserPreferences.class, nextStarted());
		Preference pref = p.findPreference("PREF_DEVICE_REGISTRATION_STATUS");
		// Calls the click listener directly rather than through a view, then confirms the dialog.
		pref.getOnPreferenceClickListener().onPreferenceClick(pref);
		answer(android.app.AlertDialog.BUTTON_POSITIVE);
	}
}

/*
 * Walks the private access code screen three times, each time reaching it from Preferences. The
 * first pass types "1234", which ends up on both the server account and the app. The second pass
 * makes the screen start LoginActivity for a result. The test completes that login itself and
 * hands the result back, after which the field shows the current code, and "no set" stores "none".
 * The third pass disables the code, which stores "disableitalltogether" on both sides.
 */
package com.cydarel.app.ui.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.Preference;
import android.widget.TextView;

import com.cydarel.app.R;
import com.cydarel.app.ui.CydarelUserPreferences;
import com.cydarel.app.ui.NavList;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import webstub.Store;

/** Set a private access code, change it after a fresh login ("none"), then disable it. */
public class SetPrivateAccessCodeActivityTest extends AccountTestBase {
	@Test
	public void setThenChangeAfterLoginThenDisable() throws Exception {
		Store.Account a = serverAccount("pw");
		NavList nav = startApp();
		loggedIn(a);
		SetPrivateAccessCodeActivity s = fromPreferences(nav);
		type(s, R.id.private_access, "1234");
		click(s, R.id.set_button);
		// Setting closes the screen once the server has answered; only then are both stored values
		// checked.
		waitFor(s::isFinishing);
		assertEquals("1234", a.privateAccess);
		assertEquals("1234", app().getPrivateAccessCode());
		s = fromPreferences(nav);
		// The second opening asks for a fresh login first; its request is read so the login result
		// can be returned under it.
		ShadowActivity.IntentForResult r = forResult(s);
		LoginActivity l = open(LoginActivity.class, r.intent);
		type(l, R.id.login_entry, a.email);
		type(l, R.id.password_entry, "pw");
		click(l, R.id.login_button);
		waitFor(l::isFinishing);
		// Returns the login screen's result code to the waiting screen, the way the framework
		// would.
		shadowOf(s).receiveResult(r.intent, shadowOf(l).getResultCode(), null);
		// After the login is accepted, the field is filled with the code currently set.
		assertEquals("1234", ((TextView) s.findViewById(R.id.private_access)).getText().toString());
		click(s, R.id.no_set_button);
		waitFor(s::isFinishing);
		assertEquals("none", a.privateAccess);
		s = fromPreferences(nav);
		click(s, R.id.disable_button);
		waitFor(s::isFinishing);
		// Disabling writes this value to the server account and to the app.
		assertEquals("disableitalltogether", a.privateAccess);
		assertEquals("disableitalltogether", app().getPrivateAccessCode());
	}

	/** Preferences (top menu) → the private access code item → SetPrivateAccessCodeActivity. */
	private static SetPrivateAccessCodeActivity fromPreferences(NavList nav) throws Exception {
		// The menu row starts the preferences screen, whose intent is read with nextStarted().
		clickRow(nav, nav.getString(R.string.menu_preferences));
		CydarelUserPreferences p = open(CydarelUserPreferences.class, nextStarted());
		Preference pref = p.findPreference("PREF_PRIVATE_ACCESS_CODE");
		// Calls the item's click listener directly with its preference; it starts the access code
		// screen, read with nextStarted().
		pref.getOnPreferenceClickListener().onPreferenceClick(pref);
		return open(SetPrivateAccessCodeActivity.class, nextStarted());
	}
}

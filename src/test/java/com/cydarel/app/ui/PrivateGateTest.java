/*
 * Checks the private category under Video ("Late night") against the account's access code.
 * Without sign-in only a prompt appears. With a code, the verify screen must accept it. With no
 * code, the set screen comes first. The code "disableitalltogether" hides the category. Steps come
 * from NavTestBase, and the verify screen's result is handed back to NavList by hand.
 */
package com.cydarel.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.cydarel.app.R;
import com.cydarel.app.ui.account.SetPrivateAccessCodeActivity;
import com.cydarel.app.ui.account.VerifyPrivateAccessCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


/** The private (adult) category behind the access code, and the rules of the private check. */
public class PrivateGateTest extends NavTestBase {
	/** Opens Video and taps the private category. */
	private static NavList tapPrivate(NavList nav) throws Exception {
		// Each tap waits for the rows, so the private row is on screen before the second tap.
		tap(nav, "Video");
		tap(nav, "Late night");
		return nav;
	}

	/** Types a code on the verify screen and presses verify. */
	private static Activity verify(Activity v, String code) {
		((EditText) v.findViewById(R.id.private_access)).setText(code);
		// Returns the screen so the caller can check isFinishing straight away.
		v.findViewById(R.id.verify_button).performClick();
		return v;
	}

	@Test
	public void privateCategoryOpensAfterTheRightAccessCode() throws Exception {
		NavList nav = start();
		login("4321");
		tapPrivate(nav);
		Intent ask = nextStarted();
		assertEquals(VerifyPrivateAccessCodeActivity.class.getName(), ask.getComponent().getClassName());
		Activity v = Robolectric.buildActivity(VerifyPrivateAccessCodeActivity.class, ask).setup().get();
		// A wrong code leaves the verify screen open; the right one finishes it.
		assertFalse(verify(v, "1111").isFinishing());
		assertTrue(verify(v, "4321").isFinishing());
		// Hands the verify screen's result code back to NavList, which then loads the private
		// category.
		shadowOf(nav).receiveResult(ask, shadowOf(v).getResultCode(), null);
		waitRows(nav);
		assertTrue(rows(nav).contains("After Hours"));
	}

	@Test
	public void privateCheckFollowsDeviceAndAccessCode() throws Exception {
		// not active: only a prompt
		NavList nav = tapPrivate(start());
		// Signed out, the private row only raises a prompt titled with private_title and starts no
		// screen.
		assertEquals(nav.getString(R.string.private_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// active, no code yet: the code is set first; "none" then opens it without asking
		login();
		tap(nav, "Late night");
		Intent set = nextStarted();
		assertEquals(SetPrivateAccessCodeActivity.class.getName(), set.getComponent().getClassName());
		Activity s = Robolectric.buildActivity(SetPrivateAccessCodeActivity.class, set).setup().get();
		((EditText) s.findViewById(R.id.private_access)).setText("none");
		// The code "none" is set; the next tap then lists the category's titles without asking for
		// a code.
		s.findViewById(R.id.set_button).performClick();
		waitFor(s::isFinishing);
		tap(nav, "Late night");
		assertTrue(rows(nav).contains("After Hours"));
	}

	@Test
	public void disabledPrivateContentHidesTheCategory() throws Exception {
		NavList nav = start();
		// With this code the category is missing from Video while other categories still show.
		login("disableitalltogether");
		tap(nav, "Video");
		assertTrue(rows(nav).contains("Nature"));
		assertFalse(rows(nav).contains("Late night"));
	}
}

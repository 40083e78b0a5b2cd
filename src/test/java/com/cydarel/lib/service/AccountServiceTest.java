/*
 * Calls the account and device service classes against the stub server to check the failure
 * answers they read. Cases: a wrong password, an unknown e-mail, a screen name already taken, an
 * e-mail already in use and an unknown session. Valid calls run beside them, so a failure cannot
 * come from a broken session.
 */
package com.cydarel.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cydarel.app.AppTestBase;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.service.results.CreateAccountResponse;
import com.cydarel.lib.service.results.DeviceActivationResponse;
import com.cydarel.lib.service.results.PasswordReminderResponse;
import com.cydarel.lib.util.DeviceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import webstub.Store;

/** The server's error answers as the app's service classes read them. */
public class AccountServiceTest extends AppTestBase {
	@Test
	public void wrongPasswordUnknownEmailTakenScreenNameAndNoSession() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// Activates the device so that a session id exists for every call below.
		DeviceUtil.IsDeviceActive(c, true, false, true, true, 0, "");
		String sid = LibApplication.getInstance().getSessionId();
		// A nanoTime suffix keeps the address unique across tests sharing the store.
		Store.Account a = Store.get().createUser("err" + System.nanoTime() + "@example.com");
		a.password = "pw";
		a.screenName = "scr" + a.id;
		assertFalse(new AccountService(null, c).Login(a.email, "bad", sid).IsValid);
		// The same call with the right password is valid, so the failure above came from the
		// password alone.
		assertTrue(new AccountService(null, c).Login(a.email, "pw", sid).IsValid);
		PasswordReminderResponse p = new AccountService(null, c).GetPasswordReminder("nobody@example.com", sid);
		assertFalse(p.IsValid);
		assertEquals("Unknown user", p.Message);
		// False means the name is taken; adding one letter makes it free.
		assertFalse(new AccountService(null, c).CheckSreenname(a.screenName, sid));
		assertTrue(new AccountService(null, c).CheckSreenname(a.screenName + "x", sid));
		// Only the e-mail clashes; the screen name is new, so the message must name the e-mail.
		CreateAccountResponse r = new AccountService(null, c).CreateAccount("A", "B", "new" + a.id, a.email, "pw2", "Q", "A", 0, 10, "", "", "", sid);
		assertFalse(r.IsValid);
		assertEquals("An account with this e-mail already exists", r.Message);
		// An unknown session id is refused with its own message.
		DeviceActivationResponse d = new DeviceService(null, c).CanActivateDeviceForServiceLevelAndCode(a.id, "nosuchsession", 1, "x");
		assertFalse(d.IsValid);
		assertEquals("Unknown session", d.Message);
	}
}

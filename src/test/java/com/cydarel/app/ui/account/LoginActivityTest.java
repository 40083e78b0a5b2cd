/*
 * Covers login, logout, account creation, password recovery, and the forms' input checks. Accounts
 * are created directly in the server Store, then the screens are driven through the
 * AccountTestBase helpers, with each dialog answered by ok(), which returns its message.
 * assertNotInUrl checks that a password sent to the server never shows up in any recorded URL. The
 * last test opens each form on its own and checks that invalid input is rejected by a dialog
 * before any account is created.
 */
package com.cydarel.app.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.cydarel.app.R;
import com.cydarel.app.data.SearchPersonalCategoryItem;
import com.cydarel.app.data.TopCategoryItem;
import com.cydarel.app.ui.NavList;
import com.cydarel.lib.ui.account.ActivateEnterEmailActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import webstub.Store;

/** Log in and out, create an account, forgot password, and the forms' own checks. */
public class LoginActivityTest extends AccountTestBase {
	@Test
	public void loginConnectsDeviceAndSwitchesToPersonalSearchThenLogout() throws Exception {
		Store.Account a = serverAccount("pw1");
		NavList nav = startApp();
		ActivityController<AddDeviceActivity> c = addDevice(0);
		// AddDeviceActivity is paused while LoginActivity runs and resumed later, after which the
		// test waits for its logout button.
		c.pause();
		LoginActivity l = login(c.get(), a.email, "pw1");
		waitFor(l::isFinishing);
		assertNotInUrl("Account.asmx/Login", "pw1");
		assertEquals(a.id, app().getUserId_2());
		assertEquals(a.email, app().getUser_2());
		assertEquals(a.id, Store.get().deviceById(app().getDeviceId_2()).userId);
		// After login the personal search category must be a child of the top category.
		assertTrue(TopCategoryItem.getInstance().Children.contains(SearchPersonalCategoryItem.getInstance()));
		clickRow(nav, nav.getString(R.string.menu_account));
		assertEquals(AddDeviceActivity.class.getName(), nextStarted().getComponent().getClassName());
		c.resume();
		waitFor(() -> c.get().findViewById(R.id.logout_button).isShown());
		click(c.get(), R.id.logout_button);
		// Logout leaves the user id as an empty string but the user name as null.
		assertEquals("", app().getUserId_2());
		assertNull(app().getUser_2());
		assertTrue(c.get().findViewById(R.id.login_button).isShown());
	}

	@Test
	public void createAccountChecksScreenNameThenLogsIn() throws Exception {
		Store.Account taken = serverAccount("x");
		// The account id makes the screen name unique, so names left by other tests cannot collide
		// with it.
		taken.screenName = "taken" + taken.id;
		startApp();
		AddDeviceActivity add = addDevice(0).get();
		waitFor(() -> add.findViewById(R.id.create_account_button).isShown());
		click(add, R.id.create_account_button);
		CreateAccountActivity ca = open(CreateAccountActivity.class, nextStarted());
		type(ca, R.id.sreen_name, taken.screenName);
		click(ca, R.id.validate_screen_button);
		// A taken name is reported in a dialog; a fresh nanoTime-based name is then accepted.
		assertEquals(ca.getString(R.string.screen_name_taken), ok());
		String mail = newEmail(), screen = "s" + System.nanoTime();
		type(ca, R.id.sreen_name, screen);
		click(ca, R.id.validate_screen_button);
		assertEquals(ca.getString(R.string.screen_name_available), ok());
		fillAccount(ca, mail, "pw2", "pw2");
		click(ca, R.id.create_account_button);
		assertEquals(ca.getString(R.string.account_created), ok());
		assertTrue(ca.isFinishing());
		Store.Account a = Store.get().userByName(mail);
		assertEquals(screen, a.screenName);
		assertEquals("pw2", a.password);
		assertNotInUrl("Account.asmx/CreateAccount3", "pw2");
		assertEquals(a.id, app().getUserId_2());
		// The new e-mail is stored in the package's private preferences under the user_email key.
		assertEquals(mail, ca.getSharedPreferences(ca.getPackageName(), Context.MODE_PRIVATE).getString(ca.getString(R.string.user_email), ""));
	}

	@Test
	public void forgotPasswordAfterFailedLoginSetsNewPasswordAndLogsIn() throws Exception {
		Store.Account a = serverAccount("old");
		startApp();
		LoginActivity l = login(addDevice(0).get(), a.email, "wrong");
		// A wrong password shows login_error and leaves the user id empty.
		assertEquals(l.getString(R.string.login_error), ok());
		assertEquals("", app().getUserId_2());
		click(l, R.id.password_remind_button);
		ForgotPasswordActivity f = open(ForgotPasswordActivity.class, nextStarted());
		waitFor(() -> f.findViewById(R.id.account_questions_layout).isShown());
		// The question shown is the one serverAccount stored on the account.
		assertEquals("Pet?", ((android.widget.TextView) f.findViewById(R.id.security_questions)).getText().toString());
		type(f, R.id.security_answer, "Max");
		click(f, R.id.verify_answer_button);
		// The server's "Wrong answer" text is compared literally, not as a string resource.
		assertEquals("Wrong answer", ok());
		type(f, R.id.security_answer, "Rex");
		click(f, R.id.verify_answer_button);
		waitFor(() -> f.findViewById(R.id.account_change_password_layout).isShown());
		type(f, R.id.password_entry, "new1");
		type(f, R.id.confirm_password, "new2");
		click(f, R.id.change_password_button);
		// Mismatched new passwords are refused in a dialog, and the change goes through only once
		// they match.
		assertEquals(f.getString(R.string.PasswordMismatch), ok());
		type(f, R.id.confirm_password, "new1");
		click(f, R.id.change_password_button);
		waitFor(f::isFinishing);
		// The server's record holds the new password.
		assertEquals("new1", a.password);
		assertNotInUrl("Account.asmx/ChangeAccountPassword", "new1");
		assertEquals(a.id, app().getUserId_2());
	}

	@Test
	public void formChecksStopBeforeTheServer() throws Exception {
		ActivateEnterEmailActivity e = open(ActivateEnterEmailActivity.class);
		click(e, com.cydarel.lib.R.id.activateBtn);
		assertEquals(e.getString(com.cydarel.lib.R.string.account_email), ok());
		type(e, com.cydarel.lib.R.id.email, "no-at-sign");
		click(e, com.cydarel.lib.R.id.activateBtn);
		assertEquals(e.getString(com.cydarel.lib.R.string.invalid_email_chars), ok());
		LoginActivity l = open(LoginActivity.class);
		click(l, R.id.login_button);
		assertEquals(l.getString(R.string.error_login_email), ok());
		type(l, R.id.login_entry, "a@b");
		click(l, R.id.login_button);
		assertEquals(l.getString(R.string.invalid_email_chars), ok());
		type(l, R.id.login_entry, "a@b.com");
		click(l, R.id.login_button);
		assertEquals(l.getString(R.string.error_login_password), ok());
		CreateAccountActivity ca = open(CreateAccountActivity.class);
		String mail = newEmail();
		fillAccount(ca, mail, "p1", "p2");
		click(ca, R.id.create_account_button);
		assertEquals(ca.getString(R.string.PasswordMismatch), ok());
		// The mismatch stops creation before the server: no account exists for that e-mail.
		assertNull(Store.get().userByName(mail));
		SetPrivateAccessCodeActivity pc = open(SetPrivateAccessCodeActivity.class);
		click(pc, R.id.set_button);
		assertEquals(pc.getString(R.string.private_warning_no_access_code), ok());
		// SERVICE_ID is passed as the string "5".
		RegisterDeviceActivity reg = open(RegisterDeviceActivity.class, new Intent(pc, RegisterDeviceActivity.class).putExtra("SERVICE_ID", "5"));
		type(reg, R.id.device_name, "");
		click(reg, R.id.register_button);
		assertEquals(reg.getString(R.string.Errordevice_nameIncorrect), ok());
	}

	private static void fillAccount(CreateAccountActivity ca, String mail, String pass, String confirm) {
		type(ca, R.id.first_name, "Ann");
		type(ca, R.id.last_name, "Lee");
		type(ca, R.id.email, mail);
		type(ca, R.id.password_entry, pass);
		type(ca, R.id.confirm_password, confirm);
		// A screen name is filled in only when empty, so a name validated earlier in the test is
		// kept.
		if (((android.widget.TextView) ca.findViewById(R.id.sreen_name)).length() == 0)
			type(ca, R.id.sreen_name, "s" + System.nanoTime());
		type(ca, R.id.security_answer, "Rex");
		// A single click is used because the terms box starts unchecked on a fresh form; a second
		// click would uncheck it.
		ca.findViewById(R.id.terms_agree).performClick();
	}
}

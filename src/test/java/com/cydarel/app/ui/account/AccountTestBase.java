package com.cydarel.app.ui.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.ui.NavList;

import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import webstub.Store;

/** Shared steps of the account tests: the app's start, screens, dialogs and server accounts. */
public abstract class AccountTestBase extends AppTestBase {
	private static int sCount;
	private static final List<URI> sUrls = new CopyOnWriteArrayList<URI>();

	/** Keeps the address of each web call as the app's HTTP client sends it, query included. */
	@Before
	public void recordUrls() {
		sUrls.clear();
		CookieHandler.setDefault(new CookieHandler() {
			@Override
			public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
				sUrls.add(uri);
				return Collections.emptyMap();
			}

			@Override
			public void put(URI uri, Map<String, List<String>> headers) {
			}
		});
	}

	@After
	public void stopRecordingUrls() {
		CookieHandler.setDefault(null);
	}

	/** The call was made, and no call's address carried the secret (it goes in a POST body). */
	protected static void assertNotInUrl(String call, String secret) {
		assertTrue(sUrls.stream().anyMatch(u -> u.getPath().endsWith(call)));
		for (URI u : sUrls)
			assertFalse(u.toString(), u.toString().contains(secret));
	}

	protected static CydarelApplication app() {
		return CydarelApplication.getInstance();
	}

	/** The app's start: LaunchActivity, then NavList with the top menu (opens a device session). */
	protected NavList startApp() throws Exception {
		NavList nav = startNavList();
		for (Dialog d : ShadowDialog.getShownDialogs())
			d.dismiss(); // the first-run notice
		return nav;
	}

	/** AddDeviceActivity as activation by e-mail or the Account item opens it, once its views are up. */
	protected static ActivityController<AddDeviceActivity> addDevice(int level) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AddDeviceActivity.class).putExtra("SERVICE_LEVEL", level);
		ActivityController<AddDeviceActivity> c = Robolectric.buildActivity(AddDeviceActivity.class, i).setup();
		waitFor(() -> c.get().findViewById(R.id.activation_status) != null);
		return c;
	}

	/** Logs in through AddDeviceActivity's Login button and LoginActivity. */
	protected static LoginActivity login(AddDeviceActivity add, String email, String password) throws Exception {
		waitFor(() -> add.findViewById(R.id.login_button).isShown());
		click(add, R.id.login_button);
		LoginActivity l = open(LoginActivity.class, nextStarted());
		type(l, R.id.login_entry, email);
		type(l, R.id.password_entry, password);
		click(l, R.id.login_button);
		return l;
	}

	/** Logs a server account in from AddDeviceActivity (level 0) and returns there. */
	protected static void loggedIn(Store.Account a) throws Exception {
		ActivityController<AddDeviceActivity> c = addDevice(0);
		waitFor(login(c.get(), a.email, a.password)::isFinishing);
		c.pause().stop().destroy();
	}

	/** The next activity started for a result by a. */
	protected static ShadowActivity.IntentForResult forResult(Activity a) throws Exception {
		nextStarted();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	protected static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> c) {
		return open(c, new Intent(RuntimeEnvironment.getApplication(), c));
	}

	/** The text of a shown message dialog; presses its button (BUTTON_POSITIVE etc.). */
	protected static String answer(int which) throws Exception {
		AlertDialog d = alert();
		String msg = String.valueOf(shadowOf(d).getMessage());
		d.getButton(which).performClick();
		d.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		return msg;
	}

	protected static String ok() throws Exception {
		return answer(AlertDialog.BUTTON_POSITIVE);
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).setEnabled(true);
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String newEmail() {
		return "u" + System.nanoTime() + "." + (++sCount) + "@example.com";
	}

	/** An existing server account with a password and reminder question. */
	protected static Store.Account serverAccount(String password) {
		Store.Account a = Store.get().createUser(newEmail());
		a.password = password;
		a.question = "Pet?";
		a.answer = "Rex";
		return a;
	}
}

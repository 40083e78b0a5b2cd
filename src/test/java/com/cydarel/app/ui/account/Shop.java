package com.cydarel.app.ui.account;

import static com.cydarel.app.AppTestBase.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.ui.LaunchActivity;
import com.cydarel.app.util.AccountUtil;
import com.cydarel.lib.util.DeviceUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import webstub.Store;

/** Shared steps of the commerce tests: a logged-in user with services, screens, dialogs. */
final class Shop {
	/** Starts the app, logs a new user in through the app and gives user and device the services of these levels. */
	static Store.Account login(int... levels) throws Exception {
		Robolectric.buildActivity(LaunchActivity.class).setup();
		AppTestBase.nextStarted();
		Store.Account a = Store.get().createUser("shop" + System.nanoTime() + "@example.com");
		a.password = "secret1";
		CydarelApplication app = CydarelApplication.getInstance();
		assertTrue(AccountUtil.login(a.email, a.password, app, null));
		Store.Device d = Store.get().device(app.getDeviceId_2());
		for (int level : levels)
			d.services.add(Store.get().addService(a, level));
		DeviceUtil.IsDeviceActive(app, false, false, true, true, 0, "");
		return a;
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The intent the activity started last (for a result or not), checked to open class c. */
	static Intent next(Activity a, Class<?> c) throws Exception {
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertTrue(i[0].toString(), i[0].getComponent().getClassName().equals(c.getName()));
		return i[0];
	}

	static void click(Activity a, int id) throws Exception {
		waitFor(() -> a.findViewById(id) != null);
		assertTrue(a.findViewById(id).performClick());
		ShadowLooper.idleMainLooper();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	/** Presses OK of the dialog. */
	static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}
}

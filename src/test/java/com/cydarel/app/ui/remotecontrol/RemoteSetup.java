package com.cydarel.app.ui.remotecontrol;

import static com.cydarel.app.AppTestBase.waitFor;

import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.R;
import com.cydarel.app.ui.LaunchActivity;
import com.cydarel.app.ui.NavList;
import com.cydarel.app.util.AccountUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import webstub.Store;

/** Shared setup of the remote-control tests: a logged-in user with an active device, the chooser. */
public final class RemoteSetup {
	private static int sUsers;

	/** A server account that owns this device, active; the app's own DeviceSession registers the device and logs the user in. */
	public static Store.Account login() {
		CydarelApplication app = CydarelApplication.getInstance();
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // else the app takes it for a TV: no remote control
		AccountUtil.IsDeviceActive(app, true, false, false, false, 1);
		Store.Account a = Store.get().createUser("remote" + (++sUsers) + "@example.com");
		device().userId = a.id;
		device().services.add(a.service(14));
		AccountUtil.IsDeviceActive(app, true, false, false, false, 1);
		return a;
	}

	/** The app's own device on the server. */
	public static Store.Device device() {
		return Store.get().deviceById(CydarelApplication.getInstance().getDeviceId_2());
	}

	/** NavList as LaunchActivity opens it. */
	public static ActivityController<NavList> navList() throws Exception {
		Robolectric.buildActivity(LaunchActivity.class).setup();
		return Robolectric.buildActivity(NavList.class, AppTestBase.nextStarted()).setup();
	}

	public static ActivityController<ChooseRemoteControlActivity> chooser() {
		return Robolectric.buildActivity(ChooseRemoteControlActivity.class).setup();
	}

	/** Opens the controller panel and waits until the user's remote hosts are listed. */
	public static ChooseRemoteControlActivity controlPanel(ActivityController<ChooseRemoteControlActivity> c) throws Exception {
		ChooseRemoteControlActivity a = c.get();
		a.findViewById(R.id.selectControl).performClick();
		waitFor(() -> !a.findViewById(R.id.remote_code_button).isEnabled());
		return a;
	}

	/** Joins as controller with the typed room code. */
	public static void typeCode(ChooseRemoteControlActivity a, String code) {
		a.findViewById(R.id.remote_code_code).performClick();
		((EditText) a.findViewById(R.id.remote_code_code)).setText(code);
		a.findViewById(R.id.remote_code_button).performClick();
	}
}

package com.cydarel.app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cydarel.app.AppTestBase;
import com.cydarel.lib.common.LibApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import webstub.Store;

/** Shared steps of the start-up and session tests. */
public final class StartSteps {
	private StartSteps() {
	}

	/** Starts LaunchActivity with the intent and returns the activity it starts next. */
	public static Intent launch(Intent i) throws Exception {
		Robolectric.buildActivity(LaunchActivity.class, i).setup();
		return AppTestBase.nextStarted();
	}

	/** Launches the app and opens the NavList it hands over to, once its top menu is shown. */
	public static NavList navList() throws Exception {
		return navList(launch(null));
	}

	public static NavList navList(Intent i) throws Exception {
		return navListController(i).get();
	}

	public static ActivityController<NavList> navListController(Intent i) throws Exception {
		ActivityController<NavList> c = Robolectric.buildActivity(NavList.class, i).setup();
		final NavList nav = c.get();
		String account = nav.getString(com.cydarel.app.R.string.menu_account);
		AppTestBase.waitFor(() -> nav.getListAdapter() != null && AppTestBase.rows(nav).contains(account));
		return c;
	}

	/** The server's record of the device of the app's session. */
	public static Store.Device device() {
		return Store.get().deviceBySession(LibApplication.getInstance().getSessionId());
	}

	public static void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Waits for a dialog showing the text and returns it. */
	public static AlertDialog dialog(String text) throws Exception {
		AppTestBase.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}

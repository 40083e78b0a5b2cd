package com.cydarel.app;

import static com.cydarel.app.AppTestBase.rows;
import static com.cydarel.app.AppTestBase.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;

import com.cydarel.app.data.TopCategoryItem;
import com.cydarel.app.ui.LaunchActivity;
import com.cydarel.app.ui.NavList;
import com.cydarel.app.ui.controllers.PreviewController;
import com.cydarel.app.util.AccountUtil;
import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.service.AccountService;
import com.cydarel.lib.service.DeviceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import webstub.Store;

/** Test helper: the app started from LaunchActivity with a new account logged in and the device activated. */
public final class Member {
	private Member() {
	}

	/** Drops the preview controller an earlier test's NavList left (its receivers belong to that test's app). */
	public static void leave() {
		ReflectionHelpers.setStaticField(PreviewController.class, "singleton", null);
	}

	/** Starts the app from LaunchActivity; returns the intent it opens NavList with. */
	public static Intent launch() throws Exception {
		leave();
		Robolectric.buildActivity(LaunchActivity.class).setup();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the app, creates and logs in an account (given extra service levels on the server), activates the device, opens NavList. */
	public static NavList start(int... levels) throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Intent next = launch();
		CydarelApplication app = CydarelApplication.getInstance();
		String email = "m" + System.nanoTime() + "@test.example";
		assertTrue(new AccountService(null, c).CreateAccount("M", "T", "", email, "pw", "q", "a", 0, 10, "", "", "", app.getSessionId()).IsValid);
		Store.Account a = Store.get().userByName(email);
		for (int l : levels)
			Store.get().addService(a, l);
		assertTrue(AccountUtil.login(email, "pw", c, null));
		for (Store.Service s : a.services)
			new DeviceService(null, c).ActivateDeviceWithService(app.getUserId_2(), app.getDeviceCode(), app.getDeviceId_2(), "Test", s.id, app.getSessionId());
		assertTrue(AccountUtil.IsDeviceActive(c, true, false, true, true, 0));
		final NavList nav = Robolectric.buildActivity(NavList.class, next).setup().get();
		shown(nav, TopCategoryItem.getInstance());
		return nav;
	}

	/** The server account of the logged-in user. */
	public static Store.Account account() {
		return Store.get().userById(CydarelApplication.getInstance().getUserId_2());
	}

	/** Opens the row named name in NavList and waits until its list is shown. */
	public static void open(NavList nav, String name) throws Exception {
		BaseItem parent = row(nav, name);
		shadowOf(nav.getListView()).performItemClick(rows(nav).indexOf(name));
		shown(nav, parent);
	}

	/** Waits (letting frames draw) until NavList shows the children of parent. */
	public static void shown(NavList nav, Object parent) throws Exception {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return ReflectionHelpers.getField(nav, "mParent") == parent && nav.getListAdapter().getCount() > 0 && rows(nav).get(0) != null;
		});
	}

	/** NavList's home action: back to the top menu. */
	public static void home(NavList nav) throws Exception {
		menu(nav, android.R.id.home);
		shown(nav, TopCategoryItem.getInstance());
	}

	/** Opens the rows named in turn from the top menu. */
	public static void path(NavList nav, String... names) throws Exception {
		home(nav);
		for (String n : names)
			open(nav, n);
	}

	/** Picks a NavList action (its MENU_ id). */
	public static void menu(NavList nav, int id) {
		shadowOf(nav).clickMenuItem(id);
	}

	/** Picks an action (its MENU_ id) from the long-press menu of the row named name. */
	public static void rowMenu(NavList nav, String name, int id) {
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, rows(nav).indexOf(name), 0);
		nav.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	/** Answers the latest dialog with its positive button. */
	public static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The row named name. */
	public static BaseItem row(NavList nav, String name) {
		return (BaseItem) nav.getListAdapter().getItem(rows(nav).indexOf(name));
	}

	/** The CONTENT_UPDATE message last broadcast for an id, 0 if none. */
	public static int update(String id) {
		int m = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (("CONTENT_UPDATE" + id).equals(i.getAction()))
				m = i.getIntExtra("CONTENT_UPDATE_MESSAGE", 0);
		return m;
	}
}

package com.cydarel.app.data;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.ui.NavList;
import com.cydarel.app.util.AccountUtil;
import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.service.DeviceService;
import com.cydarel.lib.service.epg.EpgService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import webstub.Store;

/** Shared steps of the TV guide and recording tests: the app started, a user with the live service. */
public final class TvTestSupport {
	private static int sNext;

	/** LaunchActivity → NavList with the top menu loaded. */
	public static NavList start() throws Exception {
		final NavList nav = AppTestBase.startNavList();
		AppTestBase.waitFor(() -> AppTestBase.rows(nav).contains("My Cydarel"));
		return nav;
	}

	/** A server account owning the live service; the app logs in and activates this device for it. */
	public static Store.Account liveUser() {
		CydarelApplication app = CydarelApplication.getInstance();
		Store.Account a = Store.get().createUser("tv" + (sNext++) + "-" + System.nanoTime() + "@example.com");
		a.password = "pw";
		Store.Service live = Store.get().addService(a, 5);
		assertTrue(AccountUtil.login(a.email, "pw", app, null));
		new DeviceService(null, app).ActivateDeviceWithService(a.id, app.getDeviceCode(), app.getDeviceId_2(), "TV", live.id, app.getSessionId());
		assertTrue(AccountUtil.IsDeviceActive(app, true, false, true, true, 5));
		return a;
	}

	/** Saves a line-up of service 10 with these channels through the app's EpgService. */
	public static void lineup(String... channels) {
		ArrayList<String> refs = new ArrayList<String>();
		for (String c : channels)
			refs.add("10^" + c);
		assertTrue(new EpgService(null, CydarelApplication.getInstance()).UpdateUserTVServiceListWithChannels("0", "10", "en-US",
				CydarelApplication.getInstance().getDeviceId_2(), refs).IsValid);
	}

	/** Clicks the list row of the given class (or name) in NavList and returns it. */
	public static BaseItem click(final NavList nav, Object classOrName) throws Exception {
		for (int i = 0; i < nav.getListAdapter().getCount(); i++) {
			BaseItem it = (BaseItem) nav.getListAdapter().getItem(i);
			if (classOrName.equals(it.getClass()) || classOrName.equals(it.Name) || classOrName.equals(i)) {
				nav.getListView().performItemClick(null, i, 0);
				return it;
			}
		}
		throw new AssertionError(classOrName + " not in " + AppTestBase.rows(nav));
	}

	/** Long-presses row pos of NavList and picks the context-menu entry with this title. */
	public static void longPress(NavList nav, int pos, final int title) {
		final int[] id = { -1 };
		ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(), new Class<?>[] { ContextMenu.class }, (p, m, a) -> {
			if (m.getName().equals("add") && a.length == 4 && a[3].equals(title))
				id[0] = (Integer) a[1];
			return m.getReturnType() == MenuItem.class ? new RoboMenuItem() : m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null;
		});
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, pos, pos);
		nav.onCreateContextMenu(menu, nav.getListView(), info);
		assertTrue(nav.getString(title) + " not offered", id[0] >= 0);
		nav.onContextItemSelected(new RoboMenuItem(id[0]) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	/** From the top menu down through the rows of these names. */
	public static void open(final NavList nav, String... path) throws Exception {
		nav.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		for (final String name : path) {
			AppTestBase.waitFor(() -> AppTestBase.rows(nav).contains(name));
			click(nav, name);
		}
		AppTestBase.waitFor(() -> nav.getListAdapter().getCount() > 0 && !AppTestBase.rows(nav).toString().contains("null"));
	}

	/** How many broadcasts the app has sent (the lists' CONTENT_UPDATE among them). */
	public static int broadcasts() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
	}
}

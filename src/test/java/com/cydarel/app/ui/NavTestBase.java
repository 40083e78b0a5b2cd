package com.cydarel.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.R;
import com.cydarel.app.ui.account.LoginActivity;
import com.cydarel.lib.data.BaseItem;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import webstub.Store;

/** Shared steps of the NavList tests: the app's start, login, the rows on screen, taps, breadcrumbs. */
public abstract class NavTestBase extends AppTestBase {
	/** LaunchActivity, then NavList with the intent it started, its top menu loaded. */
	static NavList start() throws Exception {
		NavList nav = startNavList();
		waitRows(nav);
		return nav;
	}

	static NavList open(Intent intent) throws Exception {
		NavList nav = Robolectric.buildActivity(NavList.class, intent).setup().get();
		waitRows(nav);
		return nav;
	}

	/** A server account (with the basic service) the user signs in to on the login screen. */
	static Store.Account login() throws Exception {
		return login("");
	}

	/** As login(), the account holding a private-content access code set earlier. */
	static Store.Account login(String privateAccess) throws Exception {
		Store.Account a = Store.get().createUser("u" + System.nanoTime() + "@example.com");
		a.password = "secret1";
		a.privateAccess = privateAccess;
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_entry)).setText(a.email);
		((EditText) login.findViewById(R.id.password_entry)).setText(a.password);
		login.findViewById(R.id.password_entry).performClick();
		login.findViewById(R.id.login_button).performClick();
		waitFor(login::isFinishing);
		return a;
	}

	/** Waits until the list shows loaded rows (no loading placeholder: a plain item with Id 0). */
	static void waitRows(NavList nav) throws Exception {
		waitFor(() -> {
			int n = nav.getListAdapter().getCount();
			BaseItem last = n == 0 ? null : (BaseItem) nav.getListAdapter().getItem(n - 1);
			return last != null && !(last.Id.equals("0") && last.getClass() == com.cydarel.app.data.CatalogItem.class);
		});
	}

	static int row(NavList nav, String name) {
		int pos = rows(nav).indexOf(name);
		if (pos < 0)
			throw new AssertionError(name + " not in " + rows(nav));
		return pos;
	}

	/** Taps the row with this name and waits for the rows on screen. */
	static void tap(NavList nav, String name) throws Exception {
		clickRow(nav, name);
		waitRows(nav);
	}

	/** The ids of the long-press menu of a row. */
	static List<Integer> contextMenu(NavList nav, String name) {
		final List<Integer> ids = new ArrayList<Integer>();
		ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(NavTestBase.class.getClassLoader(), new Class<?>[] { ContextMenu.class },
				(p, m, args) -> {
					if (m.getName().equals("add") && args.length == 4)
						ids.add((Integer) args[1]);
					return m.getName().equals("add") ? new RoboMenuItem(0) : p;
				});
		nav.onCreateContextMenu(menu, nav.getListView(), new AdapterView.AdapterContextMenuInfo(null, row(nav, name), 0));
		return ids;
	}

	/** Chooses an entry of the long-press menu of a row. */
	static void choose(NavList nav, String name, int id) {
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, row(nav, name), 0);
		nav.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	/** The breadcrumb texts shown above the list. */
	static List<String> crumbs(NavList nav) {
		LinearLayout bar = (LinearLayout) nav.findViewById(R.id.TopNavigationChildren);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < bar.getChildCount(); i++)
			l.add(((TextView) bar.getChildAt(i).findViewById(R.id.currentNav)).getText().toString());
		return l;
	}
}

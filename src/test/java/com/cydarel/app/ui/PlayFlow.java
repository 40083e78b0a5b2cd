package com.cydarel.app.ui;

import static com.cydarel.app.AppTestBase.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.appservice.PlayerService;
import com.cydarel.app.util.AccountUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import webstub.Store;

/** Shared steps of the playback tests: LaunchActivity to NavList, a signed-in user, rows clicked by name. */
final class PlayFlow {
	private static int sUser;

	static PlayerService sService;

	/** LaunchActivity to NavList; PlayerService's own binder is what a bind to it gets (":player" is not run apart here). */
	static NavList start() throws Exception {
		sService = Robolectric.buildService(PlayerService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), PlayerService.class), sService.onBind(null));
		return AppTestBase.startNavList();
	}

	/** A new server account (from the Store), signed in through the app's own login. */
	static Store.Account login() throws Exception {
		Store.Account a = Store.get().createUser("play" + (++sUser) + System.nanoTime() + "@example.com");
		a.password = "pw";
		final boolean[] ok = new boolean[1];
		Thread t = new Thread(() -> ok[0] = AccountUtil.login(a.email, "pw", RuntimeEnvironment.getApplication(), null));
		t.start();
		waitFor(() -> !t.isAlive());
		if (!ok[0])
			throw new AssertionError("login failed");
		return a;
	}

	/** Waits for the row with this name and returns its position. */
	static int row(NavList n, String name) throws Exception {
		try {
			waitFor(() -> n.getListAdapter() != null && AppTestBase.rows(n).contains(name));
		} catch (AssertionError e) {
			throw new AssertionError(name + " not in " + (n.getListAdapter() == null ? "[]" : AppTestBase.rows(n)));
		}
		return AppTestBase.rows(n).indexOf(name);
	}

	/** Clicks the rows of these names one after another, each once it is shown. */
	static void open(NavList n, String... names) throws Exception {
		for (String name : names)
			shadowOf(n.getListView()).performItemClick(row(n, name));
	}

	/** Opens the title from NavList and builds the details screen it starts. */
	static ContentItemView details(NavList n, String... path) throws Exception {
		open(n, path);
		Intent i = AppTestBase.nextStarted();
		assertNotNull(i.getComponent());
		return Robolectric.buildActivity(ContentItemView.class, i).setup().get();
	}

	/** A private field of the app's object (state the screen keeps to itself). */
	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}

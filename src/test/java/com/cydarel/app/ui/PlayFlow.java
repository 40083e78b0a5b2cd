package com.cydarel.app.ui;

import static com.cydarel.app.AppTestBase.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListAdapter;

import com.cydarel.app.appservice.PlayerService;
import com.cydarel.app.ui.controllers.BackgroundPlayController;
import com.cydarel.app.ui.controllers.PreviewController;
import com.cydarel.app.util.AccountUtil;
import com.cydarel.lib.data.BaseItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import webstub.Store;

/** Shared steps of the playback tests: LaunchActivity to NavList, a signed-in user, rows clicked by name. */
final class PlayFlow {
	private static int sUser;

	static PlayerService sService;

	/** LaunchActivity to NavList; PlayerService's own binder is what a bind to it gets (":player" is not run apart here). */
	static NavList start() throws Exception {
		new BackgroundPlayController();
		new PreviewController();
		sService = Robolectric.buildService(PlayerService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), PlayerService.class), sService.onBind(null));
		Robolectric.buildActivity(LaunchActivity.class).setup();
		Intent nav = next();
		NavList n = Robolectric.buildActivity(NavList.class, nav).setup().get();
		waitFor(() -> n.getListAdapter() != null && n.getListAdapter().getCount() > 0);
		return n;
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

	static int row(NavList n, String name) throws Exception {
		final int[] at = { -1 };
		try { waitFor(() -> {
			ListAdapter ad = n.getListAdapter();
			for (int i = 0; ad != null && i < ad.getCount(); i++)
				if (ad.getItem(i) instanceof BaseItem && name.equals(((BaseItem) ad.getItem(i)).Name))
					at[0] = i;
			return at[0] >= 0;
		}); } catch (AssertionError e) {
			StringBuilder b = new StringBuilder(name + " not in:");
			for (int i = 0; n.getListAdapter() != null && i < n.getListAdapter().getCount(); i++)
				b.append(" | ").append(((BaseItem) n.getListAdapter().getItem(i)).Name);
			throw new AssertionError(b.toString());
		}
		return at[0];
	}

	/** Clicks the rows of these names one after another. */
	static void open(NavList n, String... names) throws Exception {
		for (String name : names)
			shadowOf(n.getListView()).performItemClick(row(n, name));
	}

	static Intent next() throws Exception {
		final Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return i[0];
	}

	/** Opens the title from NavList and builds the details screen it starts. */
	static ContentItemView details(NavList n, String... path) throws Exception {
		open(n, path);
		Intent i = next();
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

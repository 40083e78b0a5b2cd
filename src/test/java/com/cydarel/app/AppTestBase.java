package com.cydarel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.cydarel.app.ui.LaunchActivity;
import com.cydarel.app.ui.NavList;
import com.cydarel.lib.data.BaseItem;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import remotestub.RemoteStubServer;
import webstub.WebStubServer;

/**
 * Base of the app's tests: starts the stubs/ servers once (at the address of the cydarel.server
 * setting) and waits for the app's background calls, running the main looper meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	private static WebStubServer sServer;

	@BeforeClass
	public static void startServers() throws Exception {
		if (sServer == null) {
			sServer = new WebStubServer(new File("stubs/data"));
			sServer.start();
			new RemoteStubServer().start();
		}
	}

	/**
	 * Each test is a fresh start of the app's process: Robolectric gives the next test a new
	 * Application, so the static state the app's own classes keep (singletons holding the old
	 * context, cached lists) is dropped after each test, as a new process would not have it.
	 */
	@After
	public void freshProcess() throws Exception {
		Path root = Paths.get("target/classes");
		List<Path> files;
		try (Stream<Path> s = Files.walk(root.resolve("com/cydarel"))) {
			files = s.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList());
		}
		files.add(root.resolve("com/google/sample/castcompanionlibrary/cast/VideoCastManager.class"));
		for (Path f : files) {
			String name = root.relativize(f).toString().replace('/', '.').replace(".class", "");
			Class<?> c;
			try {
				c = Class.forName(name, false, getClass().getClassLoader());
			} catch (Throwable e) {
				continue;
			}
			for (Field fd : c.getDeclaredFields()) {
				int m = fd.getModifiers();
				if (!Modifier.isStatic(m) || fd.getType().isPrimitive() || fd.getType() == String.class || fd.isSynthetic())
					continue;
				try {
					fd.setAccessible(true);
					Object v = fd.get(null);
					if (v instanceof Collection)
						((Collection<?>) v).clear();
					else if (v instanceof Map)
						((Map<?, ?>) v).clear();
					else if (v != null && !Modifier.isFinal(m) && !v.getClass().getName().startsWith("java."))
						fd.set(null, null);
				} catch (Throwable e) {
					// a class whose static state can't be read keeps it
				}
			}
		}
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call()))
				return;
			if (System.currentTimeMillis() > end) {
				if (Boolean.getBoolean("dumpThreads"))
					for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
						System.out.println(e.getKey() + "\n  " + java.util.Arrays.toString(e.getValue()).replace(", ", "\n  "));
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Waits for the next activity the Application starts and returns its intent. */
	public static Intent nextStarted() throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for a shown message dialog (not a progress dialog) and returns it. */
	public static AlertDialog alert() throws Exception {
		final AlertDialog[] d = new AlertDialog[1];
		waitFor(() -> {
			for (Dialog x : ShadowDialog.getShownDialogs())
				if (x instanceof AlertDialog && !(x instanceof ProgressDialog) && x.isShowing())
					d[0] = (AlertDialog) x;
			return d[0] != null;
		});
		return d[0];
	}

	/** The app's start: LaunchActivity, then the NavList it starts, once the list shows rows. */
	public static NavList startNavList() throws Exception {
		Robolectric.buildActivity(LaunchActivity.class).setup();
		final NavList nav = Robolectric.buildActivity(NavList.class, nextStarted()).setup().get();
		waitFor(() -> nav.getListAdapter() != null && nav.getListAdapter().getCount() > 0);
		return nav;
	}

	/** The names of the rows NavList shows. */
	public static List<String> rows(NavList nav) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < nav.getListAdapter().getCount(); i++)
			names.add(((BaseItem) nav.getListAdapter().getItem(i)).Name);
		return names;
	}

	/** Clicks the row with this name. */
	public static void clickRow(NavList nav, String name) {
		int pos = rows(nav).indexOf(name);
		if (pos < 0)
			throw new AssertionError(name + " not in " + rows(nav));
		nav.getListView().performItemClick(null, pos, 0);
	}
}

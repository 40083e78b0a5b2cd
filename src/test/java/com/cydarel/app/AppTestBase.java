package com.cydarel.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}

package com.cydarel.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.concurrent.Callable;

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

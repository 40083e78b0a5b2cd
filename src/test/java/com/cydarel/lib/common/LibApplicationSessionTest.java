/*
 * Checks three session behaviours against the stub server. A silent launch must initialize the app
 * and then open the activity named in its extras. A running session must ping the server once per
 * minute of main-looper time. A connectivity broadcast must make the app send its new Wi-Fi
 * address.
 */
package com.cydarel.lib.common;

import static com.cydarel.app.ui.StartSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.cydarel.app.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;

import webstub.Store;

/** Silent hand-off, session ping and LAN address. */
public class LibApplicationSessionTest extends AppTestBase {
	private final LibApplication app = LibApplication.getInstance();

	@Test
	public void silentLaunchLoadsThenOpensTheNamedActivity() throws Exception {
		Intent i = new Intent().putExtra(LaunchActivitySilent.OPEN_PACKAGE, "com.freeair.app")
				.putExtra(LaunchActivitySilent.OPEN_ACTIVITY, "com.freeair.app.Main");
		Robolectric.buildActivity(LaunchActivitySilent.class, i).setup();
		// The hand-off target comes only from the two extras set above.
		assertEquals(new ComponentName("com.freeair.app", "com.freeair.app.Main"), nextStarted().getComponent());
		// The activity must also have initialized the app and registered a device on the server.
		assertTrue(app.IsInitialized && device() != null);
	}

	@Test
	public void pingsEveryIntervalAndReportsTheNewAddress() throws Exception {
		// A varying third octet means an address left by an earlier test cannot satisfy the wait.
		// For example, nanoTime % 200 = 57 gives net 67 and address 10.0.67.5.
		int net = (int) (System.nanoTime() % 200) + 10;
		wifiAddress(net, 5);
		launch(null);
		final Store.Device d = device();
		waitFor(() -> ("10.0." + net + ".5").equals(d.internalIp));
		for (int n = 1; n <= 2; n++) {
			// Each step advances the main looper by 60 seconds and must add exactly one ping: 1
			// after the first minute, 2 after the second.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
			final int pings = n;
			waitFor(() -> d.pings == pings);
		}
		wifiAddress(net, 6);
		// Only the host byte changed, so the update to .6 comes from the broadcast, not from a new
		// launch.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> ("10.0." + net + ".6").equals(d.internalIp));
	}

	private void wifiAddress(int net, int host) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The casts keep the octets in byte range; net stays within one byte here.
		shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] { 10, 0, (byte) net, (byte) host }));
		shadowOf((WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}
}

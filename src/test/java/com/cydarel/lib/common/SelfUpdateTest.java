/*
 * Tests the self-update that runs at start on a cloud-antenna model. The server advertises a newer
 * APK with its md5. The test launches twice: first with a wrong hash, where no installer may
 * start, then with the real one. The second launch must start exactly one install view of a file
 * holding the same bytes. installer gathers the activity starts of one launch and picks out the
 * single install intent.
 */
package com.cydarel.lib.common;

import static com.cydarel.app.ui.StartSteps.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.CydarelApplication;
import com.cydarel.lib.util.UpdateUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import webstub.Store;

/** On a cloud antenna the start downloads a newer APK from the server, checks its md5 and starts the installer. */
@Config(application = SelfUpdateTest.CloudAntennaApp.class)
public class SelfUpdateTest extends AppTestBase {
	/** The app on a device whose model is a cloud antenna. */
	public static class CloudAntennaApp extends CydarelApplication {
		@Override
		protected void attachBaseContext(Context base) {
			// Set before super.attachBaseContext so the model is already in place while the app
			// starts.
			ShadowBuild.setModel("CloudAntenna");
			super.attachBaseContext(base);
		}
	}

	private final LibApplication app = LibApplication.getInstance();

	@After
	public void noVersion() {
		// Clears the advertised version so later tests see no pending update.
		Store.get().appVersion = "";
	}

	@Test
	public void newerApkIsDownloadedCheckedAndInstalled() throws Exception {
		byte[] apk = Files.readAllBytes(new File("stubs/data/files/cdn/apk/FreeAirDiscover.apk").toPath());
		// A signum of 1 keeps the digest positive, and %032x pads leading zeros to 32 hex digits.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
		// Differs from the real hash only in its first digit, so it can never equal it.
		String bad = (md5.charAt(0) == '0' ? "1" : "0") + md5.substring(1);
		Intent install = null;
		for (String hash : new String[] { bad, md5 }) {
			// Resetting this makes each launch run the full start again, update check included.
			app.IsInitialized = false;
			Store.get().appVersion = "Other.apk^x^1;FreeAirDiscover.apk^" + hash + "^999";
			Intent first = launch(null);
			// The update runs in the background; the static flag is read by reflection until it
			// clears.
			waitFor(() -> !(Boolean) ReflectionHelpers.getStaticField(UpdateUtil.class, "updateRunning"));
			install = installer(first);
			// Reference equality works because hash is one of the two array elements: true only in
			// the md5 round.
			assertEquals(hash == md5, install != null);
		}
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	/** The one installer start among the activities started so far, from first on (a second one fails). */
	private Intent installer(Intent first) {
		Intent found = null;
		// Drains the main looper so starts posted by the update are recorded before the loop reads
		// them.
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent i = first; i != null; i = shadowOf(app).getNextStartedActivity())
			if (Intent.ACTION_VIEW.equals(i.getAction())) {
				// A second install view fails the test.
				assertNull(found);
				found = i;
			}
		return found;
	}
}

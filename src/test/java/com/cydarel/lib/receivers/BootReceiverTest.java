/*
 * Sends the boot-completed broadcast and checks that, with no activity started, the app
 * initializes, registers a device on the server and has stored service settings.
 */
package com.cydarel.lib.receivers;

import static com.cydarel.app.ui.StartSteps.device;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cydarel.app.AppTestBase;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.db.ServiceSettingsDBAdapter;

import org.junit.Test;

/** Boot warm-up loads settings and the session without a screen. */
public class BootReceiverTest extends AppTestBase {
	@Test
	public void bootCompletedLoadsSettingsAndSession() throws Exception {
		LibApplication app = LibApplication.getInstance();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The warm-up runs asynchronously, so the test polls until it is done.
		waitFor(() -> app.IsInitialized && device() != null);
		assertTrue(new ServiceSettingsDBAdapter(app).get() != null);
	}
}

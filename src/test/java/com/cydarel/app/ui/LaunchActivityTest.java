/*
 * Drives the app's start from LaunchActivity to NavList against the stub web server. It checks the
 * server categories, the device registration and the stored service settings. It also covers the
 * offline start-up dialogs, a failed session, start-up extras and view links. StartSteps helpers
 * (navList, launch, network, dialog, click, nextStarted) build the screens and read back what they
 * started. Before a second launch within one test, app.IsInitialized is cleared again.
 */
package com.cydarel.app.ui;

import static com.cydarel.app.ui.StartSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.R;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.db.ServiceSettingsDBAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import webstub.Part1;
import webstub.WebStubServer;

/** The Application from the manifest, LaunchActivity, settings and session, the first screen. */
public class LaunchActivityTest extends AppTestBase {
	/**
	 * The shared application object; tests read its preferences and strings and set IsInitialized
	 * on it directly.
	 */
	private final LibApplication app = CydarelApplication.getInstance();

	@Test
	public void startReachesNavListWithServerCategories() throws Exception {
		// Robolectric builds the Application the manifest names, so this confirms the app runs as
		// CydarelApplication.
		assertTrue(RuntimeEnvironment.getApplication() instanceof CydarelApplication);
		NavList nav = navList();
		// The message lists the rows actually shown when either server category is missing.
		assertTrue(rows(nav).toString(), rows(nav).contains("Video") && rows(nav).contains("Radio"));
		// The registration id kept in preferences must equal the id the stub server recorded for
		// this device.
		assertEquals(app.getPreferences().getString("PREF_DEVICE_REGISTRATION_ID", ""), device().id);
		assertNotNull(new ServiceSettingsDBAdapter(app).get());
	}

	@Test
	public void offlineStartUsesStoredSettingsOrFails() throws Exception {
		// With the network off before any online start in this test, the network-settings error
		// appears and its neutral button finishes LaunchActivity.
		network(false);
		LaunchActivity first = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		click(dialog(app.getString(R.string.ui_status_error_network_settings)), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(first.isFinishing());
		network(true);
		// Cleared so the next LaunchActivity goes through start-up again.
		app.IsInitialized = false;
		launch(null);
		// Cleared again after the online launch has stored settings, so the offline launch below
		// starts over with them.
		app.IsInitialized = false;
		network(false);
		Robolectric.buildActivity(LaunchActivity.class).setup();
		// Offline with stored settings, the limited-network dialog appears instead, and its
		// positive button goes on to NavList.
		click(dialog(app.getString(R.string.ui_status_error_network_limited)), DialogInterface.BUTTON_POSITIVE);
		assertEquals(NavList.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void offlineCloudAntennaOkOpensNavListOnce() throws Exception {
		// With this device model set, the offline prompt expected below is the freeair variant of
		// the limited-network message.
		ShadowBuild.setModel("CloudAntenna 1");
		launch(null);
		app.IsInitialized = false;
		network(false);
		Robolectric.buildActivity(LaunchActivity.class).setup();
		click(dialog(app.getString(R.string.ui_status_error_network_limited_freeair)), DialogInterface.BUTTON_POSITIVE);
		assertEquals(NavList.class.getName(), nextStarted().getComponent().getClassName());
		// After the one NavList start the queue of started activities is empty, so OK opened the
		// list only once.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void failedSessionStillOpensNavListWithTheLocalMenu() throws Exception {
		// Every DeviceSession request to the stub now throws, so the session call fails.
		WebStubServer.register("Device", "DeviceSession", r -> {
			throw new IllegalStateException("session service down");
		});
		try {
			NavList nav = navList();
			// Without a session the server categories are missing, but the local account menu
			// still shows.
			assertFalse(rows(nav).toString(), rows(nav).contains("Video"));
			assertTrue(rows(nav).toString(), rows(nav).contains(app.getString(R.string.menu_account)));
			assertEquals("", app.getSessionId());
		} finally {
			// Restores the stub's default handlers even if an assertion failed, so later tests get
			// a working session service.
			Part1.registerAll();
		}
	}

	@Test
	public void pathAndPlayerExtrasOpenNavListThere() throws Exception {
		Intent i = new Intent().putExtra("CONTENT_PATH", "100^101^300").putExtra("PREF_EXTERNAL_PLAYER", true).putExtra("PREF_NO_FILE_RECORDINGS", true);
		// NavList is built from the intent LaunchActivity started, so the path and both flags must
		// reach it through that intent.
		final NavList nav = Robolectric.buildActivity(NavList.class, launch(i)).setup().get();
		waitFor(() -> nav.getListAdapter() != null && rows(nav).contains("Forest Life"));
		assertTrue(app.getUseExternalPlayer() && app.getDeleteLocalRecordingsNoFile());
	}

	@Test
	public void viewLinksOpenTheTitleElseNavList() throws Exception {
		// Each link is paired with the CONTENT_ITEM expected for it: "400/..." gives 400 and
		// "view/402/x" gives 402, while "view/402" and the non-numeric "abc/..." give 0.
		String[] links = { "400/cydarel/view.aspx", "view/402/x", "view/402", "abc/cydarel/view.aspx" };
		int[] ids = { 400, 402, 0, 0 };
		for (int k = 0; k < links.length; k++) {
			Intent next = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.WebAppPath + links[k])));
			// A positive expected id means the details screen and 0 means NavList; the link is the
			// failure message.
			assertEquals(links[k], ids[k] > 0 ? ContentItemView.class.getName() : NavList.class.getName(), next.getComponent().getClassName());
			assertEquals(links[k], ids[k], next.getIntExtra("CONTENT_ITEM", 0));
		}
	}
}

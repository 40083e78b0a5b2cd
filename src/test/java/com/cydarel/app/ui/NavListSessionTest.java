/*
 * Covers NavList's session-level behaviour against the stub Store: leaving from the top with the
 * exit and background-audio prompts, the chain of start-up notices, and push-token registration
 * and its refresh. It also covers the network-needed prompt and the reload on return. Tests that
 * want a plain list first set the user-device-message flag true, the state the first-run notices
 * leave behind. After each test the server's notice fields are emptied again.
 */
package com.cydarel.app.ui;

import static com.cydarel.app.ui.StartSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.R;
import com.cydarel.lib.gcm.MyInstanceIDListenerService;
import com.cydarel.lib.gcm.RegistrationIntentService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import webstub.Store;

/** Exit, start-up notices, push-token registration (and its refresh), network-loss prompt: from NavList. */
public class NavListSessionTest extends AppTestBase {
	private final CydarelApplication app = CydarelApplication.getInstance();

	@After
	public void clearServerNotices() {
		// Store is shared across tests, so the notices one test sets would otherwise show at the
		// next start.
		Store st = Store.get();
		st.userMessage = st.appVersion = st.appVersionCode = "";
	}

	@Test
	public void backAtTheTopEndsTheSessionKeepingBackgroundAudio() throws Exception {
		// Marks the first-run notices as already seen, so no notice dialog comes before the exit
		// prompt.
		app.setUserDeviceMessage(true);
		NavList nav = navList();
		// Taken from the server's device record before exit, to check afterwards that the session
		// is gone.
		String session = device().sessionId;
		// With background play on, exit asks a second question about the background audio.
		app.setBackgroundPlay(true);
		nav.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		click(dialog(app.getString(R.string.app_question_exit_app, app.getString(R.string.title_main))), DialogInterface.BUTTON_POSITIVE);
		click(dialog(app.getString(R.string.background_player_playing)), DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> nav.isFinishing());
		// The server has no device left for that session, so exit ended it.
		assertNull(Store.get().deviceBySession(session));
		assertTrue(app.isBackgroundPlayOn());
	}

	@Test
	public void firstRunNoticeThenServerMessageThenUpgradePrompt() throws Exception {
		Store st = Store.get();
		// Server-side notices that drive the second and third starts below.
		st.userMessage = "News^Welcome back";
		st.appVersion = "Other.apk^x^1";
		st.appVersionCode = "999";
		ResolveInfo market = new ResolveInfo();
		market.activityInfo = new ActivityInfo();
		market.activityInfo.packageName = market.activityInfo.name = "market";
		// Robolectric resolves no intents by default; this gives the market search intent an
		// activity to resolve to, as the upgrade path below needs.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=com.cydarel.app")), market);
		navList();
		// The first start shows the mode message, then the media player warning; dismissing both
		// sets the flag checked next.
		click(dialog(app.getString(R.string.app_mode_message, app.getResources().getStringArray(R.array.mode_choice_options)[0])), DialogInterface.BUTTON_NEUTRAL);
		click(dialog(app.getString(R.string.media_player_warning)), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(app.getUserDeviceMessage());
		navList(new Intent(app, NavList.class));
		// The second start shows the text of the server message.
		click(dialog("Welcome back"), DialogInterface.BUTTON_NEUTRAL);
		navList(new Intent(app, NavList.class));
		// The third start shows the upgrade prompt.
		click(dialog(app.getString(R.string.upgrade_required_msg, app.getString(R.string.title_main))), DialogInterface.BUTTON_POSITIVE);
		Intent i;
		// Skips other started activities until the first VIEW intent.
		while (!Intent.ACTION_VIEW.equals((i = nextStarted()).getAction()))
			;
		// The store intent opened is a details link to the app, not the search used above.
		assertEquals("market://details?id=com.cydarel.app", i.getDataString());
	}

	@Test
	public void pushTokenIsRegisteredWithTheServer() throws Exception {
		navList();
		Intent svc;
		// Skips other started services until RegistrationIntentService.
		while (!RegistrationIntentService.class.getName().equals((svc = shadowOf(app).getNextStartedService()).getComponent().getClassName()))
			;
		// Runs the service's work directly on this thread.
		Robolectric.buildIntentService(RegistrationIntentService.class, svc).handleIntent();
		waitFor(() -> app.getPreferences().getString("GCM_TOKEN", null) != null);
		// The token kept in preferences is the one the server holds for the device.
		assertEquals(app.getPreferences().getString("GCM_TOKEN", null), device().pushToken);
		assertTrue(app.getPreferences().getBoolean("sentTokenToServer", false));
		// A token refresh starts registration again, this time carrying the sender id from
		// resources.
		Robolectric.setupService(MyInstanceIDListenerService.class).onTokenRefresh();
		while (!RegistrationIntentService.class.getName().equals((svc = shadowOf(app).getNextStartedService()).getComponent().getClassName()))
			;
		assertEquals(app.getString(R.string.gcm_defaultSenderId), svc.getStringExtra("senderid"));
	}

	@Test
	public void failedLoadOffersNetworkSettingsAndReloadsOnReturn() throws Exception {
		app.setUserDeviceMessage(true);
		// The controller is kept so the list can be paused and resumed later.
		ActivityController<NavList> c = navListController(launch(null));
		final NavList nav = c.get();
		network(false);
		// With the network off, tapping Video fails to load and brings up the network-needed
		// prompt.
		shadowOf(nav.getListView()).performItemClick(rows(nav).indexOf("Video"));
		click(dialog(app.getString(R.string.ui_status_error_network_needed)), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextStarted().getAction());
		network(true);
		// A pause and resume, as on return from settings, makes the list load Video again.
		c.pause().resume();
		waitFor(() -> rows(nav).contains("Nature"));
	}
}

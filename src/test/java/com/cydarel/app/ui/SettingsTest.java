/*
 * Exercises the preferences, About, Help and ad behaviour reached from NavList after
 * LaunchActivity. click walks rows through PlayFlow.open and returns whatever activity the row
 * started. activate links the app's device to a new account in the server Store and runs the
 * session check, so later navigation sees an activated device. The preference tests build
 * CydarelUserPreferences from the intent NavList started, change the language, and return
 * RESULT_OK to NavList. They then check the server's device record and the programme titles.
 */
package com.cydarel.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.ListPreference;
import android.view.View;
import android.widget.TextView;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.R;
import com.cydarel.app.data.HelpCategoryItem;
import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.ui.AboutActivity;
import com.cydarel.lib.ui.WebViewActivity;
import com.cydarel.lib.util.DeviceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import webstub.Store;

/** Preferences, About, Help, ads, from NavList reached through LaunchActivity. */
public class SettingsTest extends AppTestBase {
	/** Waits for the row, clicks it and returns the activity it started, if any. */
	static Intent click(NavList nav, String name) throws Exception {
		PlayFlow.open(nav, name);
		// Robolectric returns null when the row started no activity.
		return shadowOf(nav).getNextStartedActivity();
	}

	/** Gives the app's device a new registered user on the server and lets the app's session check see it. */
	static Store.Account activate(String email) {
		Store st = Store.get();
		Store.Account a = st.createUser(email);
		// The device is found by the app's own device code, so it is the record the app's session
		// uses.
		Store.Device d = st.deviceByCode(CydarelApplication.getInstance().getDeviceCode());
		d.userId = a.id;
		d.services.add(a.service(14));
		// The session check must report the device active after the account and service are
		// attached; its flags are passed exactly as the app's callers do elsewhere here.
		assertTrue(DeviceUtil.IsDeviceActive(RuntimeEnvironment.getApplication(), true, false, true, false, 0, null));
		return a;
	}

	@Test
	public void preferencesLanguageChangeReachesServerAndRebuildsMenu() throws Exception {
		NavList nav = startNavList();
		activate("prefs@example.test");
		click(nav, "Video");
		click(nav, "Nature");
		waitFor(() -> rows(nav).contains("Nature Show"));
		shadowOf(nav).clickMenuItem(6); // NavList's MENU_PREFERENCES
		Intent prefsIntent = shadowOf(nav).getNextStartedActivity();
		assertEquals(CydarelUserPreferences.class.getName(), prefsIntent.getComponent().getClassName());
		CydarelUserPreferences prefs = Robolectric.buildActivity(CydarelUserPreferences.class, prefsIntent).setup().get();
		((ListPreference) prefs.findPreference("PREF_LANGUAGE")).setValue("es");
		// After RESULT_OK reaches NavList, the language must reach the server's device record,
		// which is polled because the update is asynchronous.
		shadowOf(nav).receiveResult(prefsIntent, Activity.RESULT_OK, null);
		final Store.Device d = Store.get().deviceByCode(CydarelApplication.getInstance().getDeviceCode());
		waitFor(() -> "es".equals(d.language));
		click(nav, "Video");
		click(nav, "Nature");
		// Both conditions are required, so a list that still holds the English title cannot pass.
		waitFor(() -> rows(nav).contains("Naturaleza") && !rows(nav).contains("Nature Show"));
	}

	@Test
	public void languageChosenOnADeviceNotActivatedOutlivesTheNextSession() throws Exception {
		NavList nav = startNavList();
		shadowOf(nav).clickMenuItem(6); // NavList's MENU_PREFERENCES
		Intent prefsIntent = shadowOf(nav).getNextStartedActivity();
		CydarelUserPreferences prefs = Robolectric.buildActivity(CydarelUserPreferences.class, prefsIntent).setup().get();
		((ListPreference) prefs.findPreference("PREF_LANGUAGE")).setValue("es");
		shadowOf(nav).receiveResult(prefsIntent, Activity.RESULT_OK, null);
		// Its result is ignored because the device is not activated; the point is that "es"
		// survives the session check.
		DeviceUtil.IsDeviceActive(RuntimeEnvironment.getApplication(), true, false, true, false, 0, null); // the next session
		assertEquals("es", CydarelApplication.getInstance().getLanguage());
	}

	@Test
	public void aboutShowsPortalPageAndOpensLinks() throws Exception {
		startNavList();
		CydarelUserPreferences prefs = Robolectric.buildActivity(CydarelUserPreferences.class).setup().get();
		// The summary text is compared exactly, including the version.
		assertEquals("Version 1.0 (tap for more)", prefs.findPreference("PREF_DEVICE_SOFTWARE_VERSION").getSummary().toString());
		// The click listener is called directly with the preference itself instead of clicking a
		// view.
		prefs.findPreference("PREF_DEVICE_SOFTWARE_VERSION").getOnPreferenceClickListener().onPreferenceClick(prefs.findPreference("PREF_DEVICE_SOFTWARE_VERSION"));
		Intent about = shadowOf(prefs).getNextStartedActivity();
		final AboutActivity a = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		final TextView text = (TextView) a.findViewById(R.id.accountAbout);
		// The About text arrives asynchronously, so it is polled until it starts with the expected
		// sentence.
		waitFor(() -> text.getText().toString().startsWith("This app brings video"));
		assertTrue(((TextView) a.findViewById(R.id.message_about_registered)).getText().toString().endsWith(" version: 1.0"));
		TextView privacy = (TextView) a.findViewById(R.id.privacy_text);
		assertEquals(a.getString(R.string.privacy_agree), privacy.getText().toString());
		privacy.performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The privacy link must point at the local server's address.
		assertTrue(web.getStringExtra(WebViewActivity.URL).startsWith("http://localhost:"));
	}

	@Test
	public void helpChannelListsHelpPageFirstThenServerPrograms() throws Exception {
		final NavList nav = startNavList();
		for (int visit = 0; visit < 2; visit++) { // going back into Help lists the help page once
			shadowOf(nav).clickMenuItem(android.R.id.home);
			click(nav, nav.getString(R.string.help));
			// Each visit must show the help page as the first row, with more than one row present.
			waitFor(() -> nav.getListAdapter().getCount() > 1 && nav.getListAdapter().getItem(0) instanceof HelpCategoryItem);
			waitFor(() -> rows(nav).contains("Getting started"));
			// The second row must not be another help page; with the loop, a repeat visit does not
			// list it twice.
			assertFalse(nav.getListAdapter().getItem(1) instanceof HelpCategoryItem);
		}
		Intent chooser = click(nav, ((BaseItem) nav.getListAdapter().getItem(0)).Name);
		// Clicking the help row starts a chooser, and the real ACTION_VIEW intent is inside its
		// EXTRA_INTENT.
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith(nav.getString(R.string.help_app_url)));
	}

	@Test
	public void adsShownOnlyWhileTheDeviceIsNotActivated() throws Exception {
		final NavList nav = startNavList();
		final View ad = nav.findViewById(R.id.adview);
		// Ads start out visible on a device that is not activated.
		waitFor(() -> ad.getVisibility() == View.VISIBLE);
		activate("ads@example.test");
		click(nav, "Video");
		// After activation, the next navigation (Video) is what the test waits on for the ad to be
		// hidden.
		waitFor(() -> ad.getVisibility() == View.GONE);
	}
}

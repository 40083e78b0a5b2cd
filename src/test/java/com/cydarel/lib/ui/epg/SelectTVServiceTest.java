/*
 * Tests choosing a TV service and channels for the guide. An empty channel list makes NavList open
 * the service chooser for a result. A postal code loads providers, and a provider leads to a
 * channel list. The chosen channels travel back through both results until the guide lists them.
 * Other tests cover the country preselected from the network, deleting the provider so preferences
 * drop cached channels, and offering the user's tuner devices when this device has no registered
 * id.
 */
package com.cydarel.lib.ui.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.data.FreeAirChannelsItem;
import com.cydarel.app.data.TvTestSupport;
import com.cydarel.app.ui.CydarelUserPreferences;
import com.cydarel.app.ui.NavList;
import com.cydarel.app.ui.freeair.FreeAirSelectTVService;
import com.cydarel.lib.data.epg.EpgChannel;
import com.cydarel.lib.service.epg.UserTVServiceList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

import webstub.Store;

/** An empty guide opens the TV-service choice; provider and channels are saved and the guide shows them. */
public class SelectTVServiceTest extends AppTestBase {
	/** Spinners tell of a selection only when it changes, as on a device. */
	@Before
	public void realSpinners() {
		// Cleared in the After method, so later tests get the default spinner behaviour back.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void shadowSpinners() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void emptyGuideChoosesProviderAndChannels() throws Exception {
		final NavList nav = TvTestSupport.start();
		TvTestSupport.liveUser();
		TvTestSupport.click(nav, FreeAirChannelsItem.class);
		final ShadowActivity.IntentForResult[] open = new ShadowActivity.IntentForResult[1];
		// The lambda can only write to a final holder, so the one-element array catches the
		// intent.
		waitFor(() -> (open[0] = shadowOf(nav).getNextStartedActivityForResult()) != null && open[0].requestCode == SelectTVService.SELECT_TV_SERVICE);
		assertEquals(FreeAirSelectTVService.class.getName(), open[0].intent.getComponent().getClassName());
		final SelectTVService sel = Robolectric.buildActivity(FreeAirSelectTVService.class, open[0].intent).setup().get();
		waitFor(() -> sel.postalCode.getVisibility() == View.VISIBLE && !sel.isLoading);
		sel.postalCode.setText("10001");
		// Setting the text alone starts no lookup; the lookup runs when the field loses focus, so
		// the listener is called directly.
		sel.postalCode.getOnFocusChangeListener().onFocusChange(sel.postalCode, false);
		waitFor(() -> sel.selectProvider.isEnabled());
		// A lookup for 10001 must offer exactly two providers.
		assertEquals(2, sel.serviceProvider.getAdapter().getCount());
		sel.selectProvider.performClick();
		ShadowActivity.IntentForResult pick = shadowOf(sel).getNextStartedActivityForResult();
		// The channel list opens for provider 10.
		assertEquals("10", pick.intent.getStringExtra("TVServiceId"));
		final SelectChannelList list = Robolectric.buildActivity(SelectChannelList.class, pick.intent).setup().get();
		waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 4);
		list.getListView().performItemClick(null, 2, 2);
		// Picks the rows at positions 2 and 3 out of the four listed.
		list.getListView().performItemClick(null, 3, 3);
		list.mSubmit.performClick();
		waitFor(() -> list.isFinishing());
		Intent chosen = shadowOf(list).getResultIntent();
		// Each entry joins service id 10 and a channel id with ^.
		assertEquals(Arrays.asList("10^1", "10^2"), chosen.getStringArrayListExtra("Channels"));
		shadowOf(sel).receiveResult(pick.intent, Activity.RESULT_OK, chosen);
		// The chooser finishes as soon as the channel result arrives.
		assertTrue(sel.isFinishing());
		// Its result and data go on to NavList, which must then list the two chosen channels.
		shadowOf(nav).receiveResult(open[0].intent, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
		waitFor(() -> rows(nav).toString().equals("[News 24, Wild Planet]"));
	}

	@Test
	public void deviceCountryIsPreselected() throws Exception {
		TvTestSupport.start();
		TvTestSupport.liveUser();
		// The network country ca must preselect Canada once loading ends.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("ca");
		final SelectTVService sel = Robolectric.buildActivity(FreeAirSelectTVService.class).setup().get();
		waitFor(() -> !sel.isLoading);
		assertEquals("Canada", sel.country.getSelectedItem());
	}

	@Test
	public void deleteProviderAndPreferencesForgetTheLineup() throws Exception {
		final NavList nav = TvTestSupport.start();
		TvTestSupport.liveUser();
		TvTestSupport.lineup("1");
		final SelectTVService sel = Robolectric.buildActivity(FreeAirSelectTVService.class).setup().get();
		// Lineup 1 gives the user a saved provider, so the delete button becomes enabled and
		// provider 10 is selected.
		waitFor(() -> sel.tvServiceDelete.isEnabled() && !sel.isLoading);
		assertEquals("10", sel.mSelectedServiceId);
		sel.tvServiceDelete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming removes the user's services on the server and disables the button again.
		waitFor(() -> new UserTVServiceList(null, nav).GetUserTVServiceList().isEmpty() && !sel.tvServiceDelete.isEnabled());
		// Seeds a cached channel so the next step can show that it is cleared.
		FreeAirChannelsItem.getInstance().setChildren(new ArrayList<Object>(Arrays.asList(new EpgChannel())));
		Robolectric.buildActivity(CydarelUserPreferences.class).setup().get().onActivityResult(SelectTVService.SELECT_TV_SERVICE, Activity.RESULT_OK, null);
		// A SELECT_TV_SERVICE OK result in preferences resets the guide's children to null.
		assertEquals(null, FreeAirChannelsItem.getInstance().Children);
	}

	@Test
	public void withoutRegisteredDeviceTheUsersTunersAreOffered() throws Exception {
		TvTestSupport.start();
		Store.Account a = TvTestSupport.liveUser();
		Store.get().newDevice("tuner-" + a.id).userId = a.id;
		// With no device id object, the chooser must show the device list, fed by the user's other
		// device.
		CydarelApplication.getInstance().setDeviceIdObject(null);
		final SelectTVService sel = Robolectric.buildActivity(FreeAirSelectTVService.class).setup().get();
		waitFor(() -> !sel.isLoading);
		assertEquals(View.VISIBLE, sel.devices.getVisibility());
	}
}

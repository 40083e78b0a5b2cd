/*
 * Drives remote-control pairing through the chooser against the stub server, with this device
 * either hosting or controlling. startHost opens the chooser from NavList's menu and starts
 * hosting. It then confirms the dialog that shows the code and waits until the server's device
 * record holds that code. The host tests join that code with a Peer, then send plays or stop the
 * room. The controller tests join another host, picked from the list or by a typed code, and check
 * the result code the chooser returns.
 */
package com.cydarel.app.ui.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.R;
import com.cydarel.app.ui.NavList;
import com.zenmerix.connect.Peer;
import com.zenmerix.connect.model.MCData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import webstub.Store;

/** Pairing from the chooser, this device as host or as controller. */
public class ChooseRemoteControlActivityTest extends AppTestBase {
	/**
	 * The host tests read the room code and the remote flags from this instance once pairing is
	 * done.
	 */
	private final CydarelApplication app = CydarelApplication.getInstance();

	/** Hosting from NavList's menu: the chooser's host panel shows the room code it published; OK closes it. */
	private ActivityController<NavList> startHost() throws Exception {
		RemoteSetup.login();
		ActivityController<NavList> nav = RemoteSetup.navList();
		// Menu item 10000 must start the chooser for a result; the next two lines check this
		// before building the chooser from that same intent.
		shadowOf(nav.get()).clickMenuItem(10000);
		Intent i = shadowOf(nav.get()).getNextStartedActivityForResult().intent;
		assertEquals(ChooseRemoteControlActivity.class.getName(), i.getComponent().getClassName());
		ActivityController<ChooseRemoteControlActivity> c = Robolectric.buildActivity(ChooseRemoteControlActivity.class, i).setup();
		c.get().findViewById(R.id.selectHost).performClick();
		c.get().findViewById(R.id.start_remote_host_button).performClick();
		String title = c.get().getString(R.string.ui_remote_host_started_title);
		// Polls until the newest dialog has the started title. The concatenation turns the
		// CharSequence title into a String for equals, and a null title becomes the text "null",
		// which never matches.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && title.equals("" + shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
		// Read from the app's client once the dialog is up, then required to appear in its
		// message.
		String code = app.getRemoteClient().getRoom().getCode();
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains(code));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// OK closes the chooser asynchronously, so the test polls until it is finishing before
		// reading the result code.
		waitFor(() -> c.get().isFinishing());
		assertEquals(RemoteClientDelegate.REMOTE_CONTROL_CHOICE_OK_HOST, shadowOf(c.get()).getResultCode());
		c.pause().stop().destroy();
		// The code reaches the server's device record some time later, so it is polled rather than
		// asserted at once.
		waitFor(() -> code.equals(RemoteSetup.device().remoteControl));
		// NavList is returned so a caller can use its menu again, as the stop test does with item
		// 10001.
		return nav;
	}

	@Test
	public void hostOpensEachTitleAControllerPlaysOnce() throws Exception {
		startHost();
		Peer phone = new Peer();
		// Joining with the code the server holds, not the app's copy, also proves the server
		// received it.
		phone.client.joinRoomAsController(RemoteSetup.device().remoteControl, "phone");
		phone.await("join true");
		// Clears earlier starts, so only screens opened by the two play messages are counted.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		for (String id : new String[] { "400", "402" }) {
			MCData play = new MCData();
			play.put("itemId", id);
			phone.client.sendToHosts("play", play);
		}
		// peek and getNextStartedActivity work from the most recent start, so waiting for a newest
		// start carrying 402 waits for the second play.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getIntExtra("CONTENT_ITEM", 0) == 402);
		List<String> opened = new ArrayList<String>();
		// Each popped intent goes to the front of the list. 402 is popped first and 400 lands
		// before it, so the list ends in start order. Exactly two entries mean each play opened
		// exactly one screen.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
			opened.add(0, i.getComponent().getShortClassName() + " " + i.getIntExtra("CONTENT_ITEM", 0));
		assertEquals("[.ui.ContentItemView 400, .ui.ContentItemView 402]", opened.toString());
	}

	@Test
	public void hostStopEndsTheRoomAndItsCode() throws Exception {
		ActivityController<NavList> nav = startHost();
		Peer phone = new Peer();
		phone.client.joinRoomAsController(RemoteSetup.device().remoteControl, "phone");
		phone.await("join true");
		// Menu item 10001 must end hosting: the phone hears shutdown, the server clears the code
		// and remote mode turns off.
		shadowOf(nav.get()).clickMenuItem(10001);
		phone.await("shutdown");
		waitFor(() -> RemoteSetup.device().remoteControl.isEmpty());
		assertFalse(app.isRemoteEnabled());
	}

	@Test
	public void controllerPicksTheUsersHostFromTheListAndJoins() throws Exception {
		Store.Account user = RemoteSetup.login();
		Peer tv = Peer.host("tv");
		Store.Device other = Store.get().newDevice("tv-" + tv.code());
		other.userId = user.id;
		other.name = "Living room";
		other.remoteControl = tv.code();
		// Even with a code of its own, this device must not be listed; only the one Living room
		// row may appear.
		RemoteSetup.device().remoteControl = "stale";
		ChooseRemoteControlActivity a = RemoteSetup.controlPanel(RemoteSetup.chooser());
		LinearLayout rows = (LinearLayout) a.findViewById(R.id.remoteControlChoices);
		assertEquals(1, rows.getChildCount());
		assertEquals("Living room", ((RadioButton) rows.getChildAt(0).findViewById(R.id.choiceOfControl)).getText().toString());
		a.findViewById(R.id.select_remote_control_button).performClick();
		tv.await("joined " + app.getDeviceName());
		waitFor(() -> a.isFinishing());
		assertEquals(RemoteClientDelegate.REMOTE_CONTROL_CHOICE_OK_CONTROLLER, shadowOf(a).getResultCode());
		assertTrue(app.isRemoteController());
	}

	@Test
	public void controllerTypingAWrongCodeStaysAndTheRightOneJoins() throws Exception {
		RemoteSetup.login();
		Peer tv = Peer.host("tv");
		ChooseRemoteControlActivity a = RemoteSetup.controlPanel(RemoteSetup.chooser());
		// Code 0 matches no room, so the unable-to-join message shows and the chooser stays open.
		RemoteSetup.typeCode(a, "0");
		String unable = a.getString(R.string.ui_remote_client_unable_to_join_room);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && unable.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
		assertFalse(a.isFinishing());
		RemoteSetup.typeCode(a, tv.code());
		tv.await("joined");
		waitFor(() -> a.isFinishing());
		assertEquals(RemoteClientDelegate.REMOTE_CONTROL_CHOICE_OK_CONTROLLER, shadowOf(a).getResultCode());
	}
}

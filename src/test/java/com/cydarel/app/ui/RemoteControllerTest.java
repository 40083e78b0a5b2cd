/*
 * Drives this device as a remote control for a host Peer. Each test logs in, then opens a screen
 * whose remote action starts ChooseRemoteControlActivity for a result. pairFrom finishes the
 * pairing by typing the host's code and handing the chooser's result back to that screen. The
 * assertions read what the host received through Peer.await. The navigation test also leaves the
 * room and waits for the app's remote flag to clear, so remote state is not left on for later
 * tests.
 */
package com.cydarel.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.VideoView;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.R;
import com.cydarel.app.appservice.PlayerService;
import com.cydarel.app.ui.remotecontrol.ChooseRemoteControlActivity;
import com.cydarel.app.ui.remotecontrol.RemoteClientDelegate;
import com.cydarel.app.ui.remotecontrol.RemoteSetup;
import com.cydarel.lib.data.BaseItem;
import com.zenmerix.connect.Peer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

/** This device as the remote control: NavList and ContentItemView drive a plain host client. */
public class RemoteControllerTest extends AppTestBase {
	/**
	 * Read once per test instance; it serves both the isRemoteEnabled check and the PlayerService
	 * binding.
	 */
	private final CydarelApplication app = CydarelApplication.getInstance();

	/** The chooser the screen opened (request REMOTE_CONTROL_CHOICE) joins the host by its code; the screen gets result REMOTE_CONTROL_CHOICE_OK_CONTROLLER. */
	private static void pairFrom(android.app.Activity screen, Peer tv) throws Exception {
		ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(ChooseRemoteControlActivity.class.getName(), chooser.intent.getComponent().getClassName());
		assertEquals(RemoteClientDelegate.REMOTE_CONTROL_CHOICE, chooser.requestCode);
		// The chooser is built from the very intent the screen sent, so it sees the same extras
		// the screen put there.
		ChooseRemoteControlActivity a = RemoteSetup.controlPanel(Robolectric.buildActivity(ChooseRemoteControlActivity.class, chooser.intent).setup());
		RemoteSetup.typeCode(a, tv.code());
		// Waits for the host to report the join before waiting for the chooser to finish.
		tv.await("joined");
		waitFor(() -> a.isFinishing());
		// The chooser's own result code is delivered with null data, so the screen reacts to
		// whatever the chooser set rather than to a value the test picks.
		shadowOf(screen).receiveResult(chooser.intent, shadowOf(a).getResultCode(), null);
	}

	/** NavList's first row, once it shows a real one (loading rows have id 0 or -1). */
	private static BaseItem firstRow(NavList nav) {
		// Null adapter and empty list both give null instead of throwing, so waitFor can poll this
		// while NavList is still loading.
		BaseItem row = nav.getListAdapter() == null || nav.getListAdapter().getCount() == 0 ? null : (BaseItem) nav.getListAdapter().getItem(0);
		// Ids are parsed as integers: a loading row with "0" or "-1" gives null, while "123"
		// returns the row; a non-numeric id throws NumberFormatException.
		return row == null || Integer.parseInt(row.Id) <= 0 ? null : row;
	}

	@Test
	public void navListSendsNavigateAndBackToTheHost() throws Exception {
		RemoteSetup.login();
		Peer tv = Peer.host("tv");
		NavList nav = RemoteSetup.navList().get();
		// This click is expected to start the chooser for a result, which pairFrom then picks up.
		shadowOf(nav).clickMenuItem(10000);
		pairFrom(nav, tv);
		waitFor(() -> firstRow(nav) != null);
		BaseItem item = firstRow(nav);
		shadowOf(nav.getListView()).performItemClick(0);
		// The navigate message must carry the id of the row that was clicked.
		assertTrue(tv.await("message navigate").contains("itemId=" + item.Id));
		// The key goes to onKeyUp as an ACTION_UP event; the host must then get a back message.
		nav.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		tv.await("message back");
		tv.client.leaveRoom();
		// Once the host leaves, the app is expected to turn remote control off by itself.
		waitFor(() -> !app.isRemoteEnabled());
	}

	@Test
	public void contentItemViewPairsAndSendsPlayToTheHost() throws Exception {
		RemoteSetup.login();
		Peer tv = Peer.host("tv");
		ComponentName player = new ComponentName(app, PlayerService.class);
		// bindService for PlayerService resolves to a binder from a service Robolectric built
		// here, so the app connects to it in-process.
		shadowOf(app).setComponentNameAndServiceForBindService(player, Robolectric.buildService(PlayerService.class).create().get().onBind(null));
		waitFor(() -> app.IsInitialized); // the service's loadApp swaps the ServiceSettings singleton until it ends
		Intent i = new Intent(app, ContentItemView.class).putExtra("CONTENT_ITEM", 400);
		ContentItemView view = Robolectric.buildActivity(ContentItemView.class, i).setup().get();
		ShadowVideoView video = shadowOf((VideoView) view.findViewById(R.id.video_item_view));
		waitFor(() -> video.getVideoURIString() != null);
		// Robolectric's VideoView never prepares media, so the prepared callback is fired by hand
		// once a URI is set; the play-on-TV button is awaited only after that.
		video.getOnPreparedListener().onPrepared(null);
		waitFor(() -> view.findViewById(R.id.button_play_tv).isShown());
		view.findViewById(R.id.button_play_tv).performClick();
		pairFrom(view, tv);
		String play = tv.await("message play");
		// The whole message is the assertion text, so a failure shows what the host actually got.
		assertTrue(play, play.contains("itemId=400") && play.contains("Name=Forest Life") && play.contains("Media=http"));
	}
}

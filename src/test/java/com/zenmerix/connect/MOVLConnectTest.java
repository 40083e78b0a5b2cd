/*
 * Each test builds a room from Peer clients and asserts on the callback text they record. Because
 * await consumes events in order, an expected event matches only after the earlier ones are
 * skipped.
 */
package com.zenmerix.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cydarel.app.AppTestBase;
import com.zenmerix.connect.model.MCData;

import org.junit.Test;

/** The remote-control protocol between plain clients and the stubs/ MCP/MCS servers: its rules and error paths (a wrong room code: ChooseRemoteControlActivityTest). */
public class MOVLConnectTest extends AppTestBase {
	/**
	 * Joins the given room and blocks until the join callback reports success, so the caller can
	 * send at once.
	 */
	private static Peer controller(String code, String name) throws Exception {
		Peer p = new Peer();
		p.client.joinRoomAsController(code, name);
		p.await("join true");
		return p;
	}

	private static MCData data(String key, Object value) {
		MCData d = new MCData();
		d.put(key, value);
		return d;
	}

	@Test
	public void framesAreUtf8AndOnesOverTheLimitAreDropped() throws Exception {
		Peer host = Peer.host("tv");
		Peer phone = controller(host.code(), "phone");
		// A 2100-character description goes first; since the first message the host sees is the
		// second one, the oversized one must have been dropped.
		phone.client.sendToHosts("play", data("Description", new String(new char[2100]).replace('\0', 'x')));
		phone.client.sendToHosts("play", data("Name", "Zoë ✓"));
		// The name holds non-ASCII characters, which must arrive unchanged.
		assertEquals("message play {Name=Zoë ✓}", host.await("message"));
	}

	@Test
	public void leavingIsPushedAndTheLastHostShutsTheRoom() throws Exception {
		Peer host = Peer.host("tv");
		Peer phone = controller(host.code(), "phone");
		phone.client.leaveRoom();
		phone.await("leave true");
		assertEquals("left phone", host.await("left"));
		phone.client.joinRoomAsController(host.code(), "phone");
		phone.await("join true");
		host.await("joined phone");
		host.client.leaveRoom();
		// When the only host leaves, the controller is told of the shutdown and loses its room, so
		// the later send gets a not-in-a-room error.
		phone.await("shutdown");
		assertNull(phone.client.getRoom());
		phone.client.sendToHosts("play", data("itemId", "400"));
		phone.await("error Not in a room");
	}

	@Test
	public void onlyTheActiveHostSetsUserAttributes() throws Exception {
		Peer host = Peer.host("tv");
		Peer phone = controller(host.code(), "phone");
		// A controller's attempt is refused, while the host's identical call succeeds and the
		// phone sees its own attributes change.
		phone.client.setUserAttributes(host.client.getMyUser(), data("volume", 5));
		phone.await("error Must be active host");
		host.client.setUserAttributes(phone.client.getMyUser(), data("volume", 5));
		assertEquals("user phone {volume=5}", phone.await("user"));
	}
}

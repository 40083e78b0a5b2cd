/*
 * Connects one MOVLConnect client to the server named by the cydarel.remote system property and
 * turns each delegate callback into a short text line in a shared list. Callbacks append under a
 * lock. await polls that list through AppTestBase.waitFor and removes the matched line with every
 * line before it, so successive awaits read events in arrival order.
 */
package com.zenmerix.connect;

import com.cydarel.app.AppTestBase;
import com.zenmerix.connect.model.IMCResult;
import com.zenmerix.connect.model.IMCRoom;
import com.zenmerix.connect.model.IMCUser;
import com.zenmerix.connect.model.MCData;

import java.util.ArrayList;
import java.util.List;

/** A plain client of the remote-control servers (another device) that records its callbacks as text. */
public class Peer implements IMOVLConnectDelegate {
	public final MOVLConnect client;
	private final List<String> events = new ArrayList<String>();

	public Peer() {
		// The property has the form host:port and defaults to localhost:8766; a value without a
		// colon leaves no port and throws.
		String[] a = System.getProperty("cydarel.remote", "localhost:8766").split(":");
		client = new MOVLConnect(this, "YOUR_MOVL_APP_ID", a[0], Integer.parseInt(a[1]));
	}

	/** Creates a room as host and returns its code. */
	public static Peer host(String name) throws Exception {
		Peer p = new Peer();
		p.client.createRoomAsHost(name);
		p.await("create true");
		return p;
	}

	public String code() {
		return client.getRoom().getCode();
	}

	/** Waits (running the main looper) for the first event starting with prefix, takes it and all before it. */
	public String await(String prefix) throws Exception {
		// A one-slot array lets the lambda hand the match out, since it may only capture
		// effectively final locals.
		final String[] found = new String[1];
		AppTestBase.waitFor(() -> {
			synchronized (events) {
				for (int i = 0; i < events.size(); i++)
					if (events.get(i).startsWith(prefix)) {
						found[0] = events.get(i);
						// Clearing everything up to the match means an earlier event of another
						// kind is skipped and no later await can see it.
						events.subList(0, i + 1).clear();
						return true;
					}
			}
			return false;
		});
		return found[0];
	}

	private void add(String event) {
		synchronized (events) {
			events.add(event);
		}
	}

	public void onError(IMCResult r) { add("error " + r.getMessage()); }
	public void onConnectionLost(IMCResult r) { add("lost"); }
	public void onCreateRoom(IMCResult r, IMCRoom room) { add("create " + r.isOk()); }
	public void onJoinRoom(IMCResult r, IMCRoom room) { add("join " + r.isOk() + " " + r.getMessage()); }
	public void onLeaveRoom(IMCResult r) { add("leave " + r.isOk()); }
	public void onUserJoined(IMCUser u) { add("joined " + u.getName()); }
	/**
	 * The user may be null, which records the text "left null".
	 */
	public void onUserLeft(IMCUser u) { add("left " + (u == null ? null : u.getName())); }
	public void onMessage(IMCUser s, String id, MCData data, String target) { add("message " + id + " " + data); }
	public void onEjected(IMCUser s, String reason) { add("ejected " + reason); }
	public void onActiveHostChanged(IMCUser h) { add("host " + h); }
	public void onRoomAttributesChanged(List<String> keys) { add("room " + keys); }
	public void onUserAttributesChanged(IMCUser u, List<String> keys) { add("user " + u.getName() + " " + u.getAttributes()); }
	public void onShutdownRoom() { add("shutdown"); }
	public void onPing(long start, long end, long length) { add("ping"); }
	public void onSystemBroadcast(String id, String message) { add("broadcast " + id); }
}

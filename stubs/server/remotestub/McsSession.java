/*
 * Stand-in for the remote-control servers: one MCS client connection (written from the client's
 * callers). Reads NUL-ended UTF-8 JSON frames and answers vapi, lnu, jr, srm, sua, lr and png.
 */
package remotestub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.simple.JSONValue;

import static remotestub.RemoteStubServer.map;
import static remotestub.RemoteStubServer.result;

class McsSession extends Thread {
	/** The client drops frames longer than this, either way. */
	private static final int MAX_FRAME = 2048;

	private final RemoteStubServer server;
	private final Socket socket;
	private final OutputStream out;
	/** {id, name, attributes} once logged in. */
	Map<String, Object> user;
	private Room room;

	McsSession(RemoteStubServer server, Socket socket) throws IOException {
		super("remotestub-mcs-" + socket.getPort());
		this.server = server;
		this.socket = socket;
		this.out = socket.getOutputStream();
		setDaemon(true);
	}

	String userId() {
		return (String) user.get("id");
	}

	public void run() {
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0; ) {
				if (b != 0) {
					if (frame.size() <= MAX_FRAME)
						frame.write(b);
				} else {
					if (frame.size() <= MAX_FRAME)
						handle(new String(frame.toByteArray(), StandardCharsets.UTF_8));
					frame.reset();
				}
			}
		} catch (IOException e) {
			// connection closed
		}
		synchronized (server) {
			if (room != null)
				leave();
			server.sessions.remove(this);
		}
		close();
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	synchronized void send(Map<String, Object> message) {
		byte[] bytes = JSONValue.toJSONString(message).getBytes(StandardCharsets.UTF_8);
		if (bytes.length >= MAX_FRAME) {
			System.err.println("remotestub: frame of " + bytes.length + " bytes not sent: " + message.get("cmd"));
			return;
		}
		try {
			out.write(bytes);
			out.write(0);
			out.flush();
		} catch (IOException e) {
			close();
		}
	}

	private static Map<String, Object> message(String s, String cmd, String rid, Map<String, Object> result, Map<String, Object> data) {
		Map<String, Object> message = map("s", s, "cmd", cmd, "data", data);
		if (rid != null)
			message.put("rid", rid);
		if (result != null)
			message.put("result", result);
		return message;
	}

	@SuppressWarnings("unchecked")
	private void handle(String text) {
		Object parsed = JSONValue.parse(text);
		if (!(parsed instanceof Map))
			return;
		Map<String, Object> message = (Map<String, Object>) parsed;
		Map<String, Object> data = (message.get("data") instanceof Map) ? (Map<String, Object>) message.get("data") : map();
		String rid = (String) message.get("rid");
		synchronized (server) {
			switch (message.get("s") + "/" + message.get("cmd")) {
			case "sys/vapi":
				boolean known = "1.0".equals(data.get("version")) || "1.1".equals(data.get("version"));
				send(message("sys", "ovapi", null, known ? result(0, "") : result(1, "Unsupported API version: " + data.get("version")),
						known ? map("api", map("min", "1.0", "max", "1.1")) : map()));
				break;
			case "sys/lnu":
				Map<String, Object> options = (data.get("options") instanceof Map) ? (Map<String, Object>) data.get("options") : map();
				if (user != null || !server.clients.containsKey(options.get("id"))) {
					send(message("sys", "olnu", null, result(1, user != null ? "Already logged in" : "Unknown client id"), map()));
					break;
				}
				user = map("id", options.get("id"), "name", options.get("name"),
						"attributes", (data.get("attributes") instanceof Map) ? data.get("attributes") : map());
				send(message("sys", "olnu", null, result(0, ""), map("aid", data.get("aid"), "user", user)));
				break;
			case "sys/png":
				send(message("sys", "opng", null, result(0, ""), map("start", data.get("start"))));
				break;
			case "rm/jr":
				join(rid, (String) data.get("gid"));
				break;
			case "rm/srm":
				if (room != null && room.id.equals(rid))
					relay((String) data.get("id"), data.get("data"), (data.get("target") == null) ? "all" : (String) data.get("target"));
				break;
			case "rm/sua":
				if (room != null && room.id.equals(rid) && userId().equals(room.hid))
					for (McsSession member : room.members())
						member.send(message("rm", "ouac", rid, null, map("uid", data.get("uid"), "attributes", data.get("attributes"))));
				break;
			case "rm/lr":
				if (room == null || !room.id.equals(rid)) {
					send(message("rm", "olr", rid, result(1, "Not in room " + rid), map()));
					break;
				}
				leave();
				send(message("rm", "olr", rid, result(0, ""), map()));
				break;
			default:
				System.err.println("remotestub: not handled: " + text);
			}
		}
	}

	/** Puts the user in group gid of the room its MCP client id was issued for. */
	private void join(String rid, String gid) {
		Room target = server.rooms.get(rid);
		String error = (user == null) ? "Not logged in" : (room != null) ? "Already in a room"
				: (target == null || gid == null || server.clients.get(userId()) != target) ? "Room not found" : null;
		if (error != null) {
			send(message("rm", "ojr", rid, result(1, error), map()));
			return;
		}
		server.clients.remove(userId());
		for (McsSession member : target.members())
			member.send(message("rm", "ouj", rid, null, map("gid", gid, "user", user)));
		room = target;
		target.add(gid, this);
		if ("host".equals(gid) && target.hid == null)
			target.hid = userId();
		send(message("rm", "ojr", rid, result(0, ""), map("rm", target.snapshot())));
	}

	/** Sends orrm to "all", to a group, or to one user id; never back to the sender. */
	private void relay(String id, Object body, String target) {
		Map<String, Object> push = message("rm", "orrm", room.id, null,
				map("fuid", userId(), "target", target, "id", id, "data", (body instanceof Map) ? body : map()));
		for (Map.Entry<String, Map<String, McsSession>> group : room.groups.entrySet())
			for (McsSession member : group.getValue().values())
				if (member != this && ("all".equals(target) || target.equals(group.getKey()) || target.equals(member.userId())))
					member.send(push);
	}

	/** Takes the user out of its room; when the last host goes, the room shuts down. */
	private void leave() {
		Room left = room;
		room = null;
		left.remove(userId());
		for (McsSession member : left.members())
			member.send(message("rm", "oul", left.id, null, map("uid", userId())));
		if (userId().equals(left.hid)) {
			left.hid = left.anyHost();
			for (McsSession member : left.members()) {
				if (left.hid != null) {
					member.send(message("rm", "ohc", left.id, null, map("hid", left.hid)));
				} else {
					member.send(message("rm", "osu", left.id, null, map()));
					member.room = null;
				}
			}
			if (left.hid == null)
				left.groups.clear();
		}
		server.dropIfEmpty(left);
	}
}

/*
 * Stand-in for the remote-control servers, written from the client's callers (com.zenmerix.connect):
 * the MCP placement service (HTTP POST /Runtime/room, method=create|join) and the MCS room service
 * (TCP, UTF-8 JSON frames ended by a NUL, each under 2048 bytes).
 * Address: the setting cydarel.remote ("host:port", default localhost:8766), the one the app reads.
 * MCP answers HTTP on that port; MCS listens on port + 1, which the MCP replies give the client.
 */
package remotestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.simple.JSONValue;

public class RemoteStubServer {
	public static final String SETTING = "cydarel.remote";
	public static final String DEFAULT_ADDRESS = "localhost:8766";

	/** Room state; every access holds the lock of this server. */
	final Map<String, Room> rooms = new HashMap<String, Room>();
	private final Map<String, Room> codes = new HashMap<String, Room>();
	/** Client ids handed out by the MCP, each for the room it was issued with, until its join. */
	final Map<String, Room> clients = new HashMap<String, Room>();
	final List<McsSession> sessions = new ArrayList<McsSession>();
	private final Random random = new Random();
	private int lastId;
	private String host;
	private int port;
	private HttpServer http;
	private ExecutorService pool;
	private ServerSocket mcs;

	public static void main(String[] args) throws IOException {
		RemoteStubServer server = new RemoteStubServer();
		server.start();
		System.out.println("remote stub: MCP http://" + server.host + ":" + server.port + "/Runtime/room, MCS tcp " + server.host + ":" + server.mcsPort());
	}

	public synchronized void start() throws IOException {
		String address = System.getProperty(SETTING, DEFAULT_ADDRESS);
		host = address.substring(0, address.lastIndexOf(':'));
		port = Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
		mcs = new ServerSocket();
		mcs.setReuseAddress(true);
		mcs.bind(new InetSocketAddress(host, mcsPort()));
		pool = Executors.newCachedThreadPool();
		http = HttpServer.create(new InetSocketAddress(host, port), 0);
		http.createContext("/Runtime/room", this::serveMcp);
		http.setExecutor(pool);
		http.start();
		final ServerSocket listener = mcs;
		Thread accept = new Thread("remotestub-mcs") {
			public void run() {
				try {
					while (true) {
						Socket socket = listener.accept();
						McsSession session = new McsSession(RemoteStubServer.this, socket);
						synchronized (RemoteStubServer.this) {
							sessions.add(session);
						}
						session.start();
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	public synchronized void stop() {
		if (http == null)
			return;
		http.stop(0);
		pool.shutdownNow();
		try {
			mcs.close();
		} catch (IOException e) {
		}
		for (McsSession session : new ArrayList<McsSession>(sessions))
			session.close();
		http = null;
	}

	public int mcsPort() {
		return port + 1;
	}

	private void serveMcp(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		readForm(ex.getRequestURI().getRawQuery(), params);
		readForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		byte[] reply = JSONValue.toJSONString(mcp(params)).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, reply.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply);
		out.close();
	}

	private static void readForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** Creates a room, or finds one by its code, and issues a client id for the MCS login. */
	private synchronized Map<String, Object> mcp(Map<String, String> params) {
		String method = params.get("method");
		String appKey = params.get("appKey");
		Room room;
		if ("create".equals(method)) {
			Object options = JSONValue.parse(params.getOrDefault("options", "{}"));
			Object name = (options instanceof Map) ? ((Map<?, ?>) options).get("name") : null;
			String code;
			do {
				code = Integer.toString(10000 + random.nextInt(90000));
			} while (codes.containsKey(code));
			room = new Room("r" + (++lastId), code, appKey, (name == null) ? null : name.toString());
			rooms.put(room.id, room);
			codes.put(code, room);
		} else if ("join".equals(method)) {
			room = codes.get(params.get("code"));
			if (room == null || !Objects.equals(room.appKey, appKey))
				return map("result", result(1, "Room not found"));
		} else {
			return map("result", result(1, "Unknown method: " + method));
		}
		String clientId = "u" + (++lastId);
		clients.put(clientId, room);
		return map("result", result(0, ""), "server", map("host", host, "rport", mcsPort()),
				"client", map("id", clientId), "room", map("id", room.id, "code", room.code));
	}

	/** Forgets a room once nobody is in it. */
	void dropIfEmpty(Room room) {
		if (room.members().isEmpty()) {
			rooms.remove(room.id);
			codes.remove(room.code);
		}
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	static Map<String, Object> result(int code, String msg) {
		return map("code", code, "msg", msg);
	}
}

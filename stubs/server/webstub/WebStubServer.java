/*
 * Stand-in for the app's own XML web service (WebService/<Svc>.asmx/<Method>, ASMX style), written
 * from the app's callers only. Serves GET and urlencoded POST calls, answers XML with HTTP 200
 * (errors carry IsValid="false" and a Message), and serves the files under stubs/data/files.
 * Address: the setting cydarel.server (default http://localhost:8765/), the same one the app reads.
 */
package webstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class WebStubServer {
	public static final String SETTING = "cydarel.server";
	public static final String DEFAULT_URL = "http://localhost:8765/";

	private static final Map<String, Handler> HANDLERS = new HashMap<String, Handler>();

	/** Registers the handler of WebService/<svc>.asmx/<method> (names matched case-insensitively). */
	public static void register(String svc, String method, Handler h) {
		HANDLERS.put((svc + "/" + method).toLowerCase(), h);
	}

	private HttpServer http;
	private final File dataDir;

	public WebStubServer(File dataDir) {
		this.dataDir = dataDir;
	}

	/** The base URL from the setting, ending with "/". */
	public static String baseUrl() {
		String u = System.getProperty(SETTING, DEFAULT_URL);
		return u.endsWith("/") ? u : u + "/";
	}

	public File dataDir() {
		return dataDir;
	}

	public synchronized void start() throws IOException {
		Store.init(dataDir);
		Part1.registerAll();
		Part2.registerAll();
		URI u = URI.create(baseUrl());
		http = HttpServer.create(new InetSocketAddress(u.getHost(), u.getPort() < 0 ? 80 : u.getPort()), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	public synchronized void stop() {
		if (http != null)
			http.stop(0);
		http = null;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			int asmx = path.toLowerCase().indexOf(".asmx/");
			if (asmx >= 0) {
				String svc = path.substring(path.lastIndexOf('/', asmx) + 1, asmx);
				String method = path.substring(asmx + 6);
				Handler h = HANDLERS.get((svc + "/" + method).toLowerCase());
				if (h == null) {
					send(ex, 404, "text/plain", ("no such call " + svc + "/" + method).getBytes(StandardCharsets.UTF_8));
					return;
				}
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				String form = ct != null && ct.startsWith("multipart/") ? null : body;
				String xml;
				synchronized (WebStubServer.class) {
					xml = h.handle(new Req(this, path, ex.getRequestURI().getRawQuery(), form));
				}
				send(ex, 200, "text/xml; charset=utf-8",
						("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
				return;
			}
			File f = new File(new File(dataDir, "files"), path.replace("..", ""));
			if (f.isFile()) {
				byte[] all = Files.readAllBytes(f.toPath());
				String range = ex.getRequestHeaders().getFirst("Range");
				if (range != null && range.matches("bytes=\\d+-\\d*")) {
					String[] r = range.substring(6).split("-", -1);
					int from = Integer.parseInt(r[0]), to = r[1].isEmpty() ? all.length - 1 : Math.min(all.length - 1, Integer.parseInt(r[1]));
					if (from <= to) {
						ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
						send(ex, 206, Files.probeContentType(f.toPath()), java.util.Arrays.copyOfRange(all, from, to + 1));
						return;
					}
				}
				send(ex, 200, Files.probeContentType(f.toPath()), all);
				return;
			}
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		if (ex.getRequestMethod().equals("HEAD")) {
			// HEAD: the length the GET would send, no body
			ex.getResponseHeaders().set("Content-Length", Integer.toString(bytes.length));
			ex.sendResponseHeaders(code, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		WebStubServer s = new WebStubServer(new File(args.length > 0 ? args[0] : "stubs/data"));
		s.start();
		System.out.println("web service stand-in at " + baseUrl());
	}
}

/*
 * Stand-in for the app's own XML web service: one request, its parameters from the query string
 * and from an urlencoded form body (names matched case-insensitively).
 */
package webstub;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Req {
	public final String path;
	public final WebStubServer server;
	private final Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private final List<String[]> pairs = new ArrayList<String[]>();

	public Req(WebStubServer server, String path, String query, String body) {
		this.server = server;
		this.path = path;
		parse(query);
		parse(body);
	}

	private void parse(String s) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(k), decode(v));
			pairs.add(new String[] { decode(k), decode(v) });
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** The parameter, or "" when absent. */
	public String get(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	/** All values of a repeated parameter (e.g. channels=1&channels=2), in order. */
	public List<String> getAll(String name) {
		List<String> l = new ArrayList<String>();
		for (String[] p : pairs)
			if (p[0].equalsIgnoreCase(name))
				l.add(p[1]);
		return l;
	}

	public boolean has(String name) {
		return params.containsKey(name);
	}

	public int getInt(String name, int def) {
		try {
			return Integer.parseInt(get(name).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}

package com.cydarel.lib.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Hashtable;

/**
 * URL query helpers (UTF-8).
 */
public class HTMLUtils
{
	/** URL-encodes s for a query string value; null gives "". */
	public static String encode(String s) {
		if (s == null)
			return "";
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/**
	 * Splits "a=1&b=2&a=3" into decoded names and values; a name given more than once keeps all
	 * its values in order (a -> {"1","3"}). A pair without "=" has the value "".
	 */
	public static Hashtable<String, String[]> parseQueryString(String query) {
		Hashtable<String, String[]> ret = new Hashtable<String, String[]>();
		if (query == null)
			return ret;
		for (String pair : query.split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			String[] old = ret.get(name);
			String[] values;
			if (old == null) {
				values = new String[] { value };
			} else {
				values = new String[old.length + 1];
				System.arraycopy(old, 0, values, 0, old.length);
				values[old.length] = value;
			}
			ret.put(name, values);
		}
		return ret;
	}
}

/*
 * Stand-in for the app's own XML web service: a small XML writer for the answers.
 */
package webstub;

public final class Xml {
	private final StringBuilder sb = new StringBuilder();
	private boolean open;

	/** Starts an element; attributes follow with attr(), children or text after. */
	public Xml start(String name) {
		closeStart();
		sb.append('<').append(name);
		open = true;
		stack.push(name);
		return this;
	}

	private final java.util.ArrayDeque<String> stack = new java.util.ArrayDeque<String>();

	public Xml attr(String name, Object value) {
		sb.append(' ').append(name).append("=\"").append(esc(String.valueOf(value))).append('"');
		return this;
	}

	public Xml text(Object value) {
		closeStart();
		sb.append(esc(String.valueOf(value)));
		return this;
	}

	/** A child element holding only text: <name>value</name>. */
	public Xml el(String name, Object value) {
		return start(name).text(value == null ? "" : value).end();
	}

	public Xml end() {
		String name = stack.pop();
		if (open) {
			// always write an end tag: some parsers wait for it
			sb.append("></").append(name).append('>');
			open = false;
		} else if (sb.charAt(sb.length() - 1) == '>')
			// a line break after an element with children, as the real service's indented answers have
			sb.append("</").append(name).append(">\n");
		else
			sb.append("</").append(name).append('>');
		return this;
	}

	private void closeStart() {
		if (open) {
			sb.append('>');
			open = false;
		}
	}

	@Override
	public String toString() {
		while (!stack.isEmpty())
			end();
		return sb.toString();
	}

	public static String esc(String s) {
		StringBuilder o = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '<': o.append("&lt;"); break;
			case '>': o.append("&gt;"); break;
			case '&': o.append("&amp;"); break;
			case '"': o.append("&quot;"); break;
			default: o.append(c);
			}
		}
		return o.toString();
	}

	/** The status answer most calls give: <tag IsValid="..." Message="..."/>. */
	public static String status(String tag, boolean valid, String message) {
		return new Xml().start(tag).attr("IsValid", valid).attr("Message", message == null ? "" : message).end().toString();
	}
}

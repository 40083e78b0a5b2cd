/*
 * Stand-in for the app's own XML web service (WebService/<Svc>.asmx/<Method>): one call's handler.
 * Written from the app's callers (see README, "stubs/").
 */
package webstub;

public interface Handler {
	/** Returns the XML body (without the XML declaration) answered with HTTP 200. */
	String handle(Req req) throws Exception;
}

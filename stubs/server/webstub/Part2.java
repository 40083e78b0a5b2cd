/*
 * Stand-in for the app's own XML web service: registers the calls of part 2 (see README): the user's
 * lists and searches (Lists), the TV guide, recordings and portal pages (Guide), commerce and
 * analytics (Commerce).
 */
package webstub;

public final class Part2 {
	private Part2() {
	}

	public static void registerAll() {
		Lists.registerAll();
		Guide.registerAll();
		Commerce.registerAll();
	}
}

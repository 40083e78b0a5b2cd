// Stand-in for support mediarouter-v7 MediaRouter (not served by any registry): only a route and its name.
package android.support.v7.media;

public final class MediaRouter {
	private MediaRouter() {
	}

	public static class RouteInfo {
		private final String mName;

		public RouteInfo(String name) {
			mName = name;
		}

		public String getName() {
			return mName;
		}

		@Override
		public String toString() {
			return "RouteInfo{ name=" + mName + " }";
		}
	}
}

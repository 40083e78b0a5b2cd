// Stand-in for Crashlytics core (not served by any registry): records nothing, whether enabled or not.
package com.crashlytics.android.core;

public class CrashlyticsCore {
	private CrashlyticsCore() {
	}

	public static class Builder {
		public Builder disabled(boolean disabled) {
			return this;
		}

		public CrashlyticsCore build() {
			return new CrashlyticsCore();
		}
	}
}

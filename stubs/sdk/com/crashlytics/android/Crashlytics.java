// Stand-in for Crashlytics (not served by any registry): a crash-reporting kit that records nothing.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {
	private Crashlytics() {
	}

	public static class Builder {
		public Builder core(CrashlyticsCore core) {
			return this;
		}

		public Crashlytics build() {
			return new Crashlytics();
		}
	}
}

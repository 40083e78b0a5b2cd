// Stand-in for Fabric (not served by any registry): starting kits does nothing; nothing is recorded or sent.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {
	public static void with(Context context, Crashlytics... kits) {
	}
}

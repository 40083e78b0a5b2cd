// Stand-in for GCM topic subscriptions (not served by any registry): there is no push service, so subscribing does nothing.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class GcmPubSub {
	private static final GcmPubSub sInstance = new GcmPubSub();

	public static GcmPubSub getInstance(Context context) {
		return sInstance;
	}

	public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
	}
}

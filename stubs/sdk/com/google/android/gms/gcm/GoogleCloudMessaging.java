// Stand-in for Google Cloud Messaging (not served by any registry): registration answers the local InstanceID token.
package com.google.android.gms.gcm;

import android.content.Context;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class GoogleCloudMessaging {
	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		return InstanceID.getInstance(mContext).getToken(senderIds.length > 0 ? senderIds[0] : null, "GCM", null);
	}
}

// Stand-in for Google Play services InstanceID (not served by any registry): hands out a token made on this device and kept in its preferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
	private static InstanceID sInstance;
	private final SharedPreferences mPrefs;

	private InstanceID(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences("instance_id", Context.MODE_PRIVATE);
	}

	public static synchronized InstanceID getInstance(Context context) {
		if (sInstance == null) sInstance = new InstanceID(context);
		return sInstance;
	}

	public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		String token = mPrefs.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			mPrefs.edit().putString("token", token).apply();
		}
		return token;
	}
}

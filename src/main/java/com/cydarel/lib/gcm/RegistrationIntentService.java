package com.cydarel.lib.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.service.DeviceService;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

	private static final String TAG = "GCMRegService";
	private static final String[] TOPICS = { "global" };

	public static final String REGISTRATION_COMPLETE = "registrationComplete";
	public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
	public static final String TOKEN = "GCM_TOKEN";

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);

		try {
			// Make a call to Instance API
			String senderid = intent.getStringExtra("senderid");
			InstanceID instanceID = InstanceID.getInstance(this);
			String token = instanceID.getToken(senderid,
					"GCM", null);

			// you can set this if there was a problem with notifying your server
			// so that you try again when the preference change listener fires
			boolean sentTokenToServer = false;

			Log.d(TAG, "GCM Registration Token: " + token);

			// The server should also check that this is actually a new
			// registration, not just a refreshed version of an existing one.
			// Assuming it is a new one, send it to your server,
			if (sendRegistrationToServer(token)) {
				// Summarizes the registration data in a single intent and
				// broadcasts it to local listeners.
				final Intent registrationComplete = new Intent(
						REGISTRATION_COMPLETE);
				registrationComplete.putExtra(TOKEN, token);
				LocalBroadcastManager.getInstance(this).sendBroadcast(
						registrationComplete);
			}

			subscribeTopics(token);

			// You should notify the listener if the registration
			// was sent to the server so it knows to make a change to the UI
			sentTokenToServer = true;
			sharedPref.edit()
					.putBoolean(SENT_TOKEN_TO_SERVER, sentTokenToServer)
					.apply();
		} catch (Exception e) {
			Log.d(TAG, "Failed to complete token refresh", e);
			sharedPref.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
		}

	}

	// we do put it on the server. Store the token in the server for push notifications.
	private Boolean sendRegistrationToServer(String oToken) {
		Boolean oRet = false;

		DeviceService oDeviceService = new DeviceService(null, this);
		LibApplication oApp = LibApplication.getInstance();

		String oUserId = oApp.getUserId_2();
		String oDeviceId = oApp.getDeviceId_2();
		String oPlatform = oApp.getSource();
		String oSessionId = oApp.getSessionId();

		String oErrorMsg = oDeviceService.RegisterDeviceToken(oUserId,
				oDeviceId, oToken, oPlatform, oSessionId);
		if (oErrorMsg.length() > 0) {
			Log.d(TAG, "Failed to register token: " + oToken + " error: "
					+ oErrorMsg);
		} else {
			oRet = true;
			Log.d(TAG, "GCM registered token: " + oToken);
		}

		return oRet;
	}

	/**
	 * Subscribe to any GCM topics of interest, as defined by the
	 * TOPICS constant.
	 *
	 * @param token GCM token
	 * @throws IOException if unable to reach the GCM PubSub service
	 */
	private void subscribeTopics(String token) throws IOException {
		GcmPubSub pubSub = GcmPubSub.getInstance(this);
		for (String topic : TOPICS) {
			pubSub.subscribe(token, "/topics/" + topic, null);
		}
	}
}

package com.cydarel.lib.gcm;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.cydarel.lib.R;

public class MyInstanceIDListenerService extends InstanceIDListenerService {
	private static final String TAG = "MyIDListenerService";
	   /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
    	
        Log.d(TAG, "onTokenRefresh is called, start service");
  	
   		Intent intent = new Intent(this, RegistrationIntentService.class);
   		intent.putExtra("senderid", getString(R.string.gcm_defaultSenderId));
   		
        startService(intent);
    }
}

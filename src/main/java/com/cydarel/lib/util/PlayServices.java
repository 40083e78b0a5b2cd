package com.cydarel.lib.util;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlayServices{

    private static final String TAG = "PlayServices";

    /**
     * This method checks if all the playservices are up and running and working on this device.
     *
     * @param activity current activity
     * @return returns true if everything is available and false if not
     */
    public static boolean checkPlayServices(Activity activity) {
        final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
        GoogleApiAvailability ga = GoogleApiAvailability.getInstance();
        int resultCode = ga.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (ga.isUserResolvableError(resultCode)) {
                android.app.Dialog dialog = ga.getErrorDialog(activity, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST);
                dialog.show();
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

}

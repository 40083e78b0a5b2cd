/*
 * Turns exceptions from cast operations into a message dialog for the user. handleException picks
 * a string resource by exception type: the transient disconnection is checked first and the
 * missing connection second. Everything else gets the generic failure message.
 */
package com.cydarel.app.util;

import android.content.Context;

import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.cydarel.app.R;
import com.cydarel.lib.util.Utils;

import java.io.IOException;

/**
 * A utility class for common exceptions that we expect to encounter in the Cast SDK
 */
public class ExceptionUtil {

    public static void handleException(Context ctx, Exception e) {
        int msgId = -1;
        if (e instanceof TransientNetworkDisconnectionException) {
            msgId = R.string.connection_lost_retry;
        } else if (e instanceof NoConnectionException) {
            msgId = R.string.connection_lost;
        } else if (e instanceof RuntimeException || e instanceof IOException
                || e instanceof CastException) {
            msgId = R.string.failed_perform_action;
        } else {
            msgId = R.string.failed_perform_action;
        }
        // Only a resource id above the initial -1 opens the dialog.
        if (msgId > 0) {
            Utils.showOopsDialog(ctx, msgId);

        }
    }
}

/*
 * An Android Handler that shows and hides a progress dialog around a service task and records the
 * last failure. show(true) opens the dialog and show(false) cancels it. handleMessage stores the
 * details of a MSG_FAILED message in fields, and done reads them later. done closes any open
 * dialog, returns early for a finishing Activity, and starts the network connection-change flow
 * when the stored status details equal MSG_FAILED_NETWORK. None of these fields are cleared, so a
 * recorded failure stays in place across later messages and calls to done.
 */
package com.cydarel.lib.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cydarel.lib.ui.controllers.NetworkConnectionChangeHandler;
import com.cydarel.lib.util.Utils;

public class DefaultServiceHandler extends Handler {
    private final String TAG = "DefaultServiceHandler";

    /**
     * Non-null only while a dialog opened by show(true) is open. Both show(false) and done set it
     * back to null after cancelling, which lets a later show(true) open a new dialog.
     */
    private ProgressDialog mProgDialog;
    private String mMessage = "Loading...";
    private String mTitle = "";
    /**
     * Set only by a MSG_FAILED message in handleMessage, and never reset here, so it describes the
     * most recent failure.
     */
    private int mFailedCode = 0;
    private BaseService.ServiceResults mFailedResults = null;
    private String mFailedStatus = "";
    /**
     * The no-argument constructor leaves this false and the context null, so a handler built that
     * way never opens a dialog.
     */
    private Boolean mShowDialog = false;
    private Context mContext = null;

    /**
     * Passed to the connection-change flow. Only MSG_NO and MSG_YES are accepted; any other id
     * throws.
     */
    private final Handler mNetworkConnectionForNavigationMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NetworkConnectionChangeHandler.MSG_NO:
                    break;
                case NetworkConnectionChangeHandler.MSG_YES:
                    break;
                default:
                    throw new IllegalArgumentException("Unknown message id " + msg.what);
            }
        }
    };

    public DefaultServiceHandler() {
        super();
    }

    public DefaultServiceHandler(Context c, String msg, Boolean showDialog) {
        super();
        mContext = c;
        mMessage = msg;
        mShowDialog = showDialog;
    }

    /**
     * Same as the three-argument constructor, but it also sets the dialog title; the other
     * constructors leave the title empty.
     */
    public DefaultServiceHandler(Context c, String msg, String title,
                                 Boolean showDialog) {
        super();
        mContext = c;
        mMessage = msg;
        mShowDialog = showDialog;
        mTitle = title;
    }

    public void show(Boolean show) {
        try {
            if (show) {//when task starting
                // The checks stop a second dialog from opening and stop a dialog from opening on
                // an inactive context. The null check runs before Utils.isActive, so a null
                // context never reaches that call.
                if (mShowDialog && mContext != null && mProgDialog == null && Utils.isActive(mContext)) {
                    mProgDialog = ProgressDialog.show(mContext, mTitle, mMessage);
                }
            } else {//when task finished
                // Cancelling is skipped while the context is inactive, which leaves mProgDialog
                // set; done cancels it later without that check.
                if (mProgDialog != null && Utils.isActive(mContext)) {
                    mProgDialog.cancel();
                    mProgDialog = null;
                }
            }

        } catch (Exception ex) {
            Log.d(TAG, "show failed: " + ex.toString(), ex);
        }
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case BaseService.MSG_SUCCEEDED:
                break;
            case BaseService.MSG_FAILED:
                // A MSG_FAILED message must carry a ServiceResults or null in obj, since obj is
                // cast without a check.
                mFailedCode = BaseService.MSG_FAILED;
                if (msg.obj != null) {
                    mFailedResults = (BaseService.ServiceResults) msg.obj;
                    mFailedStatus = "Call to Cydarel service failed. Error: " + mFailedResults.mStatusInfo;
                } else {
                    mFailedStatus = "Call to Cydarel service failed.";
                }
                break;
            case BaseService.MSG_PROGRESS:
                if (mShowDialog && mContext != null && mProgDialog == null) {
                }
                break;
            case BaseService.MSG_REFRESH:
                break;
            default:
                Log.d(TAG, "Unknown message id " + msg.what);
        }
    }

    /**
     * The context passed here is used for the Activity check and the network flow; it can differ
     * from the context given to the constructor.
     */
    public void done(final Context context) {
        try {
            if (mProgDialog != null) {
                mProgDialog.cancel();
                mProgDialog = null;
            }

            // For a finishing Activity the dialog is closed but no connection-change flow is
            // started.
            if (context instanceof Activity) {
                final Activity activity = (Activity) context;

                if (activity.isFinishing()) {
                    return;
                }
            }

            // Only a MSG_FAILED_NETWORK failure starts the connection-change flow.
            if (mFailedCode == BaseService.MSG_FAILED) {
                if (mFailedResults != null) {
                    // mStatusDetails is compared with the network-failure code. Any other kind of
                    // failure only stays recorded in the fields.
                    if (mFailedResults.mStatusDetails == BaseService.MSG_FAILED_NETWORK) {
                        NetworkConnectionChangeHandler.handleConnectionChange(context, mNetworkConnectionForNavigationMessageHandler);
                    }
                }
            }
        } catch (Exception ex) {
            Log.d(TAG, "done failed: " + ex.toString(), ex);
        }
    }
}

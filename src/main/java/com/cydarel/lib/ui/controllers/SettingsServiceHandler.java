package com.cydarel.lib.ui.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cydarel.lib.R;

/**
 * Sits between the settings service and the splash handler. Start and completion both become
 * status-text (2) messages, and errors become message 1.
 */
public class SettingsServiceHandler extends Handler {
    
    private static final String TAG = "SettingsServiceHandler";
    
    Handler mHandler = null;
    Context mContext = null;
    
    public SettingsServiceHandler(Context c, Handler _handler)
    {
        mHandler  = _handler;
        mContext = c;
    }
    
    // Forwards settings service events to the splash handler:
    // 2 = status text, 1 = error with reason code
    @Override
    public void handleMessage(Message msg)
    {
        try
        {
            switch (msg.what) {
            // Completion is reported as a status-text message with the "done" string, not as a
            // separate message id.
            case 0:
                if (mHandler != null)
                {
                    mHandler.sendMessage(Message.obtain(mHandler, 2, mContext.getString(R.string.ui_status_loading_settings_done)));
                }

                break;

            case 2:
                if (mHandler != null)
                {
                    mHandler.sendMessage(Message.obtain(mHandler, 2, mContext.getString(R.string.ui_status_loading_settings)));
                }
                break;

            case 1:
                if (mHandler != null)
                {
                    // The reason code forwarded is always 1, whatever the incoming message
                    // carried.
                    mHandler.sendMessage(Message.obtain(mHandler, 1, Integer.valueOf(1)));
                }

                break;

            default:
                // Thrown and caught just below, so an unknown id is only logged.
                throw new IllegalArgumentException("Unknown message id " + msg.what);
            }
        }
        catch(Exception e)
        {
           Log.d(TAG, "SettingsServiceHandler error: " + e.toString(), e);
        }
    }
}

package com.cydarel.lib.ui.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cydarel.lib.R;
import com.cydarel.lib.common.LoadAppResult;
import com.cydarel.lib.service.BaseService;

/**
 * Sits between the settings service and the splash handler. Start and completion both become
 * status-text (MSG_PROGRESS) messages, and errors become MSG_FAILED.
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
    // MSG_PROGRESS = status text, MSG_FAILED = error with reason code
    @Override
    public void handleMessage(Message msg)
    {
        try
        {
            switch (msg.what) {
            // Completion is reported as a status-text message with the "done" string, not as a
            // separate message id.
            case BaseService.MSG_SUCCEEDED:
                if (mHandler != null)
                {
                    mHandler.sendMessage(Message.obtain(mHandler, LoadAppResult.MSG_PROGRESS, mContext.getString(R.string.ui_status_loading_settings_done)));
                }

                break;

            case BaseService.MSG_PROGRESS:
                if (mHandler != null)
                {
                    mHandler.sendMessage(Message.obtain(mHandler, LoadAppResult.MSG_PROGRESS, mContext.getString(R.string.ui_status_loading_settings)));
                }
                break;

            case BaseService.MSG_FAILED:
                if (mHandler != null)
                {
                    // The reason code forwarded is always MSG_FAILED_SETTINGS, whatever the incoming message
                    // carried.
                    mHandler.sendMessage(Message.obtain(mHandler, LoadAppResult.MSG_FAILED, Integer.valueOf(LoadAppResult.MSG_FAILED_SETTINGS)));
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

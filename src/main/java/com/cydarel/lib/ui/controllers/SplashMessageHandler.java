package com.cydarel.lib.ui.controllers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.cydarel.lib.R;
import com.cydarel.lib.common.LoadAppResult;

public class SplashMessageHandler extends Handler {

    TextView mLoadMessage= null;
    Context mContext = null;
    
    /**
     * -1 means no error has arrived. MSG_FAILED sets this to MSG_FAILED and stores the reason code in
     * mSplashMessageArg for the owner to read.
     */
    public int mSplashMessage = -1;
    public int mSplashMessageArg = -1;
    
    public SplashMessageHandler(Context c, TextView _notice)
    {
        mLoadMessage = _notice;
        mContext = c;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what) {
        // error: remember the message and its reason code
        case LoadAppResult.MSG_FAILED:
            mSplashMessage = msg.what;
            
            int reason = 0;  
            if (msg.obj != null)
            {
                // obj must be an Integer; any other type throws ClassCastException here. A null
                // obj gives reason 0.
                reason = (Integer)msg.obj;
            }
            
            mSplashMessageArg = reason;
            
            break;

        // status text
        case LoadAppResult.MSG_PROGRESS:
            // A null text leaves the current status unchanged.
            if (msg.obj != null)
            {
                if (mLoadMessage != null)
                {
                    mLoadMessage.setText((String)msg.obj);
                }
            }
            break;
        // loading navigation
        case LoadAppResult.MSG_SUCCEEDED:
            if (mLoadMessage != null)
            {
                mLoadMessage.setText(mContext.getString(R.string.ui_status_loading_navigation));
            }
            
            break;

        default:
            // This handler has no catch, so unlike SettingsServiceHandler the exception reaches
            // the looper.
            throw new IllegalArgumentException("Unknown message id " + msg.what);
        }
    }
}

/*
 * Shows a "network needed" dialog on the owning activity when the app's network check is on, with
 * a static flag keeping more than one from being pending at a time. The dialog is built on the
 * activity's UI thread. Off Nook devices, Yes opens the network manager and posts MSG_YES to the
 * caller's handler, while No posts MSG_NO. Both clear the flag. On Nook devices a single OK button
 * dismisses the dialog without notifying the handler.
 */
package com.cydarel.lib.ui.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.cydarel.lib.R;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.NetworkUtil;

public class NetworkConnectionChangeHandler extends Handler {

    /**
     * Message codes posted to the caller's handler when the user answers the dialog: 1 for Yes, 0
     * for No.
     */
    public static final int    MSG_YES = 1;
    public static final int    MSG_NO  = 0;
    
    /**
     * Set before the dialog is built and cleared by the Yes and No buttons, or when no dialog is
     * shown. The nook dialog's OK never clears it, so on those devices the prompt appears once per
     * process.
     */
    private static Boolean isDialogShown = false;
    
    /**
     * The context must be an Activity for anything to appear, and the handler may be null, in
     * which case the answer is not reported.
     */
    public static void handleConnectionChange(final Context context, final Handler handler)
    {
        
        LibApplication app = LibApplication.getInstance();
        
        // Returns at once when network checking is off or a dialog is already pending.
        if (!app.getNetworkCheck() || isDialogShown)
        {
            return;
        }
        
        // The flag is set before the work is posted to the UI thread, so a second call arriving
        // before run executes is already turned away.
        isDialogShown = true;
        
        Activity owner = null;

        try
        {
            // A non-Activity context throws ClassCastException here, which is caught, and a null
            // context casts to null; either way owner stays null and the flag is reset below.
            owner = (Activity)context;
        }
        catch(Exception e)
        {
        }

        if (owner == null)
        {
            isDialogShown = false;
            return;
        }

        // The caller may be on a background thread, and dialogs must be built on the UI thread.
        owner.runOnUiThread(new Runnable()
        {
            @Override
            public void run() {

                 String title = context.getString(R.string.ui_status_network_error);
                 String msg = context.getString(R.string.ui_status_error_network_needed);
                 String msgConnect = context.getString(R.string.ui_status_error_network_needed_connect);
                 
                 // The connect hint is only added where the dialog offers Yes to open the network
                 // manager.
                 if (!DeviceUtil.isAnyNook())
                 {
                     msg = msg + "\n\n" +  msgConnect;
                 }
                 
                 Boolean isValid = true;
                 Activity owner = (Activity)context;
                 if (owner != null)
                 {
                     // A finishing activity cannot host the dialog, so nothing is shown and the
                     // flag is cleared to let a later call try again.
                     if (owner.isFinishing())
                     {
                         isValid = false;
                         isDialogShown = false;
                     }
                     
                     if (DeviceUtil.isAnyNook())
                     {
                         if (isValid)
                         {
                             // on nook show popup once and ignore
                             new AlertDialog.Builder(context)
                                  .setTitle(title)
                                  .setMessage(msg)
                                  .setNeutralButton(context.getString(R.string.ui_ok),
                                   new DialogInterface.OnClickListener()
                                   {
                                       // OK only dismisses the dialog and leaves the flag set.
                                       public void onClick(DialogInterface dialog,int which)
                                       {
                                           
                                       }
                                   })
                                   .show();
                         }
                     }
                     else
                     {
                         if (isValid)
                         {
                             new AlertDialog.Builder(context)
                                 .setTitle(title)
                                 .setMessage(msg)
                                 .setPositiveButton(context.getString(R.string.ui_yes),
                                   new DialogInterface.OnClickListener()
                                   {
                                       public void onClick(DialogInterface dialog,int which)
                                       {
                                           // The network manager is launched before the flag is
                                           // cleared and the caller is told the answer.
                                           NetworkUtil.launchNetworkManager(context);
                                           isDialogShown = false;
                                           if (handler != null)
                                           {
                                               handler.sendMessage(Message.obtain(handler, MSG_YES));
                                           }
                                       }
                                   })
                                   .setNegativeButton(context.getString(R.string.ui_no),
                                   new DialogInterface.OnClickListener()
                                   {
                                       public void onClick(DialogInterface dialog,int which)
                                       {
                                           // No clears the flag so the next connection change can
                                           // prompt again.
                                           isDialogShown = false;
                                           if (handler != null)
                                           {
                                               handler.sendMessage(Message.obtain(handler, MSG_NO));
                                           }
                                       }
                                   })
                                   .show();
                         }
                     }
                 }
            }
        });
    }
}

/*
 * Opens a local media file in an external viewer after confirming that a particular video player
 * package is installed. playUrl runs checkPlayer, shows the handler's busy indicator, then uses an
 * AsyncTask to test whether the file exists off the main thread. Back on the main thread it hides
 * the indicator and either starts an ACTION_VIEW intent through openFile or shows a not-found
 * alert.
 */
package com.cydarel.lib.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.cydarel.lib.R;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.ui.player.DroidPlayerWarningActivity;

import java.io.File;

public class DroidPlayerUtil
{
   private static String TAG = "DroidPlayerUtil";
   
   /**
    * url is a filesystem path. The return value only tells whether the file existed when the call
    * was made; the file is opened later and asynchronously, and only if checkPlayer succeeded.
    * AsyncTask.execute must be called from the main thread.
    */
   public Boolean playUrl(final Context context, final String url, final DefaultServiceHandler handler)
   {
      Boolean ret = false;
      Log.d(TAG, "playUrl: "+url);
      File f = new File(url);
      if (f.exists())
      {
         ret = true;
      }
      try 
      {
         if (checkPlayer(context, true))
         {
            context.getString(R.string.loading_navigation);
            if (handler != null)
            {
               handler.show(true);
            }
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void,Void,Void>()
            {
               Boolean isValid = false;
               Boolean checkUrl = true;
               File f = null;
               @Override
               protected Void doInBackground(Void... params)
               {
                  // The file's existence is checked again in the background, so the result shown
                  // reflects the state when the task runs, not the earlier check.
                  f = new File(url);
                  if (f.exists())
                  {
                     isValid = true;
                  }
                  return null;
               }

               
               @Override
               protected void onPostExecute(Void result) 
               {
                  try 
                  {
                     // The handler is told the work is done before the file is opened or the alert
                     // is shown.
                     if (handler != null)
                     {
                        handler.show(false);
                        handler.done(context);
                     }
                     if (isValid)
                     {
                        openFile(f, context);
                     }
                     else
                     {
                        Utils.AlertOk(context, "", context.getString(R.string.video_error_notfound));
                     }
                  }
                  catch (Exception ex) 
                  {
                     Log.d(TAG, "Failed to play url: " + url, ex);
                  }
               }
               
               
            };
            
            task.execute((Void[])null);
         }
      }
      catch (Exception ex) 
      {
         Log.d(TAG, "Failed to play url: " + url, ex);
      }
      return ret;
   }

   /**
    * The MIME type comes from FileOp.CheckMediaType. FLAG_ACTIVITY_NEW_TASK lets this start from a
    * context that is not an Activity. When no app can handle the file, a toast is shown instead of
    * the exception propagating.
    */
   protected void openFile(File file, Context context)
   {
      Intent intent = new Intent();
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setAction(android.content.Intent.ACTION_VIEW);
      String type = FileOp.CheckMediaType(context, file);
      intent.setDataAndType(Uri.fromFile(file), type);
      try
      {
         context.startActivity(intent);
      }
      catch (ActivityNotFoundException ex)
      {
         Toast.makeText(context, context.getString(R.string.toast_msg_no_applicaton) , Toast.LENGTH_SHORT).show();
      }
   }
   
   /**
    * Detects the player through getPackageInfo, where NameNotFoundException means it is not
    * installed. With showWarning set, it also starts DroidPlayerWarningActivity and still returns
    * false.
    */
   public static boolean checkPlayer(Context context, Boolean showWarning)
   {
      boolean ret = false;
      PackageManager packageManager = context.getPackageManager();
      try
      {
         packageManager.getPackageInfo("com.droidlogic.videoplayer", 0);
         ret = true;
      }
      catch (PackageManager.NameNotFoundException e)
      {
         if (showWarning)
         {
            context.startActivity(new Intent(context, DroidPlayerWarningActivity.class));
         }
      }
      return ret;
   }

}

/*
 * Downloads an APK from the OTA server path in the background and checks it against an expected
 * MD5 digest. Once it passes, it either moves the file to a given destination or asks the system
 * to install it. A static flag is set under a class lock before the worker thread starts and
 * cleared on every exit path of the worker, so only one download runs at a time; calls made while
 * one is running return at once and are dropped. All work after the flag is set runs on a new
 * thread, so the caller gets no result and failures appear only in the log.
 */
package com.cydarel.lib.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateUtil {
    private static final String TAG = "UpdateUtil";
    /**
     * sourceName is appended to this directly; for example, sourceName "app.apk" gives WebAppPath
     * + "cdn/apk/app.apk".
     */
    private static final String OTA_SERVER = com.cydarel.lib.common.Constants.WebAppPath + "cdn/apk/";

    private static final String ANDROID_PACKAGE = "application/vnd.android.package-archive";

    /**
     * Volatile so that the worker thread's reset is seen by later callers; it is set only inside
     * the class lock and cleared by the worker without it.
     */
    private static volatile Boolean updateRunning = false;

    public static void updateApk(final Context _context, final String sourceName, final String destinationName, final String md5Hash)
    {

        // Testing and setting the flag under one lock stops two simultaneous callers from both
        // starting a worker.
        synchronized (UpdateUtil.class)
        {
            if (updateRunning)
            {
                return;
            }
            updateRunning = true;
        }

        Runnable worker = new Runnable()
        {
            @Override
            public void run()
            {
                // The download goes to sourceName inside a fixed storage folder, which is created
                // first if absent, and any earlier file of that name is deleted before the new
                // download.
                String _path = StorageUtils.getStoragePath("/viawaylibupdate/");
                FileUtil.ensureDirectory(_path);
                _path += sourceName;

                File file = new File(_path);
                if (file.exists())
                {
                    file.delete();
                }
                Log.d(TAG, "checkForLatestVersion called for " + _path + " to destinationName " +
                        destinationName + " with sourceName: " + sourceName);

                boolean installApk = false;
                try
                {
                    URL url = new URL(OTA_SERVER + sourceName);
                    HttpURLConnection urlConnection = (HttpURLConnection) url
                            .openConnection();
                    // Connect and read each time out after 10 seconds, so a stalled server ends in
                    // an exception that the outer catch logs.
                    urlConnection.setConnectTimeout(10 * 1000);
                    urlConnection.setReadTimeout(10 * 1000);
                    urlConnection.setDoInput(true);
                    urlConnection.connect();
                    int responseCode = urlConnection.getResponseCode();
                    if (responseCode != HttpURLConnection.HTTP_OK)
                    {
                        Log.d(TAG, "HTTP bad response code: " + responseCode
                                + " contentype: " + urlConnection.getContentType());
                        // Each early return must clear the flag itself, otherwise every later
                        // update call would be ignored; the same holds at the digest check below.
                        updateRunning = false;
                        return;
                    }

                    InputStream input = new BufferedInputStream(urlConnection
                            .getInputStream());

                    try
                    {
                        FileOutputStream output = new FileOutputStream(_path, false);
                        try
                        {
                            byte[] buffer = new byte[4096];
                            int len;
                            // Copies up to 4096 bytes at a time until read signals end of stream.
                            while ((len = input.read(buffer)) > 0)
                            {
                                output.write(buffer, 0, len);
                            }
                        } finally
                        {
                            output.close();
                        }
                    } finally
                    {
                        input.close();
                        urlConnection.disconnect();
                    }

                    // The saved file's digest must equal md5Hash exactly, and String.equals makes
                    // letter case matter; on a mismatch the file is left in place and nothing is
                    // installed.
                    String md5HashCalculated = FileUtil.MD5Hex(_path);
                    if (!md5Hash.equals(md5HashCalculated))
                    {
                        Log.d(TAG, "Failed update: " + _path
                                + " looking for " + md5Hash + " but found "
                                + md5HashCalculated);
                        updateRunning = false;
                        return;
                    }

                    installApk = true;

                    // With a non-empty destinationName the verified file is moved there instead of
                    // being installed; installation goes ahead from the download path only if that
                    // move fails.
                    if (destinationName.length() > 0)
                    {

                        File f = new File(destinationName);
                        if (f.exists())
                        {

                            if (!f.delete())
                            {
                                Log.d(TAG, "Failed to delete old " + destinationName);
                            }
                        }

                        if (file.renameTo(f))
                        {
                            Log.d(TAG, "Success to move from "
                                    + _path + " to " + destinationName);
                            installApk = false;

                        } else
                        {
                            Log.d(TAG, "Failed to move from "
                                    + _path + " to " + destinationName);
                        }
                    }

                    if (installApk)
                    {
                        Log.d(TAG, "Time to run installation: " + _path);

                        Intent runIntent = new Intent(Intent.ACTION_VIEW);
                        File f = new File(_path);
                        runIntent.setDataAndType(Uri.fromFile(f), ANDROID_PACKAGE);
                        // NEW_TASK lets the installer start from a context that is not an
                        // Activity, such as the application context passed to a background worker.
                        runIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        _context.startActivity(runIntent);
                    }

                } catch (Exception e)
                {
                    // Any failure in the download, the digest check or the move ends here,
                    // including a null md5Hash or destinationName, and is only logged; the flag is
                    // still cleared below.
                    Log.d(TAG, "Failed in updateApk for " + sourceName + " Error: " + e.toString());
                }
                updateRunning = false;
            }
        };

        // The caller returns immediately while the worker keeps using _context until it finishes.
        Thread t = new Thread(worker);
        t.start();

    }
}

/*
 * Plays a stream URL in the VLC app after checking that VLC is installed and that the URL answers.
 * checkVlc looks the package up and can open a warning screen when it is missing. playUrl then
 * polls the URL from a background task, retrying with pauses, and back on the UI thread either
 * hands the URL to VLC or shows an error alert. If a handler is given, it is told to hide its
 * progress and is notified once polling ends, whatever the outcome.
 */
package com.cydarel.lib.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.cydarel.lib.R;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.ui.player.VLCWarningActivity;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The VLCUtil Class have a playUrl method to play an url using VLC player
 * if the player is installed
 */
public class VLCUtil {
    private static String TAG = "VLCUtil";

    /**
     * The playUrl method will play an url using VLC player
     *
     * @param context current context
     * @param url the url to play
     * @param handler optional handler notified when the check is done
     * @return true if VLC is installed and the playback task was started
     */
    public static Boolean playUrl(Context context, final String url, final DefaultServiceHandler handler) {
        // Becomes true as soon as the task is started, so it reports that VLC is present, not that
        // playback succeeded.
        Boolean ret = false;
        Log.d(TAG, "playUrl: " + url);
        try {
            // Passing true means a missing VLC opens the warning screen, and playUrl returns false
            // without polling.
            if (checkVlc(context, true)) {
                final Context innerContext = context;
                final String loading = context.getString(R.string.loading_navigation);

                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                    // Written in doInBackground and read in onPostExecute, which AsyncTask runs on
                    // the UI thread after the background work completes.
                    Boolean isValid = false;
                    Boolean checkUrl = true;

                    @Override
                    protected Void doInBackground(Void... voids) {
                        int count = 0;
                        // Makes up to seven requests: count runs from 0 to 6 with a 5000 ms pause
                        // after each failed try except the last, so a URL that never answers 200
                        // is given up after six pauses, about 30 seconds plus request time.
                        while(checkUrl) {
                            HttpURLConnection con = null;
                            try {
                                // This setting is static and applies to every HttpURLConnection in
                                // the process; with it off, a redirect reply is not HTTP_OK and
                                // counts as a failed try.
                                HttpURLConnection.setFollowRedirects(false);
                                con = (HttpURLConnection) new URL(url)
                                        .openConnection();
                                con.setRequestMethod("GET");
                                int responseCode = con.getResponseCode();
                                Log.d(TAG, "openConnection response code: " + responseCode);
                                isValid = responseCode == HttpURLConnection.HTTP_OK;
                                if(isValid) {
                                    checkUrl = false;
                                } else if(count == 6) {
                                    checkUrl = false;
                                } else {
                                    sleep(5000);
                                    count++;
                                }
                            } catch (Exception e) {
                                // A network error counts as a failed try in the same way as a
                                // non-200 response code.
                                Log.d(TAG, "Failed to check url: " + url, e);
                                if(count == 6) {
                                    checkUrl = false;
                                } else {
                                    sleep(5000);
                                    count++;
                                }
                            } finally {
                                // Each try's connection is closed before the next one is opened,
                                // on success and on failure alike.
                                if (con != null) {
                                    con.disconnect();
                                }
                            }
                        }
                        return null;
                    }

                    protected void onPostExecute(Void result) {
                        try {
                            // The handler is notified before the outcome is acted on, on both the
                            // success path and the error path.
                            if (handler != null) {
                                handler.show(false);
                                handler.done(innerContext);
                            }
                            if (isValid) {
                                Intent runIntent = new Intent(android.content.Intent.ACTION_VIEW);
                                // Limiting the intent to the VLC package makes the system open the
                                // stream there rather than offering other players.
                                runIntent.setPackage("org.videolan.vlc");

                                runIntent.setDataAndType(Uri.parse(url), "video/h264");
                                innerContext.startActivity(runIntent);
                            } else {
                                String msg = innerContext.getString(R.string.video_error_unknown_error);
                                Utils.AlertOk(innerContext, "", msg);
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "Failed to play url: " + url, e);
                        }
                    }

                    // An interrupt only cuts the pause short; polling continues with the next try.
                    private void sleep(long sleepDuration) {
                        try {
                            Thread.sleep(sleepDuration);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                };
                task.execute((Void[])null);
                ret = true;
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to play url: " + url, e);
        }
        return ret;
    }

    public static boolean checkVlc(Context context, Boolean showWarning) {
        boolean ret = false;

        final PackageManager packageManager = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when no package of this name is
            // installed, and that exception is how a missing VLC is detected.
            packageManager.getPackageInfo("org.videolan.vlc", 0);
            ret = true;
        } catch (PackageManager.NameNotFoundException e) {
            if(showWarning) {
                context.startActivity(new Intent(context, VLCWarningActivity.class));
            }
        }
        return ret;
    }
}

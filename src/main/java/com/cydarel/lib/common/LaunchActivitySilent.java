/*
 * Starts a target activity named in the intent extras after making sure the shared LibApplication
 * has loaded, without showing a screen of its own. onCreate reads the target package, activity and
 * a content id from the extras, or derives the id from a data URI. It then either calls
 * launchNavList at once when the application is already initialized, or runs SplahController,
 * which asks LibApplication.loadApp to load and waits up to one second. The load callback calls
 * launchNavList when the result asks for the app to launch, and launchNavList finishes this
 * activity whether or not a target was started.
 */
package com.cydarel.lib.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cydarel.lib.ui.controllers.SettingsServiceHandler;
import com.cydarel.lib.ui.controllers.SplashMessageHandler;

import java.util.List;

public class LaunchActivitySilent extends Activity {

    private static final String TAG = "LaunchActivitySilent";
    private Context mContext = null;
    /**
     * Content id from the CONTENT_ITEM extra or the data URI; 0 means none was found. It is
     * protected, so subclasses can read it.
     */
    protected int mContentId = 0;
    /**
     * Extra keys naming the target activity class and its package; both must be non-empty for
     * launchNavList to start anything.
     */
    public static final String OPEN_ACTIVITY = "OPEN_ACTIVITY";
    public static final String OPEN_PACKAGE = "OPEN_PACKAGE";
    private Thread mSplashTread = null;
    /**
     * Bundle.getString returns null for an absent key, so these can end up null despite the
     * empty-string defaults; launchNavList checks for both cases.
     */
    private String openActivity = "";
    private String openPackage = "";
    /**
     * Receives what the splash controller posts: MSG_SUCCEEDED before a launch, or MSG_FAILED when
     * the wait is interrupted.
     */
    private final Handler mSplashMessageHandler = new SplashMessageHandler(
            this, null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                this.openActivity = b.getString(OPEN_ACTIVITY);
                this.openPackage = b.getString(OPEN_PACKAGE);
                // A missing CONTENT_ITEM gives 0, which sends control to the URI parsing below.
                this.mContentId = b.getInt("CONTENT_ITEM", 0);
            }
        }

        // The id is taken from the data URI only when the extras supplied none.
        if (mContentId == 0) {
            //Received a Url
            try {
                Uri uri = (intent != null) ? intent.getData() : null;
                if (uri != null) {
                    String scheme = uri.getScheme();
                    String host = uri.getHost();
                    List<String> params = uri.getPathSegments();
                    if (params.size() >= 3) {
                    }

                    // Two path shapes are recognized. When the third segment is view.aspx, the
                    // first is the id: /123/x/view.aspx gives 123. When the first segment is view,
                    // the second is the id: /view/456/y gives 456. Fewer than three segments make
                    // get throw, and a non-numeric id makes parseInt throw; both land in the catch
                    // with mContentId left at 0.
                    String first = params.get(0);
                    String second = params.get(1);
                    if (params.get(2).equalsIgnoreCase("view.aspx")) {
                        mContentId = Integer.parseInt(first);
                    } else if (first.equalsIgnoreCase("view")) {
                        mContentId = Integer.parseInt(second);
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "Failed to mContentId: " + e.toString());
            }
        }

        mContext = this;
        LibApplication application = LibApplication.getInstance();
        // When LibApplication is already initialized there is nothing to load, and the target is
        // launched at once.
        if (!application.IsInitialized) {
            SplahController splash = new SplahController(mSplashMessageHandler,
                    this);
            // run is called directly, not through a Thread, so its wait loop executes inside
            // onCreate on the calling thread.
            splash.run();
        } else {
            //Launch nav list class
            launchNavList();
        }
    }

    /**
     * Starts the named component in a new task, clearing anything above an existing instance of
     * it, then finishes this activity in every case. With a null or empty name it only finishes.
     */
    public void launchNavList() {
        if (openActivity != null && openPackage != null
                && !openActivity.isEmpty() && !openPackage.isEmpty()) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(openPackage, openActivity));

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        exit();
    }

    private void exit() {
        finish();
    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception here, including when no thread is held in the field, is swallowed so
            // super.onDestroy still runs.
            mSplashTread.interrupt();
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    /**
     * Calls LibApplication.loadApp once and waits up to _splashTime milliseconds for a result
     * marked active; its callback decides whether to launch.
     */
    private class SplahController implements Runnable {
        private Handler mHandler = null;
        private Context mContext = null;

        /**
         * Starts as the controller's own empty result and is replaced by the callback's result,
         * which is the object the wait loop in run reads.
         */
        protected LoadAppResult mResult = null;
        protected int _splashTime = 1000; // 1 second

        private LoadAppInterface mLoadAppInterface = new LoadAppInterface() {
            @Override
            @SuppressLint("NewApi")
            public void onResults(LoadAppResult results, Context context) {
                if (results != null) {
                    mResult = results;
                    Boolean isValid = true;

                    if (mResult.mLaunchApp) {
                        if (mHandler != null) {
                            // The handler hears of success before launchNavList finishes the
                            // activity.
                            mHandler.sendMessage(Message.obtain(mHandler,
                                    LoadAppResult.MSG_SUCCEEDED));
                        }
                        launchNavList();
                    } else {
                        try {
                            // A finishing or destroyed activity marks the result as unusable; a
                            // failed cast or other error leaves isValid unchanged.
                            Activity activity = (Activity) mContext;
                            if (activity.isFinishing()) {
                                isValid = false;
                            }
                            // isDestroyed exists only from API 17, so the version check guards it
                            // and the lint suppression above covers the call.
                            if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
                                isValid = false;
                            }
                        } catch (Exception e) {
                        }
                        if (isValid) {
                            if (mResult.mFailedCode == LoadAppResult.MSG_FAILED_SETTINGS) {
                                isValid = true;
                                Activity activity = (Activity) mContext;
                                if (activity != null) {
                                    if (activity.isFinishing()) {
                                        isValid = false;
                                    }
                                    if (isValid) {
                                    }
                                }
                            } else if (mResult.mFailedCode == LoadAppResult.MSG_FAILED_NETWORK) {
                            }
                        }
                    }
                }
            }
        };

        private final Handler mSettingsServiceHandler;

        @Override
        public void run() {

            try {
                int ellapsedTime = 0;

                Boolean callMade = false;

                // Loads once, then polls every 100 ms until the current result reports mActive or
                // the budget runs out. Example: if loadApp returns after 300 ms the count is 300,
                // and seven 100 ms sleeps bring it to 1000, ending the loop; a callback that
                // stores an active result ends it sooner.
                while (!mResult.mActive && ellapsedTime < _splashTime) {
                    if (!callMade) {
                        long firstCheck = System.currentTimeMillis();

                        if (!callMade) {
                            callMade = true;
                            LibApplication.getInstance().loadApp(mHandler,
                                    mSettingsServiceHandler, mContext,
                                    mLoadAppInterface);
                        }
                        long secondCheck = System.currentTimeMillis();
                        // Time spent inside loadApp counts toward the one-second budget.
                        ellapsedTime += (secondCheck - firstCheck);
                    } else {
                        Thread.sleep(100);
                        ellapsedTime += 100;
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt during a sleep is reported as MSG_FAILED, with the reason string as
                // the message object.
                mResult.mFailedReason = "failed";
                // Notify the handler..

                if (mHandler != null) {
                    mHandler.sendMessage(Message.obtain(mHandler,
                            LoadAppResult.MSG_FAILED, mResult.mFailedReason));
                }
            } catch (Throwable t) {
                // Any other error propagates unchanged to onCreate.
                throw t;
            }
        }

        public SplahController(Handler handler, Context context) {
            this.mHandler = handler;
            this.mContext = context;
            this.mResult = new LoadAppResult();
            // The settings handler wraps the same context and handler and is passed to loadApp
            // alongside them.
            this.mSettingsServiceHandler = new SettingsServiceHandler(
                    context, handler);
        }
    }

}

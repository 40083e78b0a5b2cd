/*
 * Startup screen that works out which content to open, makes sure the shared application state is
 * loaded, and then hands off to a content view or the navigation list before finishing itself.
 * onCreate first reads a content id and path from the intent extras and copies two optional
 * preference flags into LibApplication. When no id was given, it tries to take one from the
 * intent's data URI. If LibApplication already reports IsInitialized it launches at once;
 * otherwise SplahController starts loading, and its callback either launches or shows an error
 * dialog whose buttons launch or exit. launchNavList always finishes the activity after starting
 * the next screen.
 */
package com.cydarel.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.common.LoadAppInterface;
import com.cydarel.lib.common.LoadAppResult;
import com.cydarel.lib.ui.controllers.SettingsServiceHandler;
import com.cydarel.lib.ui.controllers.SplashMessageHandler;
import com.cydarel.lib.util.DeviceUtil;

import java.util.List;

public class LaunchActivity extends Activity
{

    private ProgressBar mLoadingProgress = null;

    private TextView mLoadMessage;

    private Context mContext = null;

    /**
     * Id of the content item to open directly; 0 means none, and launchNavList opens a content
     * view only when this is positive.
     */
    private int mContentId = 0;

    /**
     * Path handed to the navigation list when no content id is set; Bundle.getString returns null
     * for a missing key, so a launch with extras but no CONTENT_PATH replaces the empty default
     * with null.
     */
    private String mPath = "";

    private Thread mSplashTread = null;

    /**
     * Receives load progress and result messages; it is built in onCreate around the load message
     * view and is shared with SplahController and its settings handler.
     */
    private android.os.Handler mSplashMessageHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // A missing CONTENT_ITEM key leaves the id at 0, which lets the URL check below run.
            mContentId = extras.getInt("CONTENT_ITEM", 0);
            mPath = extras.getString("CONTENT_PATH");

            // for external player
            if (extras.containsKey("PREF_EXTERNAL_PLAYER"))
            {
                // Flags are copied only when their key is present, so an absent flag leaves the
                // application's current setting untouched rather than forcing it to false.
                Boolean externalPlayer = extras
                        .getBoolean("PREF_EXTERNAL_PLAYER");
                LibApplication app = LibApplication.getInstance();
                app.setUseExternalPlayer(externalPlayer);
            }
            if (extras.containsKey("PREF_NO_FILE_RECORDINGS"))
            {
                Boolean noFileRec = extras
                        .getBoolean("PREF_NO_FILE_RECORDINGS");
                LibApplication app = LibApplication.getInstance();
                app.setDeleteLocalRecordingsNoFile(noFileRec);
            }
        }

        // Check if coming from a URL scheme
        if (mContentId == 0)
        {
            // Runs only when the extras gave no id, and reads the id from the data URI's path
            // segments. Example: path /1234/x/view.aspx gives segments 1234, x, view.aspx, so the
            // third matches and the id is 1234; path /view/1234/x has view first, so the id 1234
            // comes from the second segment. Fewer than three segments or a non-numeric id throws,
            // the catch swallows it and the id stays 0.
            try
            {
                Uri data = getIntent().getData();

                if (data != null)
                {
                    String scheme = data.getScheme();
                    String host = data.getHost();

                    List<String> params = data.getPathSegments();
                    if (params.size() >= 3)
                    {
                    }

                    String first = params.get(0);
                    String second = params.get(1);

                    if (params.get(2).equalsIgnoreCase("view.aspx"))
                    {
                        mContentId = Integer.parseInt(first);
                    }
                    else if (first.equalsIgnoreCase("view"))
                    {
                        mContentId = Integer.parseInt(second);
                    }
                }
            }
            catch (Exception ex)
            {
            }
        }

        // The layout must be set before findViewById, because both views are looked up in it.
        setContentView(R.layout.startup_view);

        mLoadMessage = (TextView) findViewById(R.id.loadMessage);
        mLoadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);
        mContext = this;
        // Created after the text view is found so that the handler has the view it updates.
        mSplashMessageHandler = new SplashMessageHandler(mContext, mLoadMessage);

        LibApplication app = LibApplication.getInstance();

        // IsInitialized means an earlier launch already loaded the application, so loading and
        // waiting are skipped.
        if (app.IsInitialized)
        {
            // Go right to screen select. Already loaded.
            launchNavList();
        }
        else
        {
            SplahController splash = new SplahController(mSplashMessageHandler,
                    this);
            // run() is called directly, not on a new thread, so its wait loop runs inside onCreate
            // before the method returns.
            splash.run();
        }
    }

    /**
     * Starts application loading and then waits up to _splashTime ms for mResult.mActive. The
     * outcome arrives through mLoadAppInterface.onResults, which either launches the next screen
     * or shows one of three error dialogs, depending on the failure code and on whether the device
     * is a cloud antenna.
     */
    private class SplahController implements Runnable
    {
        private Handler mHandler = null;

        private Context mContext = null;

        /**
         * Starts as a fresh LoadAppResult so that run() has an mActive flag to poll; onResults
         * replaces it with the result it receives.
         */
        protected LoadAppResult mResult = null;

        protected int _splashTime = 1000; // time to display the splash screen in ms

        private LoadAppInterface mLoadAppInterface = new LoadAppInterface()
        {
            @Override
            @SuppressLint("NewApi")
            public void onResults(LoadAppResult _r, Context _c)
            {
                // A null result is ignored, which leaves the splash screen as it is.
                if (_r != null)
                {
                    mResult = _r;

                    // On success the handler is told first, then the next screen is launched and
                    // this activity finishes.
                    if (mResult.mLaunchApp)
                    {
                        // send a message to the splash screen
                        if (mHandler != null)
                        {
                            // MSG_SUCCEEDED tells the splash handler that the launch succeeded.
                            // MSG_FAILED, sent from run(), carries a failure reason.
                            mHandler.sendMessage(Message.obtain(mHandler, LoadAppResult.MSG_SUCCEEDED));
                        }

                        launchNavList();
                    }
                    else
                    {
                        // Dialogs need a live activity, so a finishing activity, or from API 17 a
                        // destroyed one, suppresses every error dialog; isDestroyed only exists
                        // from that level, hence the version check. If the context is not an
                        // Activity, the cast throws and the catch leaves isValid true.
                        Boolean isValid = true;

                        try
                        {
                            Activity activity = (Activity) mContext;
                            if (activity.isFinishing())
                                isValid = false;

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                            {
                                if (activity.isDestroyed())
                                    isValid = false;
                            }
                        }
                        catch (Exception ex)
                        {
                        }

                        if (isValid == true)
                        {
                            // Otherwise show the error
                            if (mResult.mFailedCode == LoadAppResult.MSG_FAILED_SETTINGS
                                    && !DeviceUtil.isCloudAntenna())
                            {
                                // Settings failure on a device that is not a cloud antenna: the
                                // spinner is hidden, and the dialog offers only OK, which closes
                                // the activity without launching anything.
                                if (mLoadingProgress != null)
                                    mLoadingProgress.setVisibility(View.GONE);
                                Boolean isValidActivity = true;
                                // See if there is an activity we should tie this dialog to
                                Activity activity = (Activity) mContext;
                                if (activity != null)
                                {
                                    if (activity.isFinishing())
                                        isValidActivity = false;
                                    if (isValidActivity)
                                        new AlertDialog.Builder(mContext)
                                                .setTitle(
                                                        getString(R.string.ui_status_error))
                                                .setMessage(
                                                        getString(R.string.ui_status_error_network_settings))
                                                .setNeutralButton(
                                                        getString(R.string.ui_ok),
                                                        new DialogInterface.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int whichButton)
                                                            {
                                                                exit();
                                                            }
                                                        }).show();
                                }
                            }
                            else if (mResult.mFailedCode == LoadAppResult.MSG_FAILED_NETWORK
                                    || (mResult.mFailedCode == LoadAppResult.MSG_FAILED_SETTINGS && DeviceUtil
                                    .isCloudAntenna()))
                            {
                                // Network failure, or settings failure on a cloud antenna: the
                                // user may still continue. On a cloud antenna OK, cancel and
                                // dismiss all launch; because launchNavList finishes the activity,
                                // the dismiss that follows OK or cancel sees isFinishing and does
                                // not launch a second time. On other devices Yes launches and No
                                // exits.
                                if (mLoadingProgress != null)
                                    mLoadingProgress.setVisibility(View.GONE);

                                // Limited connectivity
                                if (DeviceUtil.isCloudAntenna())
                                    new AlertDialog.Builder(mContext)
                                            .setTitle(
                                                    getString(R.string.ui_status_error))
                                            .setOnCancelListener(
                                                    new DialogInterface.OnCancelListener()
                                                    {
                                                        @Override
                                                        public void onCancel(
                                                                DialogInterface dialog)
                                                        {
                                                            launchNavList();
                                                        }
                                                    })
                                            .setOnDismissListener(
                                                    new DialogInterface.OnDismissListener()
                                                    {
                                                        @Override
                                                        public void onDismiss(
                                                                DialogInterface dialog)
                                                        {
                                                            if (!isFinishing())
                                                                launchNavList();
                                                        }
                                                    })
                                            .setMessage(
                                                    getString(R.string.ui_status_error_network_limited_freeair))
                                            .setPositiveButton(
                                                    getString(R.string.ui_ok),
                                                    new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int whichButton)
                                                        {
                                                            launchNavList();
                                                        }
                                                    }).show();
                                else
                                    new AlertDialog.Builder(mContext)
                                            .setTitle(
                                                    getString(R.string.ui_status_error))
                                            .setMessage(
                                                    getString(R.string.ui_status_error_network_limited))
                                            .setPositiveButton(
                                                    getString(R.string.ui_yes),
                                                    new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int whichButton)
                                                        {
                                                            launchNavList();
                                                        }
                                                    })
                                            .setNegativeButton(
                                                    getString(R.string.ui_no),
                                                    new DialogInterface.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int whichButton)
                                                        {
                                                            exit();
                                                        }
                                                    }).show();
                            }
                            else
                            {
                                // Any other failure code gets a generic network error whose only
                                // button exits.
                                if (mLoadingProgress != null)
                                    mLoadingProgress.setVisibility(View.GONE);
                                new AlertDialog.Builder(mContext)
                                        .setTitle(
                                                getString(R.string.ui_status_error))
                                        .setMessage(
                                                getString(R.string.ui_status_error_network))
                                        .setNeutralButton(
                                                getString(R.string.ui_ok),
                                                new DialogInterface.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int whichButton)
                                                    {
                                                        exit();
                                                    }
                                                }).show();
                            }
                        }
                    }
                }
            }
        };

        private final Handler mSettingsServiceHandler;

        public SplahController(Handler _handler, Context _context)
        {
            mHandler = _handler;
            mContext = _context;
            // Needs mContext and mHandler, so those two are assigned before it.
            mSettingsServiceHandler = new SettingsServiceHandler(mContext, mHandler);
            // A fresh result has mActive unset, so the wait loop in run() can start.
            mResult = new LoadAppResult();
        }

        @Override
        public void run()
        {
            try
            {
                // waited counts milliseconds. The first pass calls loadApp once and adds however
                // long that call took; later passes each sleep 100 ms. Example: if loadApp returns
                // after 300 ms and mActive never turns true, seven sleeps bring waited to 1000 and
                // the loop ends, while onResults can still arrive later through the callback.
                int waited = 0;
                Boolean madeCall = false;
                while (mResult.mActive == false && waited < _splashTime)
                {
                    // on the first pass make the call
                    if (madeCall == false)
                    {
                        long mStart = System.currentTimeMillis();
                        // if this is the first call, make the call
                        if (madeCall == false)
                        {
                            madeCall = true;
                            LibApplication.getInstance().loadApp(mHandler,
                                    mSettingsServiceHandler, mContext,
                                    mLoadAppInterface);
                        }

                        long mEnd = System.currentTimeMillis();
                        waited += (int)(mEnd - mStart);
                    }
                    else
                    {
                        Thread.sleep(100);
                        waited += 100;
                    }
                }
            }
            catch (InterruptedException e)
            {
                // Interrupted while sleeping: a start failure is reported through the handler,
                // with the reason text as the message object.
                mResult.mFailedReason = getString(R.string.ui_status_start_failed);
                if (mHandler != null)
                {
                    mHandler.sendMessage(Message.obtain(mHandler, LoadAppResult.MSG_FAILED,
                            mResult.mFailedReason));
                }
            }
        }
    }

    /**
     * Opens the content view when an id was found, otherwise the navigation list at mPath, then
     * finishes this activity so the startup screen does not stay on the back stack.
     */
    void launchNavList()
    {
        if (mContentId > 0)
            CydarelApplication.getInstance().launchContentView(this, mContentId,
                    false);
        else
            CydarelApplication.getInstance().launchNavList(this, mPath);

        exit();
    }

    private void exit()
    {
        finish();
    }

    @Override
    protected void onDestroy()
    {
        try
        {
            // Any exception from the interrupt, including when no thread is set, is ignored so
            // that super.onDestroy is always reached.
            mSplashTread.interrupt();
        }
        catch (Exception ex)
        {
            // OK
        }
        super.onDestroy();
    }
}

/*
 * Collects an email address, checks it locally, then runs account activation on a background
 * AsyncTask through AccountService. On a valid reply it stores the user id and email in
 * LibApplication and asks DeviceUtil.IsDeviceActive whether the device is active. When the task
 * finishes, the progress handler is closed, the button is re-enabled and an alert reports success
 * or the failure reason. The activity is itself a DialogInterface.OnClickListener whose onClick
 * sets the ACCOUNT_ACTIVE result and finishes.
 */
package com.cydarel.lib.ui.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydarel.lib.R;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.service.AccountService;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.service.results.ActivateAccountResult;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.Utils;

public class ActivateEnterEmailActivity extends Activity
    implements   DialogInterface.OnClickListener
{

    private static final String TAG = "ActEnterEmailActivity";

    public static final String  SERVICE_LEVEL = "SERVICE_LEVEL";
    public static final String  SERVICE_LEVEL_INFO = "SERVICE_LEVEL_INFO";

    /**
     * Result code handed to setResult when this activity's dialog listener fires.
     */
    public static final int ACCOUNT_ACTIVE = 1000;

    private boolean mTermsAccepted = false;

    protected Activity mActivity = null;

    private TextView mPrivacyText = null;
    private TextView mTermsText = null;

    private TextView mEmail = null;
    private Button mCreateButton = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mActivity = this;

        if (Build.VERSION.SDK_INT >= 11)
        {
        }

        setupViews();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void setupViews()
    {
        setContentView(R.layout.activate_enter_email);

        mEmail = (TextView)findViewById(R.id.email);
        mCreateButton = ((Button)findViewById(R.id.activateBtn));

        mCreateButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {

                createAccount();
            }
        });

        // Debug builds pre-fill the test user name and enable the button, so activation can be
        // tried without typing an address.
        if (Constants.Debug())
        {
            mEmail.setText(Constants.TEST_USER_NAME);
            mCreateButton.setEnabled(true);
        }

        LibApplication app = LibApplication.getInstance();
        app.getTracker().trackPageView("Account/ActivateEmail");
    }

    private void createAccount()
    {
        final String email = mEmail.getText().toString();

        // The empty check comes first, so a blank field gets the "enter email" text rather than
        // the invalid-characters message.
        if (email.length() == 0 )
        {
            Utils.AlertOk(this, getString(R.string.error_dialog_title), getString(R.string.account_email));
            return;
        }

        if (!Utils.validateEmail(email))
        {
            Utils.AlertOk(this, getString(R.string.error_dialog_title), getString(R.string.invalid_email_chars));
            return;
        }

        final DefaultServiceHandler handler;

        // Disabled so a second tap cannot start another activation while one is running;
        // onPostExecute re-enables it whatever the outcome.
        mCreateButton.setEnabled(false);

        final String msgStatus = getString(R.string.message_activate_account);


        // The same handler shows the status text, is given to AccountService so the service can
        // report through it, and is closed by done(activity) in onPostExecute.
        handler = new DefaultServiceHandler(this, msgStatus, Boolean.valueOf(true));

        handler.show(true);

        final ActivateEnterEmailActivity activity = this;

        AsyncTask<Void, Void, Void>  mAddDeviceTask = new AsyncTask <Void, Void, Void>()
        {
            // These task fields are written in doInBackground and read in onPostExecute, which
            // AsyncTask runs on the UI thread after the background work returns.
            ActivateAccountResult response = null;
            Boolean loginSuccess = false;
            String msg = "";

            @Override
            protected Void doInBackground(Void... params) {
                LibApplication app = LibApplication.getInstance();

                AccountService service = new AccountService(handler, activity);

                response = service.ActivateAccount(email);

                // Three outcomes: a valid reply goes on to the device check, an invalid reply
                // keeps the server's Message, and a null reply falls back to the service's
                // mStatusInfo.
                if( response!= null && response.IsValid)
                {
                    app.setUserId(response.UserId);
                    app.setUser(email);


                    // loginSuccess comes only from this device check, so a valid activation on a
                    // device reported inactive is still shown as a failure with the fallback
                    // reason.
                    loginSuccess = DeviceUtil.IsDeviceActive(activity, true, false, false, true, 0, "");
                }
                else if( response != null && !response.IsValid)
                {
                    msg = response.Message;
                }
                else
                {
                    msg = service.mStatusInfo;
                }

                return null;
            }
            protected void onPostExecute(Void result)
            {
                handler.done(activity);
                mCreateButton.setEnabled(true);

                if(loginSuccess)
                {
                    Utils.AlertOkHandler(activity, getString(R.string.InfoTitle), getString(R.string.activate_account_success));
                }
                else
                {
                    // An empty reason, for example after a valid reply with an inactive device, is
                    // replaced by the contact-support text so the failure alert never shows a
                    // blank reason.
                    if (msg.length() == 0)
                    {
                        msg = getString(R.string.contact_support);
                    }
                    // activate_account_failed is used as a format string whose placeholder
                    // receives msg.
                    String err = String.format(getString(R.string.activate_account_failed), msg);
                    Utils.AlertOkHandler(activity, getString(R.string.error_dialog_title), err);
                }

            } //onPostExecute


        }; //mAddDeviceTask

        // doInBackground ignores its parameters, so null is passed.
        mAddDeviceTask.execute((Void[])null);

    }



    /**
     * Any dialog button reported to this listener, whatever its which value, ends the activity
     * with ACCOUNT_ACTIVE.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.d(TAG, "onClick setting result to " + ACCOUNT_ACTIVE);
        setResult(ACCOUNT_ACTIVE);
        finish();

    }




}

/*
 * Presents an email and password sign-in screen, checks the input, then runs AccountUtil.login on
 * a background thread while a DefaultServiceHandler shows progress. On success it returns
 * RESULT_OK and finishes. On failure it re-enables the button, reveals the password-reminder
 * button and saves the typed email in shared preferences, so the next setupViews prefills it.
 * onResume closes the screen at once with RESULT_OK when the application already holds a non-empty
 * user id, unless the FORCE_LOGIN extra was true.
 */
package com.cydarel.app.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.util.AccountUtil;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.Utils;

public class LoginActivity extends Activity {

	/**
	 * Intent extra key; when true, onResume keeps the screen open even if a user id is already
	 * present.
	 */
	public static final String FORCE_LOGIN = "FORCE_LOGIN";
	public static final int LOGIN_VIEW_RESULT = 1;

	private Button mLoginButton = null;
	private Button mPasswordRemindButton = null;
	private EditText mLoginName = null;
	private EditText mLoginPassword = null;
	@SuppressWarnings("unused")
	private long mAccountContext = 0;
	private SharedPreferences mPrefs = null;
	/**
	 * Read once in onCreate and cleared after a successful login; onResume checks it on every
	 * resume.
	 */
	private Boolean mForceLogin = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// We need this to make full screen for cydaRel in older versions of android
		if(Build.VERSION.SDK_INT < 11) {
			if (DeviceUtil.fullDisplayMode()) {
				this.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			}
		}

		// Without extras mForceLogin stays false, so an already logged-in user is sent straight
		// back by onResume.
		Bundle extras = getIntent().getExtras();
		if( extras != null )
			mForceLogin = extras.getBoolean(FORCE_LOGIN, false);
		
		setupViews();
		CydarelApplication cydarelApp = CydarelApplication.getInstance();
		cydarelApp.getTracker().trackPageView("Account/Login");
	
	}

	private void setupViews() {
		setContentView(R.layout.activate_login);
		// Preferences file named after the package, opened with mode 0 (private); it holds the
		// last email under the user_email string key.
		mPrefs = getSharedPreferences(getPackageName(), 0);
		String lastUsername = mPrefs.getString(getString(R.string.user_email), "");
		mLoginButton = (Button) findViewById(R.id.login_button);
		// The button starts disabled and is enabled by either password-field listener below;
		// onFocusChange enables it whether focus is gained or lost.
		mLoginButton.setEnabled(false);
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
		mLoginName = (EditText) findViewById(R.id.login_entry);
		mLoginName.setText(lastUsername);
		mLoginPassword = (EditText) findViewById(R.id.password_entry);
		mLoginPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mLoginButton.setEnabled(true);				
			}
		});
		mLoginPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLoginButton.setEnabled(true);				
			}
		});
		
		mPasswordRemindButton = (Button) findViewById(R.id.password_remind_button);
		mPasswordRemindButton.setVisibility(View.GONE);
		mPasswordRemindButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				passwordRemind();
			}
		});

		// In debug builds the test credentials overwrite the saved username set just above.
		if (Constants.Debug()) {
			mLoginName.setText(Constants.TEST_USER_NAME);
			mLoginPassword.setText(Constants.TEST_PASSWORD);
		}
	}

	/**
	 * Checks run in order (empty email, email format, empty password); the first one that fails
	 * shows an alert and returns before any network work starts.
	 */
	private void login() {

		final String username = mLoginName.getText().toString();
		final String password = mLoginPassword.getText().toString();
		
		if( username == null || username.length() == 0 ) {
			Utils.AlertOk(this, getString(R.string.error_login), getString(R.string.error_login_email));
			return;
		}
		
		if( !Utils.validateEmail(username)) {
			Utils.AlertOk(this, getString(R.string.error_login), getString(R.string.invalid_email_chars));
			return;
		}
		
		if( password == null || password.length() == 0 ) {
			Utils.AlertOk(this, getString(R.string.error_login), getString(R.string.error_login_password));
			return;
		}

		// Disabled so a second tap cannot start another login while the task runs; only the
		// failure branch turns it back on.
		mLoginButton.setEnabled(false);
		final DefaultServiceHandler handler = new DefaultServiceHandler(this
				, getString(R.string.ui_status_loading_signin_account)
				, true);
		handler.show(true);
		final Context activity = this;

		AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>() {

			// Written on the background thread and read in onPostExecute on the UI thread, which
			// AsyncTask runs after doInBackground completes.
			Boolean loginSuccess = false;

			@Override
			protected Void doInBackground(Void... params) {
				loginSuccess = AccountUtil.login(username, password, activity, handler);

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Called before branching so the progress indicator is dismissed in both the
				// success and the failure case.
				handler.done(activity);
				if( loginSuccess ) {
					mForceLogin = false; // no need to block anymore
					Utils.Toast(activity.getString(R.string.login_success), activity);
					setResult(Activity.RESULT_OK);
					finish();
				}
				else {
					mLoginButton.setEnabled(true);
					mPasswordRemindButton.setVisibility(View.VISIBLE);
					// save the name in case they want to try again.
					mPrefs.edit().putString(getString(R.string.user_email), username).commit();
					Utils.AlertOk(activity, getString(R.string.error_login), getString(R.string.login_error));
				}
			}

		};
		mTask.execute((Void[]) null);

	}

	/**
	 * Sends the current contents of the email field, which may differ from the saved value, under
	 * the "username" extra.
	 */
	private void passwordRemind() {
		final String username = mLoginName.getText().toString();
		Intent i = new Intent(this, ForgotPasswordActivity.class);
		i.putExtra("username", username);
		startActivity(i);
	}

	// Need to "finish" this activity when user is already logged in.
	@Override
	protected void onResume() {
		super.onResume();
		if( !mForceLogin ) { // not forced, leave if already logged in.
			CydarelApplication cydarelApp = CydarelApplication.getInstance();
			// An empty user id means nobody is signed in; any other value finishes this screen as
			// a successful login.
			if (cydarelApp.getUserId_2().length() != 0) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}
}

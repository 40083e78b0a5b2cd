/*
 * Walks a user through resetting a forgotten password in three steps on one screen: looking up the
 * email to get a security question, verifying the answer, then setting a new password and signing
 * in. Each step has its own layout, and a successful server reply hides the current layout and
 * shows the next. Every server call runs in an AsyncTask that disables its button while the call
 * runs, re-enables it afterwards and shows an error alert on failure. Later steps reuse the email
 * and question text left in the earlier fields.
 */
package com.cydarel.app.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.util.AccountUtil;
import com.cydarel.lib.service.AccountService;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.service.results.AccountPasswordChangeResponse;
import com.cydarel.lib.service.results.PasswordReminderResponse;
import com.cydarel.lib.service.results.PasswordReminderVerify;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.Utils;

public class ForgotPasswordActivity extends Activity {

	private LinearLayout mEmailLayout = null;
	private Button mLookupButton = null;
	private EditText mLoginName = null;

	private LinearLayout mQuestionLayout = null;
	private TextView mQuestion = null;
	private EditText mAnswer = null;
	private Button mVerifyButton = null;

	private LinearLayout mPasswordLayout = null;
	private EditText mLoginPassword = null;
	private EditText mConfirmLoginPassword = null;
	private Button mChangeButton = null;

	private SharedPreferences mPrefs = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT < 11) {
			if (DeviceUtil.fullDisplayMode()) {
				setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			}
		}
		setupViews();
	}
	
	private void setupViews() {
		setContentView(R.layout.activate_password_remind);

		mEmailLayout = (LinearLayout)findViewById(R.id.account_lookup_layout);

		mQuestionLayout = (LinearLayout)findViewById(R.id.account_questions_layout);
		// Only the email step is visible at start; the other two layouts are revealed by
		// successful replies.
		mQuestionLayout.setVisibility(View.GONE);
		
		mPasswordLayout = (LinearLayout)findViewById(R.id.account_change_password_layout);
		mPasswordLayout.setVisibility(View.GONE);
		
		// An email passed in by the caller takes priority; otherwise the last signed-in email is
		// read from the package-named preferences, falling back to an empty string.
		String lastUsername = this.getIntent().getStringExtra("username");

		mPrefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		
		// No email passed in, use the last email logged in
		if (lastUsername == null || lastUsername.length() == 0) {
			lastUsername = mPrefs.getString(getString(R.string.user_email), "");
		}
		
		// Set initial screen to the get email screen
		mLoginName = (EditText)findViewById(R.id.login_entry);
		mLoginName.setText(lastUsername);
		mLookupButton = (Button)findViewById(R.id.account_lookup_button);
		
		// Focusing or tapping the field re-enables the lookup button, which a running lookup
		// disables.
		mLoginName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		    	mLookupButton.setEnabled(true);
		    }
		});
		mLoginName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mLookupButton.setEnabled(true);
		    }
		});

		
		mLookupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lookupEmail();
			}
		});		
		
		// Question
		mQuestion = (TextView)findViewById(R.id.security_questions); 
		
		// Answer
		mAnswer = (EditText)findViewById(R.id.security_answer);
		mVerifyButton = (Button)findViewById(R.id.verify_answer_button);

		// The same re-enable pattern as the email field, here for the verify button.
		mAnswer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		    	mVerifyButton.setEnabled(true);
		    }
		});
		mAnswer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mVerifyButton.setEnabled(true);
		    }
		});

		
		mVerifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyAccount();
			}
		});		
		
		// Change password
		mLoginPassword = (EditText) findViewById(R.id.password_entry);
		mChangeButton = (Button)findViewById(R.id.change_password_button);

		mConfirmLoginPassword = (EditText)findViewById(R.id.confirm_password);
		
		// Only a tap on the confirm field re-enables the change button; unlike the other two entry
		// fields, it has no focus listener.
		mConfirmLoginPassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mChangeButton.setEnabled(true);
		    }
		});

		mChangeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Perform change password 
				passwordChange();
			}
		});		
		
		// With a known email, the question is fetched at once and the manual lookup tap is
		// skipped. This call comes after all views and listeners are set, because the reply fills
		// mQuestion and switches layouts.
		if (lastUsername.length() != 0) {
			lookupEmail();
		}
		
		CydarelApplication app = CydarelApplication.getInstance();
		app.getTracker().trackPageView("Account/ForgotPassword");
	}
	
	/**
	 * Checks for an empty and then a malformed email before any network call. msg starts as the
	 * service's mStatusInfo, which is what the alert shows when no response comes back at all; a
	 * non-null but invalid response replaces it with its own Message.
	 */
	private void lookupEmail() {
		String username = mLoginName.getText().toString();

		if (username == null || username.length() == 0) {
			Utils.AlertOk(this, getString(R.string.error_login), getString(R.string.error_login_email));
		} else if (!Utils.validateEmail(username)) {
			Utils.AlertOk(this, getString(R.string.error_login), getString(R.string.invalid_email_chars));
		} else {

			// Disabled to block repeated lookups while the request runs; onPostExecute re-enables
			// it on both outcomes.
			mLookupButton.setEnabled(false);

        	//Show connecting... status
        	final DefaultServiceHandler handler = new DefaultServiceHandler(this, "Connecting...", true);

        	final ForgotPasswordActivity activity = this;
        	final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                // Task fields carry the results from the background thread to onPostExecute on the
                // main thread.
                PasswordReminderResponse response = null;
                String msg = "";  

                @Override
                protected Void doInBackground(Void... args) {
                    AccountService mAccountService = new AccountService(handler, activity);
                    
                    CydarelApplication app = CydarelApplication.getInstance();

            		response = mAccountService.GetPasswordReminder(
            				username, 
            				app.getSessionId());

            		msg = mAccountService.mStatusInfo;
            		return null;
                }

                @Override
                protected void onPostExecute(Void unused) {
                	mLookupButton.setEnabled(true);

                	if ((response != null) && response.IsValid) {
            			mQuestion.setText(response.Question);
            			mEmailLayout.setVisibility(View.GONE);
            			mQuestionLayout.setVisibility(View.VISIBLE);
                	} 
                	else {
                		if (response != null) {
                			msg = response.Message;
                		}
                		Utils.AlertOk(activity, getString(R.string.error_login), msg);
                	}
                }
            };
		    	
	        task.execute((Void[]) null);
		}
	}

	/**
	 * Sends the email, the question text as displayed and the typed answer together with the
	 * session id. Nothing is checked locally, so an empty answer still goes to the server. A valid
	 * reply swaps the question layout for the password layout.
	 */
	private void verifyAccount() {
		final String email = mLoginName.getText().toString();
		final String question = mQuestion.getText().toString();
		final String answer = mAnswer.getText().toString();
		
		mVerifyButton.setEnabled(false);

    	//Show connecting... status
    	final DefaultServiceHandler handler = new DefaultServiceHandler(this, "Connecting...", true);

    	final ForgotPasswordActivity activity = this;
    	final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            PasswordReminderVerify response = null;
            String msg = "";  

            @Override
            protected Void doInBackground(Void... args) {
            	CydarelApplication app = CydarelApplication.getInstance();
            	AccountService mAccountService = new AccountService(handler, activity);
            
	    		response = mAccountService.VerifyAccountQuestionAnswer(
	    				email, 
	    				question, 
	    				answer, 
	    				app.getSessionId());

	    		msg = mAccountService.mStatusInfo;
	    		return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
            	mVerifyButton.setEnabled(true);

            	if ((response != null) && response.IsValid) {
        			mQuestionLayout.setVisibility(View.GONE);
        			mPasswordLayout.setVisibility(View.VISIBLE);
            	}
            	else {
            		if (response != null) {
            			msg = response.Message;
            		}
            		Utils.AlertOk(activity, getString(R.string.error_login), msg);
            	}
            }
        };
	    	
        task.execute((Void[]) null);
	    	    	
	}

	/**
	 * Requires a non-empty password that matches the confirmation before calling the service. The
	 * service receives the email, question and answer again along with the new password, and only
	 * a valid change leads to a sign-in.
	 */
	private void passwordChange() {
		final String email = mLoginName.getText().toString();
		final String question = mQuestion.getText().toString();
		final String answer = mAnswer.getText().toString();
		final String password = mLoginPassword.getText().toString();
		final String confirmPassword = mConfirmLoginPassword.getText().toString();
				
		if (password == null || password.length() == 0) {
			Utils.AlertOk(this, getString(R.string.error_login), getString(R.string.error_login_password));
		} else if (!confirmPassword.equals(password)) {
			Utils.AlertOk(this, getString(R.string.error_login), getString(R.string.PasswordMismatch));
		} else {
			mChangeButton.setEnabled(false);

        	//Show connecting... status
        	final DefaultServiceHandler handler2 = new DefaultServiceHandler(this, "Signing in...", true);
        	final DefaultServiceHandler handler = new DefaultServiceHandler(this, "Connecting...", true);

        	final ForgotPasswordActivity activity = this;
        	final AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                AccountPasswordChangeResponse response = null;
                String msg = "";  
                Boolean loginSuccess = false;

                @Override
                protected Void doInBackground(Void... args) {
                	CydarelApplication app = CydarelApplication.getInstance();
                	AccountService mAccountService = new AccountService(handler, activity);

	        		response = mAccountService.ChangeAccountPassword(
	        				email, 
	        				question, 
	        				answer, 
	        				password, 
	        				app.getSessionId());

	        		msg = mAccountService.mStatusInfo;

	        		if (response != null && response.IsValid) {
	        			// The sign-in runs on the same background thread straight after the
	        			// change, using the new password.
	        			loginSuccess = AccountUtil.login(email, password, activity, handler2);
	        		}
	        		return null;
                }

                @Override
                protected void onPostExecute(Void unused) {
                	mChangeButton.setEnabled(true);

                	// Only a successful sign-in closes the screen. Example: a valid change with a
                	// failed sign-in leaves loginSuccess false, so the alert shows the change
                	// response's Message.
                	if (loginSuccess) {
                		Utils.Toast(activity.getString(R.string.login_success), activity);
                		finish();
                	} else {
                		if (response != null) {
                			msg = response.Message;
                		}
                		Utils.AlertOk(activity, getString(R.string.error_login), msg);
                	}
                }
            };
		    	
	        task.execute((Void[]) null);

		}
	}

	/**
	 * Closes the screen whenever the application reports a non-empty getUserId_2. The check runs
	 * on every resume, including the first one after onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		CydarelApplication app = CydarelApplication.getInstance();
		if (app.getUserId_2().length() != 0) {
			finish();
		}
	}
	
}

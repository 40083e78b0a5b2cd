/*
 * Account-creation screen that builds a sign-up form, lets the user check a screen name's
 * availability, validates every field and then submits the account on a background thread, logging
 * in with the new credentials once creation succeeds. The terms checkbox decides whether the
 * create button is enabled, and that flag survives configuration changes through the retained
 * non-configuration instance, which setupViews reads back. Each network call disables its button,
 * runs in an AsyncTask, and in onPostExecute re-enables the button and shows the outcome in an
 * alert. The activity is also a dialog click listener, and any click reported to it closes the
 * screen.
 */
package com.cydarel.app.ui.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.util.AccountUtil;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.service.AccountService;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.service.results.CreateAccountResponse;
import com.cydarel.lib.util.ActivityUtil;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.Utils;

public class CreateAccountActivity extends Activity implements DialogInterface.OnClickListener {
	private Button mScreenNameValidateButton = null;
	private Button mCreateButton = null;
	private CheckBox mTermsAgree = null;
	private TextView mTermsAgreeText = null;
	private CheckBox mRecvNews = null;
	Spinner mQuestions = null;
	EditText mfirst_name = null;
	EditText mLastName = null;
	EditText mEmail = null;
	EditText mPasswordEntry = null;
	EditText mConfirmPassword = null;
	EditText mScreenName = null;
	EditText mSecurityAnswer = null;
	/**
	 * Holds this activity so the anonymous listeners can pass it to ActivityUtil.showWebView and
	 * read string resources through it.
	 */
	protected Activity mActivity = null;

	private TextView mPrivacyText = null;

	private TextView mTermsText = null;

	@SuppressWarnings("unused")
	private long mAccountContext = 0;
	/**
	 * Mirrors the terms checkbox and decides whether the create button is enabled; it is retained
	 * across configuration changes so a rotation does not disable the button again.
	 */
	private boolean mTermsAccepted = false;
	
    /**
     * Returns the boxed terms flag; setupViews casts it back to Boolean after the activity is
     * recreated.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
    	return mTermsAccepted;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        mActivity = this;
        
        // The theme is chosen before setupViews calls setContentView, because a theme set after
        // the layout is inflated would not apply to it; Honeycomb and later keep the manifest
        // theme.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
	        if(DeviceUtil.fullDisplayMode())
	        {
	        	setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	        }
	        else
	        {
	        	setTheme(R.style.CustomTheme_Blue);
	        }
        }
        setupViews();
       	
    }

    @Override
	public void onDestroy()
	{
    	super.onDestroy();
	}
    /**
     * Inflates the form, finds each view and attaches its listeners; it relies on onCreate having
     * already set the theme.
     */
    private void setupViews() {
    	setContentView(R.layout.activate_create_account);
    	

        mScreenNameValidateButton  = (Button) findViewById(R.id.validate_screen_button);
    	mScreenNameValidateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateScreenname();
			}
		});

    	mCreateButton = (Button) findViewById(R.id.create_account_button);
    	mCreateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createAccount();
			}
		});

    	// On a first launch there is no retained instance, so the flag stays false and the create
    	// button starts disabled.
    	if(getLastNonConfigurationInstance() != null)
    	{
    		mTermsAccepted = (Boolean)(getLastNonConfigurationInstance());
    	}
		mCreateButton.setEnabled(mTermsAccepted);

		mPrivacyText = (TextView) findViewById(R.id.privacy_text);
    	mPrivacyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtil.showWebView(mActivity, mActivity.getString(R.string.privacy_link), mActivity.getString(R.string.privacy_agree));
			}
		});
    	
    	// OR sets only the underline bit and AND with its complement clears only that bit, so
    	// other paint flags stay as they were while focus moves across the link.
    	mPrivacyText.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View viewChange, boolean hasFocus) {
				if(hasFocus)
				{
					mPrivacyText.setPaintFlags(mPrivacyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				}
				else 
				{
					mPrivacyText.setPaintFlags(mPrivacyText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
				}
			}
    	});

    	mTermsText = (TextView) findViewById(R.id.terms_agree_text);
    	mTermsText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtil.showWebView(mActivity, mActivity.getString(R.string.terms_link), mActivity.getString(R.string.terms_agree_link_simple));
			}
		});
    	
    	mTermsText.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View viewChange, boolean hasFocus) {
				if(hasFocus)
				{
					mTermsText.setPaintFlags(mTermsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				}
				else 
				{
					mTermsText.setPaintFlags(mTermsText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
				}
			}
    	});

        mTermsAgree = (CheckBox) findViewById(R.id.terms_agree);
    	if(mTermsAgree != null) {
    		mTermsAgree.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// The button follows the checkbox on every click, so unticking the terms
    				// disables creation again.
    				mTermsAccepted = mTermsAgree.isChecked();
    				mCreateButton.setEnabled(mTermsAccepted);
    			}
    		});
    	} 
    
    	mQuestions = (Spinner) findViewById(R.id.security_question);
    	ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
    	        this, R.array.security_questions, android.R.layout.simple_spinner_item);
    	    	
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	mQuestions.setAdapter(adapter);
    	// Starts on the first question; createAccount later reads the selected item's text and
    	// rejects it when empty.
    	mQuestions.setSelection(0);

    	mfirst_name =  (EditText)findViewById(R.id.first_name);
    	mLastName =  (EditText)findViewById(R.id.last_name);
    	mEmail =  (EditText)findViewById(R.id.email);
    	mPasswordEntry =  (EditText)findViewById(R.id.password_entry);
    	mConfirmPassword = (EditText)findViewById(R.id.confirm_password);
    	mScreenName =  (EditText)findViewById(R.id.sreen_name);
    	mSecurityAnswer =  (EditText)findViewById(R.id.security_answer);
    	mRecvNews =  (CheckBox)findViewById(R.id.recv_news);
    	
    	// Debug builds prefill the form and tick both boxes; setChecked does not fire the click
    	// listener, so the create button is enabled here directly.
    	if(Constants.Debug()){
    		 mfirst_name.setText("Test");
	    	 mLastName.setText("Demo");
	    	 mEmail.setText(Constants.TEST_USER_NAME);
	    	 mPasswordEntry.setText(Constants.TEST_PASSWORD);
	    	 mConfirmPassword.setText(Constants.TEST_PASSWORD);
	    	 mScreenName.setText("060811");
	    	 mSecurityAnswer.setText("cydarel");
	    	mRecvNews.setChecked(true);
	    	mTermsAgree.setChecked(true);
	    	mCreateButton.setEnabled(true);
    	}
    	// Records a page view for this screen with the shared application's tracker.
    	LibApplication app = LibApplication.getInstance();
    	app.getTracker().trackPageView("Account/NewAccount");
    	
    }
    /**
     * An empty screen name shows an alert and returns before any request is made; otherwise the
     * button stays disabled until the background check finishes, blocking duplicate requests.
     */
    private void validateScreenname()
    {
    	final String screenname = mScreenName.getText().toString();
    	if(screenname.length() == 0){
    		Utils.AlertOk(this, getString(R.string.error_dialog_title), 
    				getString(R.string.enter_screen_name));
    		return;
    	}
    		
    	
    	mScreenNameValidateButton.setEnabled(false);
    	
    	String msgStatus = "Checking...";
    	DefaultServiceHandler handler = new DefaultServiceHandler(this, msgStatus, Boolean.valueOf(true)); 			
		final DefaultServiceHandler mHandler = handler;
		final CreateAccountActivity  activity = this;
		
		// isChecked is written in doInBackground and read in onPostExecute, which AsyncTask runs
		// on the UI thread after the background work completes.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			Boolean isChecked = false; 
			
			@Override
			protected Void doInBackground(Void... params) {
				CydarelApplication app = CydarelApplication.getInstance();
				AccountService service =new AccountService(mHandler, activity);
				isChecked = service.CheckSreenname(screenname, app.getSessionId());
		    	return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
		    	mScreenNameValidateButton.setEnabled(true);
		    	// A true result from CheckSreenname shows the available message and anything else
		    	// shows the taken message, so a failed request also reads as taken.
		    	if(isChecked){
		    		Utils.AlertOk(activity, getString(R.string.InfoTitle),getString(R.string.screen_name_available));
		    	}
		    	else {
		    		Utils.AlertOk(activity, getString(R.string.error_dialog_title),getString(R.string.screen_name_taken));
		    	}
		    }
        };
        
		task.execute((Void[])null);
		
    }
    
    /**
     * The checks run in a fixed order and the first failure shows one alert and returns; for
     * example, an empty first name plus mismatched passwords only reports the first name.
     */
    private void createAccount()
    {
    	final String firstName = mfirst_name.getText().toString();
    	if(firstName.length() == 0){
    		Utils.AlertOk(this, getString(R.string.error_dialog_title),
    				getString(R.string.type_first_name));
    		return;
    	}
    	
    	// Any "@" rejects the name: for "a@b" indexOf gives 1, which is at least 0, so the alert
    	// shows.
    	if(firstName.indexOf("@") >= 0)
    	{
			Utils.AlertOk(this, getString(R.string.error_dialog_title), getString(R.string.invalid_first_name_chars));
			return;
    	}

    	final String lastName = mLastName.getText().toString();
    	if(lastName.length() == 0){
    		Utils.AlertOk(this, getString(R.string.error_dialog_title),
    				getString(R.string.type_last_name));
    		return;
    	}
    	
    	if(lastName.indexOf("@") >= 0)
    	{
			Utils.AlertOk(this, getString(R.string.error_dialog_title), getString(R.string.invalid_last_name_chars));
			return;
    	}
    	
    	final String userName = mEmail.getText().toString();
    	if(userName.length() == 0){
    		Utils.AlertOk(this, getString(R.string.error_dialog_title),
    				getString(R.string.type_email));
    		return;
    	}
    	
    	// The email must be non-empty and also pass Utils.validateEmail before the password is
    	// even read.
    	if(!Utils.validateEmail(userName))
    	{
			Utils.AlertOk(this, getString(R.string.error_dialog_title), getString(R.string.invalid_email_chars));
			return;
    	}
    	
    	final String password = mPasswordEntry.getText().toString();
    	if(password.length() == 0){
    		Utils.AlertOk(this, getString(R.string.error_dialog_title),
    				getString(R.string.TypePassword));
    		return;
    	}
    	
    	String confPass = mConfirmPassword.getText().toString();
    	// The comparison is exact and case-sensitive, so "abc" against "abc " fails with the
    	// mismatch alert.
    	if(!confPass.equals(password)){
    		Utils.AlertOk(this,  getString(R.string.error_dialog_title),
    				getString(R.string.PasswordMismatch));
    		return;
    	}
    	
    	final String screenname = mScreenName.getText().toString();
    	if(screenname.length() == 0){
    		Utils.AlertOk(this, getString(R.string.error_dialog_title),
    				getString(R.string.enter_screen_name));
    		return;
    	}
    	
    	// Terms are checked again here, separately from the button's enabled state.
    	if(!mTermsAgree.isChecked()){
    		Utils.AlertOk(this, getString(R.string.error_dialog_title),
    				getString(R.string.terms_agree_checkbox_required));
    		return;
    	}
    	
    	// The question is the spinner's selected text, not its index.
    	final String passwordQuestion = mQuestions.getSelectedItem().toString();
    	if(passwordQuestion.length() == 0){
    		Utils.AlertOk(this, getString(R.string.error_dialog_title),
    				getString(R.string.enter_password_question));
    		return;
    	}
    	
    	final String passwordAnswer = mSecurityAnswer.getText().toString();
    	if(passwordAnswer.length() == 0){
    		Utils.AlertOk(this, getString(R.string.error_dialog_title),
    				getString(R.string.enter_password_answer));
    		return;
    	}
    	
    	// The checkbox becomes 1 or 0, and a final copy is made so the anonymous task can capture
    	// it.
    	int isRecvNews = 0;
    	if(mRecvNews.isChecked())
    		isRecvNews = 1;
    	
    	final int newsletter = isRecvNews;
    	
    	// Disabled to prevent a second submission; onPostExecute re-enables it whatever the
    	// outcome.
    	mCreateButton.setEnabled(false);
    	
    	String msgStatus = getString(R.string.message_create_account);
    	DefaultServiceHandler handler = new DefaultServiceHandler(this, msgStatus, Boolean.valueOf(true)); 			
		handler.show(true);
		final DefaultServiceHandler mHandler = handler;
		final CreateAccountActivity  activity = this;
		
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			CreateAccountResponse response = null;
			Boolean loginSuccess = false;
			String msg = "";
			
			@Override
			protected Void doInBackground(Void... params) {
				CydarelApplication app = CydarelApplication.getInstance();
				AccountService service =new AccountService(mHandler, activity);
				// The arguments are the validated form values plus the session id held by the
				// application.
				response = service.CreateAccount(firstName,lastName,screenname,userName,password,passwordQuestion,
						passwordAnswer, newsletter,10,"","","",app.getSessionId());
				

				// Only a valid response saves the email to preferences, sets the application user
				// and attempts a login; otherwise the service's status text is kept as a fallback
				// error message.
				if(response != null && response.IsValid)
				{
					SharedPreferences prefs = getSharedPreferences(activity.getPackageName(), 0);
					String defaultValue = userName;
					// commit writes synchronously, which is acceptable because this runs on the
					// background thread.
					prefs.edit().putString(getString(R.string.user_email), defaultValue).commit();
					app.setUser(userName);
					
					loginSuccess = AccountUtil.login(userName,password, activity, mHandler);
				}
				else {
					msg = service.mStatusInfo;
				}
				
		    	return null;
			}
		    @Override
			protected void onPostExecute(Void result) {
		    	// Three outcomes: login succeeded gives an info alert; account created but login
		    	// failed gives an error alert; creation failed gives a plain alert with the error
		    	// text.
		    	mHandler.done(activity);
		    	mCreateButton.setEnabled(true);
		    	if(loginSuccess){
		    		Utils.AlertOkHandler(activity, getString(R.string.InfoTitle),getString(R.string.account_created));
		    	}
		    	else if(response != null && response.IsValid) {
					Utils.AlertOkHandler(activity, getString(R.string.error_dialog_title),getString(R.string.account_created_failed_login));		    		
		    	} else {
		    		// A non-null but invalid response replaces the service status with its own
		    		// Message; a null response keeps the status text captured in doInBackground.
		    		if(response != null)
		    			msg = response.Message;
		    		
		    		Utils.AlertOk(activity, getString(R.string.error_dialog_title),msg);
		    	}
			}
        };
		task.execute((Void[])null);
    	
    }

	/**
	 * Any dialog that reports a click to this listener finishes the activity and closes the
	 * screen.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		finish();
	}

}

/*
 * Lets the user set, skip or turn off a private access code that is kept on the application
 * object. setupViews wires the code field and three buttons and passes the stored code to
 * setupActivity. When that stored value is a real code or the disable marker, setupActivity starts
 * LoginActivity with FORCE_LOGIN. onActivityResult then finishes on any non-OK result, or puts the
 * saved code into the field. The set, skip and disable buttons send the typed text, "none" or
 * "disableitalltogether" through setAccessCode. That method updates the server on a background
 * thread and, on an empty reply, stores the value locally and finishes with RESULT_OK.
 */
package com.cydarel.app.ui.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.service.DeviceService;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.Utils;

public class SetPrivateAccessCodeActivity extends Activity 
{
    private Button mSetButton = null;
    private Button mSetCancelButton = null;
    private Button mDisableButton = null;
	private EditText mAccessCode = null;  
	/**
	 * Holds the stored code until login succeeds; it stays empty for the disable marker, so in
	 * that case the field ends up blank with the enable hint showing.
	 */
	private String mAccessCodeText = "";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < 11 && DeviceUtil.fullDisplayMode()) 
        { 
	        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen); 
        } 
        setupViews();
        
		CydarelApplication app = CydarelApplication.getInstance();
		app.getTracker().trackPageView("Account/SetPrivateAccessCode"); 

    }	

	private void setupViews()
	{
        setContentView(R.layout.set_private_access_code);
		
		CydarelApplication app = CydarelApplication.getInstance();
		String accessCode = app.getPrivateAccessCode();
		
    	mAccessCode = (EditText) findViewById(R.id.private_access);
		if (mAccessCode != null)
		{
			mAccessCode.setOnFocusChangeListener(new View.OnFocusChangeListener() 
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus) 
				{
					mSetButton.setEnabled(true);
				}
			});
		
			mAccessCode.setOnClickListener(new Button.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					mSetButton.setEnabled(true);
				}
	        });
		}
		
    	mSetButton = (Button) findViewById(R.id.set_button);
    	mSetButton.setOnClickListener(new Button.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				setAccessCode(mAccessCode.getText().toString());
			}
        });
    	mSetCancelButton = (Button) findViewById(R.id.no_set_button);
    	mSetCancelButton.setOnClickListener(new Button.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				setAccessCode("none");
			}
        });
    	mDisableButton = (Button) findViewById(R.id.disable_button);
    	mDisableButton.setOnClickListener(new Button.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				setAccessCode("disableitalltogether");
			}
        });
    	// Because onConfigurationChanged calls setupViews again, this runs on each configuration
    	// change and can start the login screen again when a code is stored.
    	setupActivity(accessCode);

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		setupViews();

	}	

	private void setupActivity(String accessCode)
	{
		// The branches are tested in order. "none" and "" leave the field empty with no login. Any
		// other value goes to login: stored "1234" sets mAccessCodeText to "1234", and after
		// RESULT_OK the field shows 1234.
		if (accessCode.equalsIgnoreCase("none"))
		{
			mAccessCode.setText("");
		}
		else if (accessCode.length() == 0)
		{
			mAccessCode.setText("");
		}
		else if (accessCode.equalsIgnoreCase("disableitalltogether") || accessCode.length() > 0)
		{
			if (accessCode.equalsIgnoreCase("disableitalltogether"))
			{
				mAccessCode.setHint(getString(R.string.private_enable_title));
			}
			else
			{
				mAccessCodeText = accessCode;
			}
			// Changing an existing access code requires logging in again
			openLoginActivity();
		}
		else
		{
			mAccessCode.setText(accessCode);
		}
	}

	private void openLoginActivity() 
	{
		Intent i = new Intent(this, LoginActivity.class);
		i.putExtra("FORCE_LOGIN", true);
    	// LOGIN_VIEW_RESULT is matched in onActivityResult.
    	startActivityForResult(i, LoginActivity.LOGIN_VIEW_RESULT);
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the login request code is handled; a cancelled or failed login closes this screen
		// without changing the stored code.
		if (requestCode == LoginActivity.LOGIN_VIEW_RESULT) 
		{
			if (resultCode != RESULT_OK)
			{
				finish();
			}
			else
			{
				mAccessCode.setText(mAccessCodeText);
			}
		}
	}
	
	private void setAccessCode(String access_code)
	{
		// Only the set button can pass empty text here; the skip and disable buttons always send a
		// fixed non-empty marker.
		if ((access_code == null) || (access_code.length() == 0))
		{
			Utils.AlertOk(SetPrivateAccessCodeActivity.this, getString(R.string.WarningTitle),
					getString(R.string.private_warning_no_access_code));
		}
		else
		{
	    	// All three buttons are disabled together so no second update can start while one is
	    	// running; they are enabled again only if the server returns an error.
	    	mSetButton.setEnabled(false);
	    	mSetCancelButton.setEnabled(false);
	    	mDisableButton.setEnabled(false);
	    	final String msgStatus = getString(R.string.message_updating);
	    	final ProgressDialog dialog = ProgressDialog.show(this, "", msgStatus, true);
			dialog.show();
			final DefaultServiceHandler handler = new DefaultServiceHandler(SetPrivateAccessCodeActivity.this, msgStatus, true); 
			final Activity activity = this;
	  	    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				// After the call, an empty string means the server accepted the update; any other
				// text is treated as an error message and shown to the user as it is.
				String response = "";
				Boolean isDeviceActive = false; 
				String msg = "";
				@Override
				protected Void doInBackground(Void... params) 
				{
					final CydarelApplication app = CydarelApplication.getInstance();
					String deviceCode = app.getDeviceCode();
					DeviceService service = new DeviceService(handler, activity);
					response = service.updateUserPrivateAccess(app.getUserId_2(), deviceCode, access_code);
					return null;
				}

				@Override
				protected void onPostExecute(final Void result) 
				{
					dialog.dismiss();
					if (response.length() > 0)
					{
						mSetButton.setEnabled(true);
				    	mSetCancelButton.setEnabled(true);
				    	mDisableButton.setEnabled(true);
						Utils.AlertOk(activity, getString(R.string.error_dialog_title),
								response);
					}
					else
					{
						final CydarelApplication app = CydarelApplication.getInstance();
						// The local copy changes only after the server accepted the value, so a
						// failed update leaves the stored code as it was.
						app.setPrivateAccessCode(access_code);
						setResult(RESULT_OK);
						finish();
					}
				}
	  	    };
	  	    task.execute((Void[]) null);
		}
	}

	
}

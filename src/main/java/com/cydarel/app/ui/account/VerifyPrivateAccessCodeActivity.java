/*
 * Asks the user to type the private access code again and compares it with the value stored on the
 * application object. A match finishes the screen with RESULT_OK. Empty input or a mismatch shows
 * an alert and keeps the screen open. setupViews builds the field and the verify button and runs
 * again on each configuration change.
 */
package com.cydarel.app.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.Utils;

public class VerifyPrivateAccessCodeActivity extends Activity 
{
    private Button mVerifyButton = null;
	private EditText mAccessCode = null;  
	private String m_Text = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < 11 && DeviceUtil.fullDisplayMode()) 
        { 
	        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen); 
        } 
        setupViews();
        
		CydarelApplication app = CydarelApplication.getInstance();
		app.getTracker().trackPageView("Account/VerifyPrivateAccessCode"); 

    }	

	private void setupViews()
	{
        setContentView(R.layout.verify_private_access_code);
		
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
					mVerifyButton.setEnabled(true);
				}
			});
		
			mAccessCode.setOnClickListener(new Button.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					mVerifyButton.setEnabled(true);
				}
	        });
		}
		
    	mVerifyButton = (Button) findViewById(R.id.verify_button);
    	mVerifyButton.setOnClickListener(new Button.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				verifyAccessCode(mAccessCode.getText().toString());
			}
        });

    	setupActivity(accessCode);

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		setupViews();

	}	

	/**
	 * A stored "none" is placed into the field, so pressing verify matches it at once. An empty
	 * stored value leaves the field blank, and any real code is left for the user to type.
	 */
	private void setupActivity(String accessCode)
	{
		if (accessCode.equalsIgnoreCase("none"))
		{
			mAccessCode.setText(accessCode);
		}
		else if (accessCode.length() == 0)
		{
			mAccessCode.setText(accessCode);
		}
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The comparison ignores case, so a stored "AbC" accepts "abc". The caller for the verify
	 * button passes the field's text, so this screen's button never passes null.
	 */
	private void verifyAccessCode(String access_code)
	{
		// Empty input shows a warning and is never compared, so an empty stored code cannot be
		// matched from this screen.
		if ((access_code != null) && (access_code.length() != 0))
		{
			final CydarelApplication app = CydarelApplication.getInstance();
			String accessCode = app.getPrivateAccessCode();
			if (!access_code.equalsIgnoreCase(accessCode))
			{
				Utils.AlertOk(this, getString(R.string.private_invalid_access_code_title),
						getString(R.string.private_invalid_access_code));
			}
			else
			{
				setResult(Activity.RESULT_OK);
				finish();
			}
		}	
		else
		{
			Utils.AlertOk(this, getString(R.string.WarningTitle),
					getString(R.string.private_warning_enter_access_code));
		}
	}	
	
}

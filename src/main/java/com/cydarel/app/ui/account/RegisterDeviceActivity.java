/*
 * Registers this device for a subscription service. onCreate reads the service id from the intent
 * extras; when the id is missing or not numeric, it shows an alert whose listener, mErrorClick,
 * sets RESULT_CANCELED and finishes. Pressing the register button runs activateDevice, which
 * checks the entered name, disables the button, shows a progress dialog and calls DeviceService on
 * a background thread. After a valid response it checks activation status. onPostExecute, on the
 * UI thread, dismisses the dialog and shows either a success alert whose listener, mSuccessClick,
 * sets RESULT_OK and finishes, or an error alert with the button enabled again.
 */
package com.cydarel.app.ui.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.util.AccountUtil;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.service.DeviceService;
import com.cydarel.lib.service.results.DeviceActivationResponse;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.Utils;

public class RegisterDeviceActivity extends Activity 
{
	public static final String SERVICE_ID 	= "SERVICE_ID";
	public static final String SERVICE_LEVEL 	= "SERVICE_LEVEL";
	
    private Button mRegButton = null;	
	private EditText mDeviceName = null;  
	int mServiceLevel = 1;
	int mServiceId = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < 11 && DeviceUtil.fullDisplayMode()) 
        { 
	        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen); 
        } 
		Bundle extras = getIntent().getExtras();
		mServiceLevel = extras.getInt(SERVICE_LEVEL);
		// SERVICE_ID arrives as a string, so a value such as "abc" throws inside parseInt, is
		// swallowed, and leaves mServiceId at 0.
		try
    	{
    		String passedId = extras.getString(SERVICE_ID);
    		if (passedId != null)
    		{
    			mServiceId = Integer.parseInt(passedId);
    		}
    	}
    	catch (Exception e)
		{}
		// Zero stands for both a missing and an unparsable id; setupViews still runs below, so the
		// form is built behind the alert.
		if (mServiceId == 0)
		{
			Utils.AlertOkH(RegisterDeviceActivity.this, mErrorClick,
					getString(R.string.register_device_title),
					getString(R.string.active_subscription_choice_title));
		}

        setupViews();
        
		CydarelApplication app = CydarelApplication.getInstance();
		app.getTracker().trackPageView("Account/RegisterDevice"); 

    }	

	private void setupViews()
	{
        setContentView(R.layout.activate_device);
		
		mDeviceName = (EditText) findViewById(R.id.device_name);

		mDeviceName.setText(DeviceUtil.getFriendlyDeviceName(RegisterDeviceActivity.this));
		if (mDeviceName != null)
		{
			// Focusing or clicking the name field re-enables the register button, so the user can
			// retry after editing the name.
			mDeviceName.setOnFocusChangeListener(new View.OnFocusChangeListener() 
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus) 
				{
					mRegButton.setEnabled(true);
				}
			});
		
			mDeviceName.setOnClickListener(new Button.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					mRegButton.setEnabled(true);
				}
	        });
		}
		
    	mRegButton = (Button) findViewById(R.id.register_button);
    	mRegButton.setOnClickListener(new Button.OnClickListener() 
    	{
			@Override
			public void onClick(View v) 
			{
				activateDevice();
			}
        });
    	mRegButton.requestFocus();

	}

	/**
	 * Used only by the success alert in onPostExecute, so RESULT_OK is reported only after the
	 * service accepted the request and the follow-up status check passed.
	 */
	DialogInterface.OnClickListener mSuccessClick = new DialogInterface.OnClickListener() 
	{
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			setResult(RESULT_OK);
			finish();
		}
	};	

	DialogInterface.OnClickListener mErrorClick = new DialogInterface.OnClickListener() 
	{
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			setResult(RESULT_CANCELED);
			finish();
		}
	};	

	private void activateDevice()
	{
		String device_name = mDeviceName.getText().toString();
		// An empty name stops here with an error alert; no dialog is shown and no request is sent.
		if ((device_name == null) || (device_name.length() == 0))
		{
			Utils.AlertOk(this, getString(R.string.error_dialog_title),
					getString(R.string.Errordevice_nameIncorrect));
		}
		else
		{
			// The button stays disabled while the task runs, so a second tap cannot start a second
			// request; every failure path in onPostExecute enables it again.
			mRegButton.setEnabled(false);
			final String msgStatus = getString(R.string.message_device_activating);
			final ProgressDialog dialog = ProgressDialog.show(this, "", msgStatus, true);
			dialog.show();
			
			final DefaultServiceHandler handler = new DefaultServiceHandler(this, msgStatus, true); 
			final Activity activity = this;
	  	    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() 
	  	    {
	  	    	// These task fields carry results from doInBackground to onPostExecute; AsyncTask
	  	    	// runs onPostExecute only after doInBackground returns, so the values are complete
	  	    	// when read.
	  	    	DeviceActivationResponse response = null;
	  	    	Boolean isDeviceActive = false; 
	  	    	String msg = "";
				@Override
				protected Void doInBackground(Void... params) 
				{
					final CydarelApplication app = CydarelApplication.getInstance();
					String activationCode = app.getDeviceId_2();
					String deviceCode = app.getDeviceCode();
					DeviceService service = new DeviceService(handler, activity);
					response = service.ActivateDeviceWithService(
							app.getUserId_2(), deviceCode, activationCode, device_name, mServiceId, app.getSessionId());
					// Only a valid response leads to the second check through
					// AccountUtil.IsDeviceActive; otherwise the service's status text is kept as
					// the fallback message.
					if (response != null && response.IsValid == true) 
					{
						isDeviceActive = AccountUtil.IsDeviceActive(activity, true, false, true, true, 0);
					}
					else
					{
						msg = service.mStatusInfo;
					}
					return null;
				}

				@Override
				protected void onPostExecute(final Void result) 
				{
					dialog.dismiss();
					if (response != null && response.IsValid == true) 
					{
						CydarelApplication.getInstance();
						// A valid response whose follow-up status check returns false still counts
						// as a failure and shows the generic failed-registration message.
						if (isDeviceActive)
						{
							Utils.AlertOkH(activity, mSuccessClick,
							getString(R.string.register_device_title),
							getString(R.string.register_device_success));
						}
						else
						{
							mRegButton.setEnabled(true);
							Utils.AlertOk(activity, getString(R.string.error_dialog_title),
									getString(R.string.register_device_failed));
						}
					} 
					else 
					{
						mRegButton.setEnabled(true);
						// This local copy starts as the service status text and is replaced by the
						// server's Message whenever a response object exists.
						String msg = this.msg;
						int errorcode = 0;
						// A null response shows the service's status text. An ErrorCode that doesn't parse
						// becomes 0, and every code shows the server's Message.
						if (response != null)
						{
							try
							{
								errorcode = Integer.parseInt(response.ErrorCode);
							}
							catch(Exception e)
							{
								errorcode = 0;
							}
							switch (errorcode)
							{
							default:
								msg = response.Message;
								break;
							}
						}
						Utils.AlertOk(activity, getString(R.string.error_dialog_title),
								msg);
					}
				}
	  	    };
	  	    // The task is started last, after the dialog and handler it captures have been
	  	    // created.
	  	    task.execute((Void[]) null);
		}
	}

}

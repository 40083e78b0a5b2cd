/*
 * Offers a logged-in user two paths, chosen with two radio buttons that show one panel and hide
 * the other. On the controller path, a background task fetches the user's remote hosts and lists
 * every host except this device as a radio row. The chosen host's code, or a typed code, is then
 * joined through RemoteClientDelegate, and a successful join ends the activity. On the host path,
 * the delegate creates a room and a dialog shows its code; the dialog's button ends the activity.
 * The delegate is created in onCreate and receives the activity's resume and pause calls. When the
 * user is logged out, only an alert is shown and no layout is set.
 */
package com.cydarel.app.ui.remotecontrol;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenmerix.connect.model.IMCResult;
import com.zenmerix.connect.model.IMCRoom;
import com.zenmerix.connect.model.IMCUser;
import com.zenmerix.connect.model.MCData;
import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.lib.data.DeviceId;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.service.DeviceService;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.Utils;

import java.util.Iterator;
import java.util.List;

/**
 * Lets a logged-in user join another device's remote session (result
 * REMOTE_CONTROL_CHOICE_OK_CONTROLLER) or host one (result REMOTE_CONTROL_CHOICE_OK_HOST).
 */
public class ChooseRemoteControlActivity extends Activity implements
		DialogInterface.OnClickListener {

	private LayoutInflater mInflater;

	private LinearLayout mRemoteHostPanel = null;

	private ScrollView mRemoteControlPanel = null;

	/**
	 * True once the fetched list has been turned into rows for the current layout.
	 * selectRemoteControlComplete sets it and onConfigurationChanged clears it.
	 */
	private Boolean mRemoteControlPanelLoaded = false;

	private Button mStartRemoteHostButton = null;

	private Button mSelectRemoteControlButton = null;

	private TextView mRemoteCodeNotFound = null;

	private EditText mRemoteCodeText = null;

	private Button mRemoteCodeButton = null;

	private LinearLayout mEnterCodeLayout = null;

	/**
	 * The row whose radio button is checked. The first listed row starts as selected, and clicks
	 * move the selection.
	 */
	private RadioButton mRemoteControlChoiceSelected = null;

	private LinearLayout mRemoteControlChoice = null;

	private RadioButton mSelectRemoteControlChoice = null;

	private RadioButton mSelectRemoteHostChoice = null;

	private LinearLayout mRemoteControlChoices = null;

	private RemoteClientDelegate mRemoteClient = null;

	private CydarelApplication mApp = null;

	/**
	 * Written by the background task and read in onPostExecute on the UI thread; it is null until
	 * a fetch finishes.
	 */
	List<DeviceId> mRemoteControls = null;

	/**
	 * Kept for the host callback, which needs the activity as dialog context.
	 */
	private Activity mActivity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setupViews inflates the layout, because a theme applies only to
		// views created after it.
		if (Build.VERSION.SDK_INT < 11) {
			if (DeviceUtil.fullDisplayMode()) {
				setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			} else {
				setTheme(R.style.CustomTheme_Blue);
			}
		}

		mInflater = LayoutInflater.from(this);
		mApp = CydarelApplication.getInstance();
		mActivity = this;

		setupActivity();
		setupViews();

		// Created whether or not the user is logged in, so onResume and onPause can always forward
		// to it.
		mRemoteClient = new RemoteClientDelegate(this);
		mRemoteClient.onCreate(savedInstanceState);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Inflates a fresh layout with both panels hidden; the device list is loaded again on the
		// next selection.
		mRemoteControlPanelLoaded = false;
		setupViews();
	}

	private void setupActivity() {
		mApp.getTracker().trackPageView(
				"RemoteControl/ChooseRemoteControl");
	}

	private void setupViews() {

		// When logged out, the panel and choice fields stay null and no radio buttons are wired,
		// so the selection methods are not reached from this screen.
		if (!mApp.isLoggedIn()) {
			Utils.AlertOkHandler(this, getString(R.string.error_dialog_title),
					getString(R.string.account_login_required));
		} else {
			setContentView(R.layout.remote_control_choice);
			mRemoteHostPanel = (LinearLayout) findViewById(R.id.selectHostPanel);
			mRemoteControlPanel = (ScrollView) findViewById(R.id.selectControlPanel);

			mRemoteHostPanel.setVisibility(View.GONE);
			mRemoteControlPanel.setVisibility(View.GONE);

			mSelectRemoteControlChoice = (RadioButton) findViewById(R.id.selectControl);
			mSelectRemoteControlChoice
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectRemoteControl();
						}
					});
			mSelectRemoteHostChoice = (RadioButton) findViewById(R.id.selectHost);
			mSelectRemoteHostChoice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectRemoteHost();
				}
			});
		}
	}

	public void selectRemoteControl() {
		mRemoteHostPanel.setVisibility(View.GONE);
		mRemoteControlPanel.setVisibility(View.VISIBLE);
		// The device list is fetched once per inflated layout; later selections only switch
		// panel visibility.
		if (!mRemoteControlPanelLoaded) {
			final Activity activity = this;
			final DefaultServiceHandler handler = new DefaultServiceHandler(this,
					"Loading...", true);

			// doInBackground calls the device service off the UI thread. onPostExecute then builds
			// the rows on the UI thread, after the list field has been written.
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					DeviceService service = new DeviceService(handler,
							(Context) activity);
					String user = mApp.getUserId_2();

					mRemoteControls = service.getRemoteHostsList(user,
							mApp.getSessionId());

					return null;

				}

				@Override
				protected void onPostExecute(Void result) {
					selectRemoteControlComplete();
				}
			};

			task.execute((Void[]) null);
		} 
	}

	public void selectRemoteControlComplete() {
		mRemoteControlPanelLoaded = true;
		mRemoteCodeNotFound = (TextView) findViewById(R.id.remoteControlNotFound);
		mRemoteControlChoices = (LinearLayout) findViewById(R.id.remoteConrtolChoicesLayout);
		mEnterCodeLayout = (LinearLayout) findViewById(R.id.enterCodeLayout);

		mRemoteCodeText = (EditText) findViewById(R.id.remote_code_code);
		mRemoteCodeButton = (Button) findViewById(R.id.remote_code_button);
		// Stays disabled until the code field is clicked or its focus changes in either direction.
		mRemoteCodeButton.setEnabled(false);
		mRemoteCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startRemoteControlForCode();

			}
		});

		mRemoteCodeText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				mRemoteCodeButton.setEnabled(true);

			}
		});

		mRemoteCodeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mRemoteCodeButton.setEnabled(true);

			}
		});

		mSelectRemoteControlButton = (Button) findViewById(R.id.select_remote_control_button);
		mRemoteControlChoice = (LinearLayout) findViewById(R.id.remoteControlChoices);
		if (mRemoteControls != null) {
			Iterator<DeviceId> itr = mRemoteControls.iterator();
			// Counts rows actually shown. Example: a list of this device, A and B gives A as row 1
			// (checked and selected) and B as row 2, so i ends at 2 and the select button shows. A
			// list holding only this device leaves i at 0, which hides the button and shows the
			// not-found text. A null list hides the button and leaves the not-found text as the
			// layout sets it.
			int i = 0;
			String thisDeviceId = mApp.getDeviceId_2();
			while (itr.hasNext()) {
				DeviceId item = itr.next();
				// do not show current deviceId
				if (!item.DeviceId.equals(thisDeviceId)) {
					i++;
					DeviceIdView view = new DeviceIdView(item);
					View itemView = view.getDeviceIdView(
							this,
							mInflater,
							mRemoteControlSelectedClicked, (i == 1));

					if (i == 1) {
						mRemoteControlChoiceSelected = view.mViewChoiceOfRemoteControl;
					}

					itemView.requestFocus();
					mRemoteControlChoice.addView(itemView);
				}
			}
			if (i == 0) {
				mSelectRemoteControlButton.setVisibility(View.GONE);
				mRemoteCodeNotFound.setVisibility(View.VISIBLE);
			} else {
				mSelectRemoteControlButton.setVisibility(View.VISIBLE);
				mRemoteCodeNotFound.setVisibility(View.GONE);
			}
		} else {
			mSelectRemoteControlButton.setVisibility(View.GONE);
		}

		mSelectRemoteControlButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startRemoteControl();
			}
		});

		mRemoteControlChoice.requestFocus();

	}

	public void selectRemoteHost() {

		mRemoteHostPanel.setVisibility(View.VISIBLE);
		mRemoteControlPanel.setVisibility(View.GONE);

		// The listener is set on every host selection; each call replaces the previous one.
		mStartRemoteHostButton = (Button) findViewById(R.id.start_remote_host_button);
		mStartRemoteHostButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startRemoteHost();

			}
		});
	}

	private void selectRemoteControlDevice(View v) {
		// Rows sit in a LinearLayout, not a RadioGroup, so single choice is kept here by hand. The
		// previous button is unchecked, and the clicked one, already checked by its own click,
		// becomes the selection.
		if (mRemoteControlChoiceSelected != null) {
			mRemoteControlChoiceSelected.setChecked(false);
		}
		this.mRemoteControlChoiceSelected = (RadioButton) v;
	}

	private void startRemoteControl() {
		// Null when no row has been built or chosen.
		if (mRemoteControlChoiceSelected == null) {
			Utils.AlertOk(
					this,
					getString(R.string.select_remote_control_button),
					getString(R.string.select_remote_control_button_error_message));
		} else {

			// the choice button is tagged with its DeviceIdView
			DeviceId data = ((DeviceIdView) mRemoteControlChoiceSelected.getTag()).deviceId;
			// RemoteControl is the same code the row displays beside the device name.
			mRemoteClient.joinRemoteController(data.RemoteControl,
					mRemoteControlInterface);

		}

	}

	private void startRemoteHost() {

		mRemoteClient.startRemoteHost(mRemoteHostInterface);

	}

	private void startRemoteControlForCode() {
		String remoteControl = mRemoteCodeText.getText().toString();
		// Only an empty field is rejected. The text is not trimmed, so a field of spaces is sent
		// as a code.
		if (remoteControl == null || remoteControl.length() == 0) {
			Utils.AlertOk(this, getString(R.string.error_dialog_title),
					getString(R.string.coupon_code_enter));
		} else {
			mRemoteClient.joinRemoteController(remoteControl,
					mRemoteControlInterface);
		}
	}

	private RemoteControlInterface mRemoteControlInterface = new RemoteControlInterface() {

		@Override
		public void onMessage(IMCUser sender, String messageId,
				MCData messageData, String pushName) {
		}

		@Override
		public void onJoinRoom(IMCResult res, IMCRoom room) {	
			// Only a successful join is handled: the CONTROLLER result is set and the activity
			// closes. A failed join leaves it open with no message from here.
			if (res.isOk()) {
				ChooseRemoteControlActivity.this.setResult(RemoteClientDelegate.REMOTE_CONTROL_CHOICE_OK_CONTROLLER);
				ChooseRemoteControlActivity.this.finish();
			}

		}
	};

	private RemoteHostInterface mRemoteHostInterface = new RemoteHostInterface() {

		@Override
		public void onMessage(IMCUser user, String messageId,
				MCData messageData, String pushName) {

		}

		@Override
		public void onCreateRoom(IMCResult res, IMCRoom room) {
			// The room code is formatted into the message, and the dialog's button runs
			// finishOk(). A failed room creation shows nothing here.
			if (res.isOk()) {
				String msg = String.format(
						getString(R.string.ui_remote_host_started),
						room.getCode());
				Utils.AlertOkH(
						mActivity,
						mSuccessHostClick,
						getString(R.string.ui_remote_host_started_title), msg);
			}
		}
	};

	DialogInterface.OnClickListener mSuccessHostClick = new DialogInterface.OnClickListener() {
		public void onClick(final DialogInterface dialog, final int id) {
			finishOk();
		}
	};

	private final static int COMPLETE_CHECKOUT = 1;
	/**
	 * Shared by every row's radio button; the view passed in is the RadioButton itself.
	 */
	private final View.OnClickListener mRemoteControlSelectedClicked = new View.OnClickListener() {
		public void onClick(final View v) {
			selectRemoteControlDevice(v);
		}
	};

	/**
	 * Ends the host path with the HOST result code.
	 */
	private void finishOk() {
		setResult(RemoteClientDelegate.REMOTE_CONTROL_CHOICE_OK_HOST);
		finish();
	}

	/**
	 * Any button of a dialog given this activity as its listener closes the activity without
	 * setting a result.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Keeps the delegate's lifecycle in step with this activity.
		mRemoteClient.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mRemoteClient.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}

/*
 * Binds one DeviceId to an inflated radio-button row, using the device name as the button label
 * and showing its remote control code beside it. The button is tagged with this object so click
 * handlers can get the device back.
 */
package com.cydarel.app.ui.remotecontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cydarel.app.R;
import com.cydarel.lib.data.DeviceId;

public class DeviceIdView {

	DeviceId deviceId;

	TextView mViewChoiceOfRemoteControlCodeText;

	/**
	 * Refers to the button of the most recently built row, since each getDeviceIdView call
	 * replaces it.
	 */
	public RadioButton mViewChoiceOfRemoteControl;

	public DeviceIdView(DeviceId _deviceId) {
		this.deviceId = _deviceId;
	}

	public View getDeviceIdView(Context c, LayoutInflater inflater, View.OnClickListener clickListener, Boolean selected) {

		View itemView = inflater.inflate(R.layout.remote_control_choice_item, null);

		mViewChoiceOfRemoteControl = (RadioButton) itemView.findViewById(R.id.choiceOfControl);
		mViewChoiceOfRemoteControl.setChecked(selected);
		mViewChoiceOfRemoteControlCodeText = (TextView) itemView.findViewById(R.id.controlCode);

		if (clickListener != null) {
			mViewChoiceOfRemoteControl.setOnClickListener(clickListener);
		}
		mViewChoiceOfRemoteControl.setTag(this);
		mViewChoiceOfRemoteControl.setText(deviceId.DeviceName);
		mViewChoiceOfRemoteControlCodeText.setText(deviceId.RemoteControl);

		return itemView;
	}
}

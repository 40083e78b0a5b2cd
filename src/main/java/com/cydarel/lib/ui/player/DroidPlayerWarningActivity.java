package com.cydarel.lib.ui.player;

/**
 * Started by DroidPlayerUtil.checkPlayer when the device's video player (com.droidlogic.videoplayer)
 * is missing; that player comes with the device, so there is nothing to offer from the store.
 */
public class DroidPlayerWarningActivity extends VLCWarningActivity
{
	public DroidPlayerWarningActivity()
	{
		mMessage = "Local files play in the device's video player, which is not installed on this device.";
		mPackage = null;
	}
}

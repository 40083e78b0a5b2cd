package com.cydarel.lib.ui.player;

import com.cydarel.lib.R;

/**
 * Started by DroidPlayerUtil.checkPlayer when the device's video player (com.droidlogic.videoplayer)
 * is missing; that player comes with the device, so there is nothing to offer from the store.
 */
public class DroidPlayerWarningActivity extends VLCWarningActivity
{
	public DroidPlayerWarningActivity()
	{
		mMessage = R.string.droid_player_warning;
		mPackage = null;
	}
}

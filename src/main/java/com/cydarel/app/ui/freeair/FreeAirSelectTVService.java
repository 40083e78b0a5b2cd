package com.cydarel.app.ui.freeair;

import android.os.Build;
import android.os.Bundle;

import com.cydarel.app.R;
import com.cydarel.lib.ui.epg.SelectTVService;
import com.cydarel.lib.util.DeviceUtil;

public class FreeAirSelectTVService extends SelectTVService {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Applies only below API 11: the fullscreen theme in full display mode, else CustomTheme_Blue.
		if (Build.VERSION.SDK_INT < 11) {
			if (DeviceUtil.fullDisplayMode()) {
				setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			} else {
				setTheme(R.style.CustomTheme_Blue);
			}
		}
	}
}

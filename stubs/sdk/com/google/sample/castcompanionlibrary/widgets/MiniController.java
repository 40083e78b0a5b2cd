// Stand-in for Cast Companion Library MiniController (not served by any registry): an empty bar, shown while the stand-in receiver holds media.
package com.google.sample.castcompanionlibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

public class MiniController extends RelativeLayout {
	public MiniController(Context context) {
		super(context);
	}

	public MiniController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMiniControllerChangedListener(VideoCastManager listener) {
		// the empty bar has no controls to report
	}

	public void removeOnMiniControllerChangedListener(VideoCastManager listener) {
		// no listener is ever attached
	}
}

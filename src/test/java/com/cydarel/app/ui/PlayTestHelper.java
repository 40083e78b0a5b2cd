package com.cydarel.app.ui;

import com.cydarel.app.R;

/** Public entry to the shared steps for tests of the controllers package. */
public final class PlayTestHelper {
	/** A title opened from NavList and prepared on the details screen. */
	public static ContentItemView playing() throws Exception {
		ContentItemView v = PlayFlow.details(PlayFlow.start(), ContentItemViewTest.FOREST);
		ContentItemViewTest.video(v, R.id.video_item_view).getOnPreparedListener().onPrepared(null);
		return v;
	}
}

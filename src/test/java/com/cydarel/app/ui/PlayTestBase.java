package com.cydarel.app.ui;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.data.Catalog;
import com.cydarel.app.data.TopCategoryItem;
import com.cydarel.app.ui.controllers.BackgroundPlayController;
import com.cydarel.app.ui.controllers.PreviewController;

import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import org.junit.After;

/** Playback tests: the player, Cast, catalog and menu singletons outlive a test's activities, so each test leaves fresh ones. */
public abstract class PlayTestBase extends AppTestBase {
	@After
	public void freshPlayers() throws Exception {
		clear(VideoCastManager.class, "sInstance");
		clear(CydarelApplication.class, "mCastMgr");
		clear(TopCategoryItem.class, "singleton");
		for (String f : new String[] { "singleton", "mPrograms", "mChannels", "mContent" })
			clear(Catalog.class, f);
		org.robolectric.shadows.ShadowAlertDialog.reset();
		new BackgroundPlayController();
		new PreviewController();
	}

	private static void clear(Class<?> c, String name) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		if (f.get(null) instanceof java.util.Map)
			((java.util.Map<?, ?>) f.get(null)).clear();
		else
			f.set(null, null);
	}
}

package com.cydarel.app.ui;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.ui.controllers.BackgroundPlayController;
import com.cydarel.app.ui.controllers.PreviewController;

import org.junit.After;

/** Playback tests: the player and Cast singletons outlive a test's activities, so each test leaves fresh ones. */
public abstract class PlayTestBase extends AppTestBase {
	@After
	public void freshPlayers() throws Exception {
		java.lang.reflect.Field cast = com.google.sample.castcompanionlibrary.cast.VideoCastManager.class.getDeclaredField("sInstance");
		cast.setAccessible(true);
		cast.set(null, null);
		new BackgroundPlayController();
		new PreviewController();
	}
}

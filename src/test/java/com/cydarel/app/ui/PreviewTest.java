/*
 * Plays a row's preview in NavList's video_preview pane through the long-press action with id 9.
 * It then fires the player's completion callback to check that PreviewController moves on to the
 * program's next title and that the server marks the finished title watched. rowAction builds a
 * MenuItem proxy that answers only getItemId and getMenuInfo. The second test replaces the
 * catalogue with extra titles and reloads the stub data afterwards.
 */
package com.cydarel.app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.VideoView;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.R;
import com.cydarel.app.ui.controllers.PreviewController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import webstub.Store;
import webstub.WebStubServer;

/** "Preview" on a row plays it in NavList's pane; at its end the next title of the program follows. */
public class PreviewTest extends AppTestBase {
	/** The row's long-press menu item of this id. */
	static MenuItem rowAction(int id, int position) {
		// Only the position matters here; it points at the row the action applies to.
		AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, 0);
		// Methods other than getItemId and getMenuInfo return null.
		return (MenuItem) java.lang.reflect.Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[] { MenuItem.class },
				(p, m, a) -> m.getName().equals("getItemId") ? (Object) id : m.getName().equals("getMenuInfo") ? info : null);
	}

	@Test
	public void previewPlaysTheRowThenTheNextTitleOfTheProgram() throws Exception {
		NavList n = PlayFlow.start();
		Store.Account a = PlayFlow.login();
		PlayFlow.open(n, "Video", "Nature", "Nature Show");
		n.onContextItemSelected(rowAction(9, PlayFlow.row(n, "Forest Life")));
		ShadowVideoView s = ContentItemViewTest.video(n, R.id.video_preview);
		assertEquals(WebStubServer.baseUrl() + "media/video.mp4", s.getVideoURIString());
		assertTrue(((VideoView) n.findViewById(R.id.video_preview)).isPlaying());
		s.getOnCompletionListener().onCompletion(null);
		// Title 401 follows 400 within Nature Show.
		waitFor(() -> "401".equals(PreviewController.getInstance().getCurrentItem().Id));
		// The finished preview counts as watched on the server.
		waitFor(() -> a.watched.contains(400));
	}

	@Test
	public void previewOfTheTwentiethTitleGoesOnToTheTwentyFirst() throws Exception {
		List<String> titles = new ArrayList<String>();
		// Adds titles 903 to 921 (900 + i for i from 3 to 21), named "Part 3" to "Part 21".
		for (int i = 3; i <= 21; i++)
			titles.add("T|" + (900 + i) + "|300|Part " + i + "|1|7|1|||en|10|media/video.mp4|Part " + i);
		BrowseTest.catalogWith(titles);
		try {
			NavList n = PlayFlow.start();
			PlayFlow.login();
			PlayFlow.open(n, "Video", "Nature", "Nature Show");
			// Part 20 is title 920, so the next title must be 921, beyond twenty rows.
			n.onContextItemSelected(rowAction(9, PlayFlow.row(n, "Part 20")));
			ContentItemViewTest.video(n, R.id.video_preview).getOnCompletionListener().onCompletion(null);
			waitFor(() -> "921".equals(PreviewController.getInstance().getCurrentItem().Id));
		} finally {
			// Reloads the stub store from its data files, even if the test failed, so later tests
			// see the usual catalogue.
			Store.init(new File("stubs/data"));
		}
	}
}

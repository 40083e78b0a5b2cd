package com.cydarel.app.appservice;

import static com.cydarel.app.Member.confirm;
import static com.cydarel.app.Member.menu;
import static com.cydarel.app.Member.names;
import static com.cydarel.app.Member.path;
import static com.cydarel.app.Member.row;
import static com.cydarel.app.Member.rowMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.Member;
import com.cydarel.app.data.ContentItem;
import com.cydarel.app.db.ContentDBAdapter;
import com.cydarel.app.ui.NavList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.List;

/** J31: downloads marked from a title row, run by DownloadService, played, deleted and cleared. */
public class DownloadServiceTest extends AppTestBase {
	private static final File MEDIA = new File("stubs/data/files/media/video.mp4");

	@Test
	public void markDownloadPlayDeleteClear() throws Exception {
		NavList nav = Member.start();
		mark(nav);
		wifi(true);
		menu(nav, 4); // MENU_DOWNLOAD_ALL
		run(last());
		waitFor(() -> db(400) != null && db(400).DownloadStatus == 2);
		path(nav, "My Cydarel", "Downloads", "Video downloads");
		shadowOf(nav.getListView()).performItemClick(0);
		assertEquals(400, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("CONTENT_ITEM", 0));
		File f = new File(((ContentItem) row(nav, "Forest Life")).getFilePath(nav, null)); // what the player opens
		assertEquals(MEDIA.length(), f.length());
		rowMenu(nav, "Forest Life", 19); // MENU_DOWNLOAD_DELETE
		confirm();
		waitFor(() -> db(400) == null && !f.exists());
		mark(nav);
		path(nav, "My Cydarel", "Downloads", "Video downloads");
		menu(nav, 24); // MENU_CLEAR_DOWNLOADS
		confirm();
		waitFor(() -> db(400) == null);
		path(nav, "My Cydarel", "Downloads", "Video downloads");
		assertFalse(names(nav).contains("Forest Life"));
	}

	/** Marks Forest Life for download from its row: on the server's list and in the database, to be downloaded. */
	private static void mark(NavList nav) throws Exception {
		path(nav, "Video", "Nature", "Nature Show");
		rowMenu(nav, "Forest Life", 18); // MENU_DOWNLOAD_ADD
		waitFor(() -> db(400) != null && db(400).DownloadStatus == 6);
		path(nav, "My Cydarel", "Downloads", "Video downloads");
		assertEquals("[Forest Life]", names(nav).toString());
	}

	static ContentItem db(int id) {
		return new ContentDBAdapter(RuntimeEnvironment.getApplication()).getById(id);
	}

	/** The last service start the app asked for. */
	static Intent last() {
		List<Intent> l = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
		return l.get(l.size() - 1);
	}

	static void run(Intent i) {
		Robolectric.buildService(DownloadService.class, i).create().startCommand(0, 1);
	}

	static void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}
}

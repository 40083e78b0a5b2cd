/*
 * Tests local recordings on a cloud-antenna model, with a temporary folder as its USB volume. The
 * setup sets the model and points the storage property at the folder holding usb1; teardown clears
 * it. The first test opens the recordings list in NavList twice, plays a row, renames one and
 * deletes the other. The second calls syncAll directly to check channel names, moved files and the
 * no-file preference. It then checks that deleting all removes both rows and files.
 */
package com.cydarel.lib.db.dvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.R;
import com.cydarel.app.data.TvTestSupport;
import com.cydarel.app.ui.NavList;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.data.dvr.ViewLocalDvrAllCategoryItem;
import com.cydarel.lib.ui.dvr.RenameItemActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;

/** Local recordings of a cloud-antenna box: sync from the USB volume, list, play, rename, delete. */
public class LocalDvrDBAdapterTest extends AppTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File usb;

	@Before
	public void cloudAntennaWithUsb() throws Exception {
		ShadowBuild.setModel("FreeAir CloudAntenna");
		usb = tmp.newFolder("storage", "usb1");
		// Points at the storage folder, the parent of usb1, not at the volume itself.
		System.setProperty("cydarel.storage", usb.getParent());
	}

	@After
	public void noUsb() {
		System.clearProperty("cydarel.storage");
	}

	/** A recording file on the volume, modified at the given epoch second. */
	private File recording(String name, long epoch) throws Exception {
		File f = new File(usb, name);
		// The content is 188 zero bytes; only the name and modification time are set by the test.
		Files.write(f.toPath(), new byte[188]);
		// setLastModified takes milliseconds, hence the factor of 1000.
		f.setLastModified(epoch * 1000);
		return f;
	}

	@Test
	public void localRecordingsListPlayRenameDelete() throws Exception {
		File news = recording("News 24-20261216-1.ts", 1797400000L), wild = recording("Wild Planet-20261215-2.ts", 1797300000L);
		final NavList nav = TvTestSupport.start();
		TvTestSupport.liveUser();
		// Opening the list twice must show the same two rows, so the second sync adds no
		// duplicates.
		for (int visit = 0; visit < 2; visit++) {
			TvTestSupport.open(nav, "My Cydarel", "My live TV", "Local recordings", "All local recordings");
			assertEquals("[News 24-20261216-1, Wild Planet-20261215-2]", rows(nav).toString());
		}
		TvTestSupport.click(nav, 0);
		Intent play = shadowOf(nav).getNextStartedActivity();
		assertEquals("com.amlogic.DTVPlayer.DTVPvrPlayer", play.getComponent().getClassName());
		// Playing the first row passes the full path of the News 24 file.
		assertEquals(news.getPath(), play.getStringExtra("file_name"));
		TvTestSupport.longPress(nav, 0, R.string.menu_rename);
		ShadowActivity.IntentForResult ren = shadowOf(nav).getNextStartedActivityForResult();
		RenameItemActivity r = Robolectric.buildActivity(RenameItemActivity.class, ren.intent).setup().get();
		((TextView) r.findViewById(com.cydarel.lib.R.id.name)).setText("Evening news");
		r.findViewById(com.cydarel.lib.R.id.renameBtn).performClick();
		waitFor(() -> r.isFinishing());
		// Robolectric does not carry a result between activities built on their own, so the rename
		// result is handed to NavList by hand.
		shadowOf(nav).receiveResult(ren.intent, shadowOf(r).getResultCode(), null);
		waitFor(() -> rows(nav).toString().equals("[Evening news, Wild Planet-20261215-2]"));
		TvTestSupport.longPress(nav, 1, R.string.menu_delete);
		waitFor(() -> rows(nav).toString().equals("[Evening news]"));
		// Deleting the row also deletes its file.
		assertFalse(wild.exists());
		assertEquals(1, new LocalDvrDBAdapter(nav).getAll(2).size());
	}

	@Test
	public void syncFollowsFilesAndTheNoFilePreference() throws Exception {
		File a = recording("Alpha-Beta-7-x.ts", 1797400000L), b = recording("plain.ts", 1797300000L);
		Activity c = Robolectric.buildActivity(Activity.class).setup().get();
		LocalDvrDBAdapter.syncAll(c, true);
		LocalDvrDBAdapter db = new LocalDvrDBAdapter(c);
		// Alpha-Beta-7-x.ts lists under Alpha-Beta, keeping the dash inside the channel name;
		// plain.ts, with no dash, goes under Unknown channel.
		assertEquals("[Alpha-Beta, Unknown channel]", db.getChannels(2).toString());
		File sub = new File(usb, "rec");
		sub.mkdir();
		assertTrue(b.renameTo(new File(sub, "plain.ts")) && a.delete());
		// With the preference off, both rows stay, including the one whose file was deleted. The
		// moved file's row gets the new folder as its path.
		LibApplication.getInstance().setDeleteLocalRecordingsNoFile(false);
		LocalDvrDBAdapter.syncAll(c, true);
		assertEquals(2, db.getAll(2).size());
		assertEquals(sub.getPath(), db.getByChannel("Unknown channel", 2).get(0).BookingRecStoragePath);
		LibApplication.getInstance().setDeleteLocalRecordingsNoFile(true);
		// With the preference on, the row without a file is dropped, leaving one.
		LocalDvrDBAdapter.syncAll(c, true);
		assertEquals(1, db.getAll(2).size());
		new ViewLocalDvrAllCategoryItem(0, 1, "All", R.drawable.file_list).deleteAll(c);
		// Deleting all leaves getAll returning null, not an empty list, and removes the moved file
		// as well.
		waitFor(() -> db.getAll(2) == null);
		assertFalse(new File(sub, "plain.ts").exists());
	}
}

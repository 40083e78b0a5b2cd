/*
 * Checks that syncing downloads with the server makes the local download table match the server's
 * list. A local row the server lacks is removed, and a server entry added through QueueService is
 * added locally. Running the sync twice must leave the same single row.
 */
package com.cydarel.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.Member;
import com.cydarel.app.data.ContentItem;
import com.cydarel.app.db.ContentDBAdapter;
import com.cydarel.app.service.QueueService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The download list kept in step with the server's. */
public class SyncManagerTest extends AppTestBase {
	@After
	public void leave() {
		// Undoes the Member.start the test makes, so the next test starts without it.
		Member.leave();
	}

	@Test
	public void syncAddsServerDownloadsAndDropsOthersOnce() throws Exception {
		Member.start();
		Context c = RuntimeEnvironment.getApplication();
		ContentDBAdapter db = new ContentDBAdapter(c);
		ContentItem gone = new ContentItem(); // a download removed on another device
		gone.Id = "402";
		gone.Name = "Cartoon One";
		gone.DownloadStatus = 2;
		db.insertOrUpdate(gone);
		CydarelApplication app = CydarelApplication.getInstance();
		assertTrue(new QueueService(null, c).addToDownload(app.getUserId_2(), 406)); // added on another device
		SyncManager.syncDownloads(c);
		// The second run must change nothing: no duplicate row and no re-added 402.
		SyncManager.syncDownloads(c);
		assertNull(db.getById(402));
		assertEquals(1, db.getAllDownloadContent().size());
		// The sync sets both values, since the test set neither on 406.
		assertEquals(6, db.getById(406).DownloadStatus);
		assertEquals(2, db.getById(406).ContentType);
	}
}

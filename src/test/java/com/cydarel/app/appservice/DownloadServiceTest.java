/*
 * Drives DownloadService end to end under Robolectric. A logged-in member marks content id 400
 * from NavList. The test then replays service starts by building DownloadService with the last
 * intent the app asked to start, and waits for the service's lastDownload AsyncTask to finish
 * before reading the local database row. The row shows status 6 right after marking and 2 after a
 * run that fetched the file. Network type is faked through the connectivity shadow, and the alarm
 * manager shadow checks scheduling.
 */
package com.cydarel.app.appservice;

import static com.cydarel.app.Member.confirm;
import static com.cydarel.app.Member.menu;
import static com.cydarel.app.Member.path;
import static com.cydarel.app.Member.row;
import static com.cydarel.app.Member.rowMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.CydarelApplication;
import com.cydarel.app.Member;
import com.cydarel.app.data.ContentItem;
import com.cydarel.app.db.ContentDBAdapter;
import com.cydarel.app.service.ContentService;
import com.cydarel.app.service.QueueService;
import com.cydarel.app.ui.NavList;
import com.cydarel.app.util.AlarmUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** Downloads marked from a title row, run by DownloadService now or on its schedule, played, deleted and cleared. */
public class DownloadServiceTest extends AppTestBase {
	/**
	 * The stub server's media file; the downloaded copy must match its length.
	 */
	private static final File MEDIA = new File("stubs/data/files/media/video.mp4");

	@Test
	public void markDownloadPlayDeleteClear() throws Exception {
		NavList nav = Member.start();
		mark(nav);
		// Wi-Fi is set first because, with the default settings, a run on a mobile network leaves
		// the item at status 6, as the second test shows.
		wifi(true);
		menu(nav, 4); // MENU_DOWNLOAD_ALL
		// last() picks the service start that the menu action requested; finish then waits until
		// that run's task is over.
		finish(run(last()));
		assertEquals(2, db(400).DownloadStatus);
		path(nav, "My Cydarel", "Downloads", "Video downloads");
		shadowOf(nav.getListView()).performItemClick(0);
		// Clicking the downloaded row starts the player activity with content id 400 as its
		// CONTENT_ITEM extra.
		assertEquals(400, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("CONTENT_ITEM", 0));
		File f = new File(((ContentItem) row(nav, "Forest Life")).getFilePath(nav, null)); // what the player opens
		assertEquals(MEDIA.length(), f.length());
		rowMenu(nav, "Forest Life", 19); // MENU_DOWNLOAD_DELETE
		confirm();
		// Deletion runs in the background, so the test waits for both the database row and the
		// file to disappear.
		waitFor(() -> db(400) == null && !f.exists());
		// The item is marked again so that Clear downloads has something to clear.
		mark(nav);
		path(nav, "My Cydarel", "Downloads", "Video downloads");
		menu(nav, 24); // MENU_CLEAR_DOWNLOADS
		confirm();
		waitFor(() -> db(400) == null);
		CydarelApplication app = CydarelApplication.getInstance();
		// This checks that clearing also emptied the server's download list, not just the local
		// database.
		assertTrue(new ContentService(null, nav).getDownloadVideoContent(app.getUserId_2(), app.getLanguage(), 1, 10).isEmpty());
	}

	@Test
	public void scheduleFromPrefsAlarmRunsDownloadsOnWifiOnly() throws Exception {
		Member.start();
		SharedPreferences p = CydarelApplication.getInstance().getPreferences();
		p.edit().putBoolean("PREF_AUTO_UPDATE", true).putString("PREF_UPDATE_CHOICE", "1").putString("PREF_FREQ_CHOICE", "2")
				.putInt("PREF_INTERVAL_HOUR", 3).putInt("PREF_INTERVAL_MINUTE", 30).commit();
		ShadowAlarmManager am = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		run(last()); // NavList's start: re-arms the alarm
		waitFor(() -> am.peekNextScheduledAlarm() != null);
		// The expected trigger time comes from AlarmUtils.calculateAlarm using the same hour 3 and
		// minute 30 that were stored above.
		assertEquals(AlarmUtils.calculateAlarm(3, 30, 7).getTimeInMillis(), am.peekNextScheduledAlarm().triggerAtTime);
		// Choice "2" switches to a repeating interval: "30" minutes gives 30 × 60000 = 1,800,000
		// ms.
		p.edit().putString("PREF_UPDATE_CHOICE", "2").putString("PREF_INTERVAL", "30").commit();
		run(last());
		waitFor(() -> am.peekNextScheduledAlarm().interval == 30 * 60000L);
		am.fireAlarm(am.peekNextScheduledAlarm()); // DownloadAlarmReceiver starts a run
		// Firing the alarm must lead to a new service start whose intent carries the start-now
		// flag.
		waitFor(() -> last().getBooleanExtra(DownloadAlarmReceiver.ACTION_START_DOWNLOAD_NOW, false));
		Intent alarmRun = last();
		CydarelApplication app = CydarelApplication.getInstance();
		// The item is marked only on the server, so the run must pick it up from the server's
		// list.
		assertTrue(new QueueService(null, app).addToDownload(app.getUserId_2(), 400)); // marked on another device
		finish(run(alarmRun)); // on a mobile network: nothing is fetched
		assertEquals(6, db(400).DownloadStatus);
		// With the Wi-Fi-only setting off, the same intent on the same mobile network now fetches
		// the file.
		p.edit().putBoolean("PREF_DOWNLOAD_WIFI", false).commit();
		finish(run(alarmRun));
		assertEquals(2, db(400).DownloadStatus);
		p.edit().putBoolean("PREF_AUTO_UPDATE", false).commit();
		// An intent with no start-now flag, sent while auto update is off, must cancel the
		// scheduled alarm.
		run(new Intent());
		waitFor(() -> am.peekNextScheduledAlarm() == null);
	}

	@Test
	public void scheduledRunOnInactiveDeviceTurnsAutoUpdateOff() throws Exception {
		// This only launches the app: no account logs in, so the device is not active.
		Member.launch();
		SharedPreferences p = CydarelApplication.getInstance().getPreferences();
		p.edit().putBoolean("PREF_AUTO_UPDATE", true).commit();
		// The count is taken first so the next assert proves the receiver started no service.
		int started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().size();
		new DownloadAlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(DownloadAlarmReceiver.ACTION_START_DOWNLOAD));
		assertEquals(started, shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().size());
		run(new Intent().putExtra(DownloadAlarmReceiver.ACTION_START_DOWNLOAD_NOW, true));
		// The default of true means a missing key cannot pass the wait; the run itself must store
		// false.
		waitFor(() -> !p.getBoolean("PREF_AUTO_UPDATE", true));
	}

	/** Marks Forest Life for download from its row: on the server's list and in the database, to be downloaded. */
	private static void mark(NavList nav) throws Exception {
		path(nav, "Video", "Nature", "Nature Show");
		rowMenu(nav, "Forest Life", 18); // MENU_DOWNLOAD_ADD
		waitFor(() -> db(400) != null && db(400).DownloadStatus == 6);
		path(nav, "My Cydarel", "Downloads", "Video downloads");
		assertEquals("[Forest Life]", rows(nav).toString());
	}

	static ContentItem db(int id) {
		// Opens a new adapter on each call; returns null when there is no row for the id.
		return new ContentDBAdapter(RuntimeEnvironment.getApplication()).getById(id);
	}

	/** The last service start the app asked for. */
	static Intent last() {
		List<Intent> l = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
		// Throws if the app has not yet asked for any service start.
		return l.get(l.size() - 1);
	}

	static DownloadService run(Intent i) {
		// Creates the service and delivers the intent once with flags 0 and start id 1. The
		// instance is returned so finish can inspect it.
		return Robolectric.buildService(DownloadService.class, i).create().startCommand(0, 1).get();
	}

	/** Waits until the service's download run is over. */
	static void finish(DownloadService s) throws Exception {
		// lastDownload stays null until the service starts a run, so this wait covers both the
		// start and the end of the run.
		waitFor(() -> ReflectionHelpers.getField(s, "lastDownload") != null
				&& ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(s, "lastDownload")).getStatus() == AsyncTask.Status.FINISHED);
	}

	@After
	public void leave() {
		Member.leave();
	}

	static void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks the faked network as connected and available, with subtype 0 and the chosen type.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}
}

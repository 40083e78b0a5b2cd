/*
 * Checks where NavList sends items it does not show in its own list, by invoking its private
 * navigateItem through reflection and reading the next started intent. A live channel goes to VLC
 * when that package is installed, and otherwise to a warning screen linking to the store. When the
 * device model is CloudAntenna 1, FreeAir items and channels go to the FreeAir player and a
 * recordings category goes to a PVR manager. Web-page titles open in the browser, and embedded
 * ones load their preview page in ContentItemWebViewActivity.
 */
package com.cydarel.app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.data.Catalog;
import com.cydarel.app.data.FreeAirCategoryItem;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.data.BaseItem;
import com.cydarel.lib.data.dvr.BrowseDvrCategoryItem;
import com.cydarel.lib.data.tv.LiveChannel;

import android.app.AlertDialog;

import com.cydarel.lib.ui.player.VLCWarningActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import webstub.WebStubServer;

/** Live channel to VLC, FreeAir player / PVR manager, web titles to the browser: the intents NavList sends; the in-app web view of a title. */
public class ExternalPlayersTest extends AppTestBase {
	/**
	 * navigateItem is private, so it is made accessible; any exception it throws arrives wrapped
	 * in InvocationTargetException.
	 */
	static void navigate(NavList n, BaseItem item) throws Exception {
		java.lang.reflect.Method m = NavList.class.getDeclaredMethod("navigateItem", BaseItem.class);
		m.setAccessible(true);
		m.invoke(n, item);
	}

	@Test
	public void liveChannelIsHandedToVlcOrVlcIsOffered() throws Exception {
		NavList n = PlayFlow.start();
		PlayFlow.login();
		LiveChannel ch = new LiveChannel();
		ch.Id = "306";
		ch.Name = "News 24 Live";
		// With no VLC installed, the channel leads to VLCWarningActivity instead of a player.
		navigate(n, ch);
		Intent warn = nextStarted();
		assertEquals(VLCWarningActivity.class.getName(), warn.getComponent().getClassName());
		VLCWarningActivity w = Robolectric.buildActivity(VLCWarningActivity.class, warn).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper so that the activity started by the positive button is recorded.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals("market://details?id=org.videolan.vlc", shadowOf(w).getNextStartedActivity().getDataString());
		PackageInfo vlc = new PackageInfo();
		vlc.packageName = "org.videolan.vlc";
		// Installing a package under VLC's name changes the outcome of the same navigation.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(vlc);
		navigate(n, ch);
		Intent i = nextStarted();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("org.videolan.vlc", i.getPackage());
		assertEquals("video/h264", i.getType());
		// The channel's stream URL from the web stub is handed to VLC with an h264 video type.
		assertEquals(WebStubServer.baseUrl() + "media/live/index.m3u8", i.getDataString());
	}

	@Test
	public void cloudAntennaOpensFreeAirPlayerAndPvrManager() throws Exception {
		// This model name switches navigation to the FreeAir player and PVR manager.
		ShadowBuild.setModel("CloudAntenna 1");
		NavList n = PlayFlow.start();
		FreeAirCategoryItem freeAir = new FreeAirCategoryItem();
		freeAir.Id = "150";
		navigate(n, freeAir);
		Intent i = nextStarted();
		assertEquals("com.freeair.Player/com.freeair.player.ui.LaunchActivity", i.getComponent().flattenToString());
		// The category leads to the player with CONTENT_ITEM 0, while the channel below expects
		// 200 rather than its own id 306.
		assertEquals(0, i.getIntExtra("CONTENT_ITEM", -1));
		LiveChannel ch = new LiveChannel();
		ch.Id = "306";
		navigate(n, ch);
		i = nextStarted();
		assertEquals("com.freeair.Player/com.freeair.player.ui.LaunchActivity", i.getComponent().flattenToString());
		assertEquals(200, i.getIntExtra("CONTENT_ITEM", -1));
		// A recordings category opens the PVR manager instead of the player.
		navigate(n, new BrowseDvrCategoryItem(0, 5, "Recordings", 0));
		assertEquals("com.amlogic.DTVPlayer.DTVPvrManager", nextStarted().getComponent().getClassName());
	}

	@Test
	public void webPageTitleOpensInTheBrowser() throws Exception {
		NavList n = PlayFlow.start();
		PlayFlow.open(n, "Video", "Nature", "Nature Show");
		int row = PlayFlow.row(n, "Forest Life");
		((BaseItem) n.getListAdapter().getItem(row)).ContentSubType = BaseItem.ContentSourceVideoSubTypeEnumWebPage;
		shadowOf(n.getListView()).performItemClick(row);
		Intent i = nextStarted();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(Constants.WebAppPath + "400/cydarel/preview.aspx", i.getDataString());
	}

	@Test
	public void inAppWebViewShowsTheCurrentTitlesPage() throws Exception {
		NavList n = PlayFlow.start();
		PlayFlow.open(n, "Video", "Nature", "Nature Show");
		BaseItem item = (BaseItem) n.getListAdapter().getItem(PlayFlow.row(n, "Forest Life"));
		item.ContentSubType = BaseItem.ContentSourceVideoSubTypeEnumEmbeded;
		// ContentItemWebViewActivity takes its title from Catalog's current item, so that item
		// must be set before the activity is built.
		Catalog.getInstance().setCurrentItem(item);
		ContentItemWebViewActivity w = Robolectric.buildActivity(ContentItemWebViewActivity.class, new Intent().putExtra("CONTENT_ITEM", 0)).setup().get();
		// The web view is taken as the first child of the content frame.
		WebView v = (WebView) ((ViewGroup) w.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(Constants.WebAppPath + "400/cydarel/preview.aspx", shadowOf(v).getLastLoadedUrl());
	}
}

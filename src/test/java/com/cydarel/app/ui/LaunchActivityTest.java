package com.cydarel.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.CydarelApplication;
import com.cydarel.lib.data.BaseItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** J01: the Application from the manifest, LaunchActivity, settings and session, NavList's top menu. */
public class LaunchActivityTest extends AppTestBase {
	@Test
	public void startReachesNavListWithServerCategories() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CydarelApplication);
		Robolectric.buildActivity(LaunchActivity.class).setup();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(NavList.class.getName(), next[0].getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<NavList> c = Robolectric.buildActivity(NavList.class, next[0]).setup();
		final NavList nav = c.get();
		waitFor(() -> nav.getListAdapter() != null && nav.getListAdapter().getCount() > 0);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < nav.getListAdapter().getCount(); i++)
			names.add(((BaseItem) nav.getListAdapter().getItem(i)).Name);
		assertTrue(names.toString(), names.contains("Video") && names.contains("Radio"));
		c.pause().stop().destroy(); // releases the preview player's receivers for the next test's NavList
	}
}

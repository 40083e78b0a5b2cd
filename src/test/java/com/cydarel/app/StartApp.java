package com.cydarel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;

import com.cydarel.app.ui.LaunchActivity;
import com.cydarel.app.ui.NavList;
import com.cydarel.lib.data.BaseItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start (README, start.sh): starts the stubs/ servers, launches the app from
 * LaunchActivity under Robolectric and prints what the screen it reaches shows.
 * Not part of the test run (its name matches no test pattern).
 */
public class StartApp extends AppTestBase {
	@Test
	public void start() throws Exception {
		Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		System.out.println("LaunchActivity started " + next[0].getComponent().getClassName());
		if (!next[0].getComponent().getClassName().equals(NavList.class.getName()))
			return;
		final NavList nav = Robolectric.buildActivity(NavList.class, next[0]).setup().get();
		waitFor(() -> nav.getListAdapter() != null && nav.getListAdapter().getCount() > 0);
		System.out.println("NavList: " + nav.getTitle());
		ListAdapter a = nav.getListAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Object o = a.getItem(i);
			System.out.println("  " + (o instanceof BaseItem ? ((BaseItem) o).Name : String.valueOf(o)));
		}
		launch.finish();
	}
}

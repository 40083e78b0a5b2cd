package com.cydarel.app;

import android.app.Activity;
import android.content.Intent;

import com.cydarel.app.ui.LaunchActivity;
import com.cydarel.app.ui.NavList;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The program's start (README, start.sh): starts the stubs/ servers, launches the app from
 * LaunchActivity under Robolectric and prints what the screen it reaches shows.
 * Not part of the test run (its name matches no test pattern).
 */
public class StartApp extends AppTestBase {
	@Test
	public void start() throws Exception {
		Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Intent next = nextStarted();
		System.out.println("LaunchActivity started " + next.getComponent().getClassName());
		if (!next.getComponent().getClassName().equals(NavList.class.getName()))
			return;
		final NavList nav = Robolectric.buildActivity(NavList.class, next).setup().get();
		waitFor(() -> nav.getListAdapter() != null && nav.getListAdapter().getCount() > 0);
		System.out.println("NavList: " + nav.getTitle());
		for (String row : rows(nav))
			System.out.println("  " + row);
		launch.finish();
	}
}

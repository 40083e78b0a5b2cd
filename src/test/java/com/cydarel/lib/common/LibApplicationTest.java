/*
 * Checks that the application's service-level lookups follow the services the server lists for the
 * device. A new account logs in and gets four services attached to its device. A second activation
 * check then loads them, and each lookup is compared with the levels added.
 */
package com.cydarel.lib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.util.AccountUtil;
import com.cydarel.lib.util.DeviceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import webstub.Store;

/** The service-level checks behind the activation gates, fed by the server's DeviceSession. */
public class LibApplicationTest extends AppTestBase {
	@Test
	public void serviceLevelChecksFollowTheDevicesServices() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		LibApplication app = LibApplication.getInstance();
		Store.Account a = Store.get().createUser("lvl" + System.nanoTime() + "@example.com");
		a.password = "pw";
		// Runs before login; only the later call's result is checked.
		DeviceUtil.IsDeviceActive(c, true, false, true, true, 0, "");
		assertTrue(AccountUtil.login(a.email, "pw", c, null));
		Store.Device d = Store.get().deviceById(app.getDeviceId_2());
		for (int level : new int[] { 5, 17, 9, 12 })
			d.services.add(Store.get().addService(a, level));
		assertTrue(DeviceUtil.IsDeviceActive(c, true, false, true, true, 0, ""));
		assertEquals(14, app.isBasicService().ServiceLevel);
		assertEquals(5, app.isLiveService().ServiceLevel);
		assertEquals(9, app.isCloudService().ServiceLevel);
		assertEquals(12, app.isRentBuyService().ServiceLevel);
		assertNull(app.isPlusService());
		// The package list matches through the level-17 service, whose id must come back.
		assertEquals(a.service(17).id, app.isPackageService("P3,P17").ServiceId);
		// An empty list returns a service, while P3 alone returns none.
		assertNotNull(app.isPackageService(""));
		assertNull(app.isPackageService("P3"));
		assertTrue(app.getServiceLevelByName(c).contains("Live"));
	}
}

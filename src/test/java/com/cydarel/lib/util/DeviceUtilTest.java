/*
 * Drives DeviceUtil.IsDeviceActive against the webstub Store. First it checks without and then
 * with the server check, then after a login with the device's own services cleared, and finally
 * after the account is detached and the app logs out.
 */
package com.cydarel.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cydarel.app.AppTestBase;
import com.cydarel.app.util.AccountUtil;
import com.cydarel.lib.common.LibApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import webstub.Store;

/** DeviceUtil.IsDeviceActive: when it asks the server, and how a basic-only device counts per level. */
public class DeviceUtilTest extends AppTestBase {
	@Test
	public void isDeviceActiveAsksServerOnlyWhenToldAndCountsBasicAtLevelZero() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		LibApplication app = LibApplication.getInstance();
		// Passing false as the second argument leaves the session id empty, which shows no server
		// call was made; the next call with true registers a device that the Store can then find
		// by session.
		assertFalse(DeviceUtil.IsDeviceActive(c, false, false, false, true, 0, ""));
		assertEquals("", app.getSessionId());
		assertFalse(DeviceUtil.IsDeviceActive(c, true, false, false, true, 0, ""));
		Store.Device d = Store.get().deviceBySession(app.getSessionId());
		assertEquals(app.getDeviceId_2(), d.id);
		Store.Account a = Store.get().createUser("du" + System.nanoTime() + "@example.com");
		a.password = "pw";
		assertTrue(AccountUtil.login(a.email, "pw", c, null));
		assertTrue(app.isDeviceActive(false));
		d.services.clear(); // basic through the account only
		// With no device services left, the account's basic service passes at level 0 but fails at
		// level 1.
		assertFalse(DeviceUtil.IsDeviceActive(c, false, false, true, true, 1, ""));
		assertTrue(DeviceUtil.IsDeviceActive(c, false, false, true, true, 0, ""));
		d.userId = ""; // unregistered elsewhere, then logged out here
		app.logout(c);
		// Once the Store device has no user and the app has logged out, even level 0 fails and
		// isBasicService has nothing to report.
		assertFalse(DeviceUtil.IsDeviceActive(c, false, false, true, true, 0, ""));
		assertFalse(app.isDeviceActive(true));
		assertNull(app.isBasicService());
	}
}

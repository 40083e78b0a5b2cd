// Stand-in for Amazon Mobile Ads AdRegistration (not served by any registry): the placeholder ads need no key or settings.
package com.amazon.device.ads;

public class AdRegistration {
	public static void enableLogging(boolean enable) {
	}

	public static void enableTesting(boolean enable) {
	}

	public static void setAppKey(String appKey) {
	}
}

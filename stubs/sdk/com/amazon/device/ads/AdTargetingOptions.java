// Stand-in for Amazon Mobile Ads AdTargetingOptions (not served by any registry): targeting plays no part for placeholder ads.
package com.amazon.device.ads;

public class AdTargetingOptions {
	public AdTargetingOptions enableGeoLocation(boolean enable) {
		return this;
	}

	public AdTargetingOptions setAge(int age) {
		return this;
	}
}

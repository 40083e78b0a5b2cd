// Stand-in for Amazon Mobile Ads AdProperties (not served by any registry): the kind of a loaded ad.
package com.amazon.device.ads;

public class AdProperties {
	public enum AdType { IMAGE_BANNER, RICH_MEDIA, INTERSTITIAL }

	private final AdType mAdType;

	AdProperties(AdType adType) {
		mAdType = adType;
	}

	public AdType getAdType() {
		return mAdType;
	}
}

// Stand-in for Amazon Mobile Ads AdError (not served by any registry): why an ad did not load (placeholder ads always load).
package com.amazon.device.ads;

public abstract class AdError {
	public enum ErrorCode { NETWORK_ERROR, NETWORK_TIMEOUT, NO_FILL, INTERNAL_ERROR, REQUEST_ERROR }

	public abstract ErrorCode getCode();

	public abstract String getMessage();
}

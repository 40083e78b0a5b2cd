// Stand-in for Amazon Mobile Ads Ad (not served by any registry): an ad source.
package com.amazon.device.ads;

public interface Ad {
}

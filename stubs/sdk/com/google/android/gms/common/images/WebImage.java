// Stand-in for Google Play services WebImage (not served by any registry): an image address.
package com.google.android.gms.common.images;

import android.net.Uri;

public class WebImage {
	private final Uri mUrl;

	public WebImage(Uri url) {
		mUrl = url;
	}
}

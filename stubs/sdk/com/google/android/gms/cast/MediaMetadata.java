// Stand-in for Cast SDK MediaMetadata (not served by any registry): title, images and other text of sent media.
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaMetadata {
	public static final int MEDIA_TYPE_MOVIE = 1;
	public static final String KEY_TITLE = "title";
	public static final String KEY_SUBTITLE = "subtitle";
	public static final String KEY_STUDIO = "studio";
	public static final String KEY_RELEASE_DATE = "releaseDate";
	private final int mMediaType;
	private final Map<String, String> mValues = new HashMap<String, String>();
	private final List<WebImage> mImages = new ArrayList<WebImage>();

	public MediaMetadata(int mediaType) {
		mMediaType = mediaType;
	}

	public void putString(String key, String value) {
		mValues.put(key, value);
	}

	public void addImage(WebImage image) {
		mImages.add(image);
	}
}

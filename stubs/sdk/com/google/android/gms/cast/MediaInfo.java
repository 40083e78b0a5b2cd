// Stand-in for Cast SDK MediaInfo (not served by any registry): the media sent to a receiver.
package com.google.android.gms.cast;

import org.json.JSONObject;

public class MediaInfo {
	public static final int STREAM_TYPE_BUFFERED = 1;
	public static final int STREAM_TYPE_LIVE = 2;
	/**
	 * Unlike the Cast SDK, which has getters for these, only custom data can be read back here.
	 */
	private String mContentId, mContentType;
	private int mStreamType;
	private MediaMetadata mMetadata;
	private JSONObject mCustomData;

	public JSONObject getCustomData() {
		return mCustomData;
	}

	public static class Builder {
		private final MediaInfo mInfo = new MediaInfo();

		public Builder(String contentId) {
			mInfo.mContentId = contentId;
		}

		public Builder setStreamType(int streamType) {
			mInfo.mStreamType = streamType;
			return this;
		}

		public Builder setContentType(String contentType) {
			mInfo.mContentType = contentType;
			return this;
		}

		public Builder setMetadata(MediaMetadata metadata) {
			mInfo.mMetadata = metadata;
			return this;
		}

		public Builder setCustomData(JSONObject customData) {
			mInfo.mCustomData = customData;
			return this;
		}

		public MediaInfo build() {
			return mInfo;
		}
	}
}

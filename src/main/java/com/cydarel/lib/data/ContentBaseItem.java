/*
 * BaseItem for playable content, whose file path is looked up from PlaybackService by the item's
 * Id.
 */
package com.cydarel.lib.data;

import android.content.Context;
import android.os.Handler;

import com.cydarel.lib.service.PlaybackService;

public class ContentBaseItem extends BaseItem {

	@Override
	public String getFilePath(Context context, Handler handler) {
		String filePath = "";
		PlaybackService contentService = new PlaybackService(handler, context);
		// Each call makes a fresh lookup. The result is kept in MediaObject and its cost copied to
		// mContentCost; a null result yields an empty path.
		this.MediaObject = contentService.GetContentUrlForUserByContentId(
				Id, "");
		if (MediaObject != null) {
			filePath = MediaObject.SourceLink;
			mContentCost = MediaObject.Cost;
		}

		return filePath;
	}
}

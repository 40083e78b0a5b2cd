package com.cydarel.lib.util;

import android.os.Environment;

/**
 * Paths on the shared external storage.
 */
public class StorageUtils
{
	/** The external storage root followed by subPath, e.g. "/storage/emulated/0" + "/dir/". */
	public static String getStoragePath(String subPath) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + subPath;
	}
}

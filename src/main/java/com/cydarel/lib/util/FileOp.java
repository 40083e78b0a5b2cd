package com.cydarel.lib.util;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * Media file type lookup for handing files to an external player.
 */
public class FileOp
{
	/** MIME type from the file extension; recordings (.ts) and unknown types count as video. */
	public static String CheckMediaType(Context context, File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
		if (ext.equals("ts"))
			return "video/mp2t";
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type != null ? type : "video/*";
	}
}

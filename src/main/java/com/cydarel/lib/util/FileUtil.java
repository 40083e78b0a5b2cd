package com.cydarel.lib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * File helpers.
 */
public class FileUtil
{
	/** True when the file existed and is now gone. */
	public static Boolean deleteFile(String path) {
		if (path == null || path.length() == 0)
			return false;
		File f = new File(path);
		return f.exists() && f.delete();
	}

	public static void ensureDirectory(String path) {
		File dir = new File(path);
		if (!dir.isDirectory())
			dir.mkdirs();
	}

	/** MD5 of the file's content as lower-case hex, or "" when it cannot be read. */
	public static String MD5Hex(String path) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(path);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;)
				md.update(buf, 0, n);
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest())
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return "";
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}
}

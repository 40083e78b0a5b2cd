package com.cydarel.lib.common;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Image cache under the app's cache directory. Created once by LibApplication; getInstance makes
 * one on demand. When the cache grows past MAX_SIZE the oldest files are removed.
 */
public class CacheManager
{
	private static final long MAX_SIZE = 20L * 1024 * 1024;
	private static CacheManager sInstance = null;
	private final File mCacheDir;

	public CacheManager(Context context) {
		mCacheDir = new File(context.getCacheDir(), "images");
		mCacheDir.mkdirs();
		sInstance = this;
	}

	public static synchronized CacheManager getInstance(Context context) {
		if (sInstance == null)
			new CacheManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		return sInstance;
	}

	public File getCacheDir() {
		if (!mCacheDir.exists())
			mCacheDir.mkdirs();
		return mCacheDir;
	}

	/** Deletes the oldest files until the cache is back under three quarters of MAX_SIZE. */
	public synchronized void clearCacheIfNeeded() {
		File[] files = mCacheDir.listFiles();
		if (files == null)
			return;
		long size = 0;
		for (File f : files)
			size += f.length();
		if (size <= MAX_SIZE)
			return;
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (int i = 0; i < files.length && size > MAX_SIZE * 3 / 4; i++) {
			long len = files[i].length();
			if (files[i].delete())
				size -= len;
		}
	}

	public synchronized void clearCache() {
		File[] files = mCacheDir.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}
}

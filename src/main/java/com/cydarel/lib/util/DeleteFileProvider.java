package com.cydarel.lib.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Deletes a local recording file. The path is the selection of delete(), or, without one, the
 * path part of the URI (CONTENT_URI with the file path appended). delete() returns 1 when the
 * file was removed, else 0. Nothing else is supported.
 */
public class DeleteFileProvider extends ContentProvider
{
	public static final Uri CONTENT_URI = Uri.parse("content://com.cydarel.lib.deletefile");

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String path = selection != null && selection.length() > 0 ? selection : uri.getPath();
		return FileUtil.deleteFile(path) ? 1 : 0;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}

/*
 * Headless activity that deletes the file named by the PATH extra, logs whether the delete
 * succeeded, and finishes without showing any layout.
 */
package com.cydarel.lib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cydarel.lib.util.FileUtil;

public class DeleteFile extends Activity {
	private static final String TAG = "LocalDvrItem";

	public static final String PATH = "PATH";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Get Intent
		Intent i = this.getIntent();
		// Sanity check
		if(i != null)
		{
			String path = i.getStringExtra(PATH);
			// A missing or empty path skips the delete, but the activity still finishes.
			if(path != null && path.length() > 0)
			{
				Boolean ret = FileUtil.deleteFile(path);
				if(ret == true)
				{
					Log.d(TAG, "Filed it deleted: " + path);	
				}
				else
				{
					Log.d(TAG, "FAILED to delete: " + path);	
				}
			}
		}
		
		// finished here
		finish();
	}
}

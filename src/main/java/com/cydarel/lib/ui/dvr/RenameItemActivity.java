/*
 * Renames a locally stored DVR item whose key arrives in the ITEM_KEY intent extra. The current
 * name is loaded from LocalDvrDBAdapter into the text field. A button click checks the new name is
 * not empty, then writes it on a background AsyncTask. Once the write returns, the progress
 * handler is closed, RENAME_RESULT is set and the activity finishes.
 */
package com.cydarel.lib.ui.dvr;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydarel.lib.R;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.data.dvr.LocalDvrItem;
import com.cydarel.lib.db.dvr.LocalDvrDBAdapter;
import com.cydarel.lib.service.DefaultServiceHandler;
import com.cydarel.lib.util.Utils;

public class RenameItemActivity extends Activity implements DialogInterface.OnClickListener
{
	private static final String TAG = "RenameItemActivity";

	/**
	 * Result code the caller receives once the rename task has finished.
	 */
	public static final int RENAME_RESULT = 113;
	public static final String ITEM_KEY = "ITEM_KEY";
	
	protected Activity mActivity = null;
	
	private TextView mName = null; 
	private Button mButton = null;
	private long   mKey = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mActivity = this;

		if (Build.VERSION.SDK_INT >= 11)
		{
		}
		
		// A missing extra gives key 0.
		mKey = getIntent().getLongExtra(ITEM_KEY, 0);

		setupViews();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	private void setupViews()
	{
		setContentView(R.layout.rename_file);
		
		mName = (TextView) findViewById(R.id.name);
		mButton = (Button) findViewById(R.id.renameBtn);

		mButton.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				renameItem();
			}
		});
		
		LocalDvrDBAdapter db = new LocalDvrDBAdapter(this);
		LocalDvrItem item = db.getByKey(mKey);
		
		// If no stored item matches the key, the field keeps its layout contents.
		if (item != null)
		{
			mName.setText(item.Name);
		}

		mButton.setEnabled(true);

		LibApplication app = LibApplication.getInstance();
		app.getTracker().trackPageView("Dvr/RenameItem");
	}
	
	private void renameItem()
	{
		final String name = mName.getText().toString();

		// Only emptiness is rejected, so a name made of spaces is accepted.
		if (name.length() == 0)
		{
			Utils.AlertOk(this, getString(R.string.error_dialog_title), getString(R.string.file_name_invalid));
			return;
		}

		// Disabled so a second click cannot start another write; the activity finishes afterwards,
		// so the button is never re-enabled.
		mButton.setEnabled(false);

		final String msgStatus = getString(R.string.wait);

		final DefaultServiceHandler handler = new DefaultServiceHandler(this, msgStatus, Boolean.valueOf(true));
		handler.show(true);

		final RenameItemActivity activity = this;

		AsyncTask<Void, Void, Void> mAddDeviceTask = new AsyncTask<Void, Void, Void>()
		{
			Boolean success = false;

			@Override
			protected Void doInBackground(Void... params)
			{
				LocalDvrDBAdapter db = new LocalDvrDBAdapter(RenameItemActivity.this);
				// Only Key is filled on this fresh item; updateName receives the new name
				// separately.
				LocalDvrItem item = new LocalDvrItem();
				item.Key = mKey;
				db.updateName(item, name);

				return null;
			}

			protected void onPostExecute(Void result)
			{
				handler.done(activity);
				// The result is set however the update went, because the task does not check what
				// updateName did.
				setResult(RENAME_RESULT);
				RenameItemActivity.this.finish();
				
			} // onPostExecute

		}; // mAddDeviceTask

		mAddDeviceTask.execute((Void[]) null);
	} 

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// This listener only logs; it neither sets a result nor finishes.
		Log.d(TAG, "onClick setting result to " + RENAME_RESULT);
		
	}

}

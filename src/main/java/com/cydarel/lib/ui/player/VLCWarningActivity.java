package com.cydarel.lib.ui.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cydarel.lib.R;

/**
 * Started by VLCUtil.checkVlc when VLC is not installed: says so and offers VLC in the store.
 * Finishes when the dialog closes.
 */
public class VLCWarningActivity extends Activity implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener
{
	protected int mMessage = R.string.vlc_warning;
	// Store package to offer; null shows only an OK button.
	protected String mPackage = "org.videolan.vlc";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(getString(mMessage));
		if (mPackage != null)
		{
			builder.setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, null);
		}
		else
		{
			builder.setPositiveButton(android.R.string.ok, null);
		}
		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	public void onClick(DialogInterface dialog, int which)
	{
		try
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mPackage)));
		}
		catch (ActivityNotFoundException e)
		{
		}
	}

	public void onDismiss(DialogInterface dialog)
	{
		finish();
	}
}

package com.cydarel.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cydarel.lib.util.Downloader;

import java.io.File;

/**
 * Downloads one file with Downloader behind a progress dialog, then broadcasts the result with the
 * item id ("DownloaderActivity_download_result", "DownloaderActivity_download_result_id"). The file
 * is written as name + ".part" and renamed when complete.
 */
public class DownloaderActivity extends Activity
{
	private static final String RESULT = "DownloaderActivity_download_result";
	private static final String RESULT_ID = "DownloaderActivity_download_result_id";

	private ProgressDialog mProgress;
	private Downloader mDownloader;
	private int mId;
	private String mFile;

	/**
	 * True when fileName is already in dataDir. Otherwise the download of fileUrl + fileName is
	 * started and false returned.
	 */
	public static boolean ensureDownloaded(Activity activity, String name, String fileUrl, String fileName, int id, String configVersion, String dataDir, String userAgent)
	{
		File file = new File(dataDir, fileName);
		if (file.exists())
		{
			return true;
		}
		Intent intent = new Intent(activity, DownloaderActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("url", fileUrl + fileName);
		intent.putExtra("file", file.getPath());
		intent.putExtra(RESULT_ID, id);
		activity.startActivity(intent);
		return false;
	}

	/**
	 * Progress comes as downloaded * 10000 / total. Success or failure is broadcast once, unless
	 * the user cancelled.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (isFinishing())
			{
				return;
			}
			if (msg.what == Downloader.MSG_REPORT_PROGRESS)
			{
				mProgress.setProgress(msg.arg1);
			}
			else if (msg.what != Downloader.MSG_REPORT_VERIFYING)
			{
				if (msg.what == Downloader.MSG_DOWNLOAD_SUCCEEDED)
				{
					new File(mFile + ".part").renameTo(new File(mFile));
				}
				Intent result = new Intent(RESULT);
				result.putExtra(RESULT, msg.what == Downloader.MSG_DOWNLOAD_SUCCEEDED ? "OK" : ((Downloader.DownloaderFailer) msg.obj).mReason);
				result.putExtra(RESULT_ID, mId);
				sendBroadcast(result);
				mProgress.dismiss();
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mId = intent.getIntExtra(RESULT_ID, 0);
		mFile = intent.getStringExtra("file");
		mProgress = new ProgressDialog(this);
		mProgress.setTitle(intent.getStringExtra("name"));
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setMax(10000);
		mProgress.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				// The ".part" file stays; the next download resumes it.
				mDownloader.stop();
				finish();
			}
		});
		mProgress.show();
		mDownloader = new Downloader(intent.getStringExtra("url"), mFile + ".part", 0, false, mHandler, getApplicationContext(), null);
		new Thread(mDownloader).start();
	}
}

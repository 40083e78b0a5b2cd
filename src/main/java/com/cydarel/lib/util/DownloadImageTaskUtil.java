/*
 * Loads a bitmap from a URL on a background thread and then delivers it on the UI thread in one of
 * two modes. Built with an ImageView, it shows the image or hides the view on failure. Built with
 * a handler, runnable and item, it stores the bitmap in the item and posts the runnable only on
 * success.
 */
package com.cydarel.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.cydarel.lib.data.BaseItem;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageTaskUtil extends AsyncTask<String, Void, Bitmap>
{

	private final static String TAG = "DownloadImageTaskUtil";
	ImageView bmImage = null;
	Handler handler = null;
	Runnable updateResults = null;
	BaseItem item = null;

	public DownloadImageTaskUtil(Handler _Handler, Runnable _UpdateResults, BaseItem _item)
	{
		handler = _Handler;
		updateResults = _UpdateResults;
		item = _item;
	}

	public DownloadImageTaskUtil(ImageView bmImage)
	{
		this.bmImage = bmImage;
	}

	protected Bitmap doInBackground(String... urls)
	{
		// Only the first URL is used; any failure to open or decode returns null.
		String urldisplay = urls[0];
		Bitmap mIcon11 = null;
		InputStream in = null;
		try
		{
			in = new URL(urldisplay).openStream();
			mIcon11 = BitmapFactory.decodeStream(in);
		}
		catch (Exception e)
		{
			try
			{
				Log.d(TAG, e.toString());
				e.printStackTrace();
			}
			catch (Exception eAny)
			{
			}
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (Exception eClose)
				{
				}
			}
		}
		return mIcon11;
	}

	protected void onPostExecute(Bitmap result)
	{
		// On failure the item keeps its previous image and loading flag.
		if (item != null && result != null)
		{
			item.mImageIcon = result;
			item.isLoading = false;
		}
		if (bmImage != null)
		{
			if (result != null)
			{
				bmImage.setImageBitmap(result);
				bmImage.setVisibility(View.VISIBLE);
			}
			else
				bmImage.setVisibility(View.GONE);
		}
		else if (handler != null && updateResults != null)
		{
			if (result != null)
				handler.post(updateResults);
		}
	}
}

package com.cydarel.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cydarel.lib.common.Constants;
import com.cydarel.lib.ui.WebViewActivity;

/**
 * Opens pages either in the app's WebViewActivity or in a browser. Links without a scheme are
 * pages of the web front-end (Constants.WebAppPath).
 */
public class ActivityUtil
{
	private static String absolute(String url) {
		return url.contains("://") ? url : Constants.WebAppPath + url;
	}

	public static void showWebView(Activity activity, String url, String title) {
		Intent i = new Intent(activity, WebViewActivity.class);
		i.putExtra(WebViewActivity.URL, absolute(url));
		i.putExtra(WebViewActivity.TITLE, title);
		activity.startActivity(i);
	}

	/** Opens url in a browser chosen under title. */
	public static void openUrl(Context context, String url, String title) {
		Intent i = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(absolute(url))), title);
		if (!(context instanceof Activity))
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}

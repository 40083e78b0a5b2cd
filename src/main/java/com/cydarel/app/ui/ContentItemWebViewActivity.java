/*
 * Shows a content item in a full-screen WebView with JavaScript enabled. When the intent carries a
 * positive CONTENT_ITEM id, the item is loaded on a background thread and made the catalog's
 * current item. Otherwise the catalog's current item is used directly. Either path ends in
 * initUIComplete, which loads either a preview page built from the id or the item's Media address.
 */
package com.cydarel.app.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydarel.app.data.Catalog;
import com.cydarel.app.data.ContentItem;
import com.cydarel.lib.common.Constants;

public class ContentItemWebViewActivity extends Activity {

	private String mPath = "";
	public ContentItem SelectedItem = null;
	private WebView mWebView = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		setContentView(mWebView);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps every followed link inside this WebView instead of handing
				// it to another app.
				return (false);
			}
		});

		initUI();

	}

	private void initUI() {
		
		Bundle extras = getIntent().getExtras();
	    // getInt gives 0 when the extra is absent, which routes to the current-item branch below.
	    final int contentId = extras.getInt("CONTENT_ITEM", 0);
	    final ContentItemWebViewActivity activity = this;
	    final Catalog c = Catalog.getInstance();
	    if (contentId > 0) {

			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... unused) {
					SelectedItem = ContentItem.getContentItem(contentId, activity);
					c.setCurrentItem(SelectedItem);
					return null;
				}

				@Override
				protected void onPostExecute(Void unused) {
					// onPostExecute runs on the UI thread after doInBackground, so the WebView is
					// touched only once SelectedItem is set.
					initUIComplete(contentId);
					
				}
			};

			task.execute((Void[]) null);
			
		} else {
			SelectedItem = (ContentItem) c.getCurrentItem();
			// Id is stored as a string and parsed here. With no current item the id stays 0, so
			// the preview address becomes WebAppPath + "0/cydarel/preview.aspx".
			initUIComplete(SelectedItem != null ? Integer.parseInt(SelectedItem.Id) : contentId);
		}
	}
	
	private void initUIComplete(int contentId){
		String urlToCall = Constants.WebAppPath + "%1$s/cydarel/preview.aspx";
		// The id fills %1$s, so 42 gives WebAppPath + "42/cydarel/preview.aspx"; in the fallback
		// branch it is the current item's id.
		urlToCall = String.format(urlToCall, contentId);
		
		if (SelectedItem != null) {
			// An embedded item switches to the preview address only when it has a non-empty
			// Description. Otherwise mPath keeps whatever it held before and that is loaded.
			if (SelectedItem.viewInWebViewEmbed()) {
				if (SelectedItem.Description != null && SelectedItem.Description.length() > 0)
					mPath = urlToCall;
				
				mWebView.loadUrl(mPath);

			} else {
				mPath = SelectedItem.Media;
				mWebView.loadUrl(mPath);
			}

		} else {
			// With no item at all, the preview page is still requested using the id that was
			// passed in.
			mPath = urlToCall;
			mWebView.loadUrl(mPath);
		}

		mWebView.setVisibility(View.VISIBLE);
		mWebView.requestFocus(View.FOCUS_DOWN);
	}
}

/*
 * Shows a web page in a WebView, taking the URL and an optional title from intent extras. The
 * title bar appears only for a non-empty title. On a configuration change the layout is rebuilt
 * and the page reloads from the original URL.
 */
package com.cydarel.lib.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydarel.lib.R;
import com.cydarel.lib.common.LibApplication;
import com.cydarel.lib.util.DeviceUtil;

public class WebViewActivity extends Activity
{
	public static final String URL = "URL";
	public static final String TITLE = "TITLE";
	private WebView mDetails;
	private String mUrl;
	protected Activity mActivity = null;
	private TextView mTitleText = null;
	private RelativeLayout mTitleLayout = null;
	/**
	 * Starts empty but becomes null when extras exist without TITLE, which is why setupViews
	 * checks for null.
	 */
	private String mTitle = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		// The theme is set before setupViews inflates the layout, so the inflated views use it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			if (DeviceUtil.fullDisplayMode()) {
				setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);		
			}
		}		
		mActivity = this;
		LibApplication app = LibApplication.getInstance();
		app.getTracker().trackPageView("WebViewActivity:");
	    Bundle extras = getIntent().getExtras();
	    if (extras != null) {
			mUrl = extras.getString(URL);
			mTitle = extras.getString(TITLE);
		}	
	    setupViews();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// This ensures that views are re-created with new resources
		super.onConfigurationChanged(newConfig);	
		// The new WebView loads mUrl again, so any pages the user navigated to are replaced by the
		// start page.
		setupViews();
	}
	private void setupViews() {		
        setContentView(R.layout.web_view);		
		mTitleText = (TextView) findViewById(R.id.currentNav);
		mTitleLayout = (RelativeLayout) findViewById(R.id.TopNavigation);
		// For example, a null or "" title hides the whole top bar, while "Terms" shows it with
		// that text.
		if (mTitle != null && mTitle.length() > 0) {
			mTitleText.setText(mTitle);		
			mTitleLayout.setVisibility(View.VISIBLE);
		} else {
			mTitleLayout.setVisibility(View.GONE);
		}
		
        mDetails = (WebView) findViewById(R.id.details);
        mDetails.getSettings().setBuiltInZoomControls(true);  
        // Without a URL the WebView is left blank.
        if (mUrl!=null) {
	        mDetails.loadUrl(mUrl);			
		}				
	}	
}

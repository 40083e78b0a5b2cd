/*
 * Shows the device's activation page in a WebView. setupActivity builds the address from
 * Constants.WebAppPath and ACTIVATION_URL filled with the device id, and setupViews inflates the
 * layout, sets up the WebView and loads that address. onCreate calls setupActivity first because
 * setupViews reads mUrl, and a configuration change rebuilds the view and loads the page again.
 */
package com.cydarel.app.ui.account;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydarel.app.R;
import com.cydarel.app.CydarelApplication;
import com.cydarel.lib.common.Constants;
import com.cydarel.lib.util.DeviceUtil;
import com.cydarel.lib.util.Utils;

public class ActivateView extends Activity {

	/**
	 * The %s takes the device id, e.g. id "abc" gives "activate/abc", which is appended to
	 * WebAppPath.
	 */
	public static String ACTIVATION_URL="activate/%s";
	private String mUrl = "";
	
	WebView mWebView;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if(Build.VERSION.SDK_INT < 11){
    		if (DeviceUtil.fullDisplayMode()) setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    	}
		
		setupActivity();
		setupViews();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setupViews();		
	}
	
	private void setupActivity() {
		mUrl = Constants.WebAppPath + String.format(ACTIVATION_URL, CydarelApplication.getInstance().getDeviceId_2());
	}

	private void setupViews() {	

		// Placed before setContentView because window features have to be requested before content
		// is added.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		
		setContentView(R.layout.activate_view);
		
        mWebView = (WebView)findViewById( R.id.wv);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        
        final Activity activity = this;
        mWebView.setWebChromeClient(new WebChromeClient() {
          @Override
          public void onProgressChanged(WebView view, int progress) {
             // WebView reports 0 to 100, while the window progress bar runs 0 to 10000, so 50
             // becomes 5000.
             activity.setProgress(progress * 100);
           }
         });

        mWebView.setWebViewClient(new WebViewClient() {
          @Override
          public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
             // The alert title is fixed, and the WebView's own error description becomes the
             // message.
             Utils.AlertOk(getApplicationContext(), "Network Error", description);
           }
         });

        mWebView.loadUrl(mUrl);
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}		    
	
	@Override
	protected void onPause() {
		if (isFinishing()) { 
		} 
	    super.onPause();
	}

}

/*
 * Shows a full-screen WebView with JavaScript enabled, loads one fixed start page in it, and
 * blocks in-page navigation to any URL containing goo or foo.
 */
package com.cydarel.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TestWebViewActivity extends Activity
{

    private WebView mPaypal = null;

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mPaypal = new WebView(this);
        mPaypal.getSettings().setJavaScriptEnabled(true);

        setContentView(mPaypal);

        mPaypal.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // A plain substring match anywhere in the URL, so a host, path or query that
                // merely contains these letters is blocked too; returning false lets the WebView
                // load every other URL itself.
                if (url.indexOf("goo") >= 0 || url.indexOf("foo") >= 0)
                {
                    // returning true means we were handled
                    return true;
                }

                return false;
            }

        });

        mPaypal.loadUrl("http://www.streamhost.example/");
        mPaypal.setVisibility(View.VISIBLE);
        mPaypal.requestFocus(View.FOCUS_DOWN);
    }
}

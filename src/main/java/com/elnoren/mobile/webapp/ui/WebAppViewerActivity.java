/*
 * Builds its layout in code, with the title text on top and the WebView taking all remaining
 * height, then loads the page at the params' url.
 */
package com.elnoren.mobile.webapp.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.webapp.WebViewerParams;

/**
 * Shows the page of its WebViewerParams in a WebView under its title.
 */
public class WebAppViewerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The starting intent must carry this extra, because params is used without a null check.
        WebViewerParams params = (WebViewerParams) getIntent().getSerializableExtra("webViewerParams");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(params.getTitle());
        WebView webView = new WebView(this);
        // Allows file URLs, so pages stored on the device can load.
        webView.getSettings().setAllowFileAccess(true);
        layout.addView(title);
        // Zero height with weight 1 makes the WebView fill all the space below the title.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        webView.loadUrl(params.getUrl());
    }
}

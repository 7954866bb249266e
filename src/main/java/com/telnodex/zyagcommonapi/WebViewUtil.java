/*
 * Builds a WebView, puts it full size in a plain Dialog and shows the dialog while the page loads.
 */
package com.telnodex.zyagcommonapi;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens a landing page inside the app, in a dialog with the given title.
 */
class WebViewUtil {
    static void loadUrl(Context context, String url, String title) {
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        Dialog dialog = new Dialog(context);
        dialog.setTitle(title);
        dialog.setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(url);
        dialog.show();
    }
}

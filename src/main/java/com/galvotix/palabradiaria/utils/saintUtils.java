/*
 * Loads every link the WebView follows into that same WebView and reports the load as handled, so
 * no other app opens it.
 */
package com.galvotix.palabradiaria.utils;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the saint page, made for the day's URL, and the links followed from it inside the app's
 * WebView.
 */
public class saintUtils extends WebViewClient {

    public saintUtils(String url) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}

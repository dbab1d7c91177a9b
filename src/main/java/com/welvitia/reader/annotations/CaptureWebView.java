package com.welvitia.reader.annotations;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView that renders book pages off screen for CaptureMaker and UDMaker. It is never attached to
 * a window: the caller measures and lays it out by hand, loads the page, then reads the drawing
 * cache or runs a script in it.
 */
public class CaptureWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public CaptureWebView(Context context) {
        super(context);

        WebSettings settings = getSettings();
        // Pages are loaded with a file:/// base URL and pull their frames, styles and images from
        // the book folder, and the page template and UDMaker's probe run scripts.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // Same page fitting as the reader's EPUBWebView, so a capture matches what the reader shows.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setInitialScale(1);

        // Nothing but the page goes into the captured bitmap.
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // A software layer draws into the drawing cache without a window.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
}

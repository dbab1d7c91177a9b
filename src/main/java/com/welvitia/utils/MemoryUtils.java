/*
 * Tears down a WebView: detaches it from its parent, stops loading, removes the bridge and
 * clients, loads a blank page, then destroys it. Any exception is logged and not rethrown, so
 * cleanup can stop partway.
 */
package com.welvitia.utils;

import android.view.ViewGroup;
import android.webkit.WebView;

public class MemoryUtils
{
    public static void cleanup (WebView wv)
    {
        ViewGroup layout = (ViewGroup) wv.getParent();

        try
        {
            // A WebView must be detached from the view hierarchy before destroy is called.
            if (layout != null)
                layout.removeView(wv);
            wv.stopLoading();
            // The name matches the one registered by JsInterfaceUtils.setup.
            wv.removeJavascriptInterface("JSInterface");
            wv.clearHistory();
            wv.clearCache(true);
            wv.setWebChromeClient(null);
            wv.setWebViewClient(null);
            // A blank page drops the loaded document before the view is paused and destroyed.
            wv.loadUrl("about:blank");

            wv.onPause();
            wv.removeAllViews();
            wv.destroyDrawingCache();

            // destroy comes last; the WebView must not be used afterwards.
            wv.destroy();
        }
        catch (Exception ex)
        {
            Logger.error(ex);
        }
    }
}

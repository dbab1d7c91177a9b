package com.welvitia.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvitia.service.ServiceProvider;
import com.welvitia.service.javascriptinterface.JavascriptInterfaceService;
import com.welvitia.service.webplugin.Plugin;
import com.welvitia.service.webplugin.PluginService;
import com.welvitia.utils.JsInterfaceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * WebView hosting the web plug-in (Hermione) page of the launcher.
 *
 * setup() adds the JavascriptInterfaceService as the page's "JSInterface"; launch() loads the
 * launcher page of the installed plug-in. The listeners hear the page's ready state (false when a
 * load starts or the page fails to load, true when it has finished loading) and the intents the
 * page needs started: links leaving the plug-in's local files, and the file picker of an
 * input[type=file], whose result comes back through onActivityResult. Flings are reported to the
 * gesture listener as swipes.
 */
public class HermioneWebView extends WebView {

    /**
     * Request code of the file picker. The activity hands results with this code to
     * onActivityResult.
     */
    private static final int REQUEST_SELECT_FILE = 100;

    private final List<HermioneWebViewListener> listeners = new ArrayList<>();
    private HermioneWebViewGestureListener gestureListener;
    private GestureDetector gestureDetector;
    private ValueCallback<Uri[]> uploadMessage;
    private boolean loadFailed = false;

    public HermioneWebView(Context context) {
        super(context);
    }

    public HermioneWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HermioneWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addListener(HermioneWebViewListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setHermioneWebViewGestureListener(HermioneWebViewGestureListener listener) {
        this.gestureListener = listener;
    }

    /**
     * Settings of the Hermione web views, the page clients, and the JavaScript interface the page
     * calls.
     */
    public void setup(JavascriptInterfaceService javascriptInterfaceService) {
        JsInterfaceUtils.setup(this, null, null, true);

        addJavascriptInterface(javascriptInterfaceService, "JSInterface");

        // Replace the clients set by JsInterfaceUtils.setup.
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The plug-in's own pages are local files. Any other link opens outside.
                if (url.startsWith("file:")) {
                    return false;
                }
                fireOnStartIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadFailed = false;
                fireOnReadyStateChange(false);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!loadFailed) {
                    fireOnReadyStateChange(true);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Reached for the main page only; errors of sub-resources do not come here.
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadFailed = true;
                fireOnReadyStateChange(false);
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A pending pick is answered with nothing before a new one starts.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                if (listeners.isEmpty()) {
                    return false;
                }
                uploadMessage = filePathCallback;
                fireOnStartIntentForResult(fileChooserParams.createIntent(), REQUEST_SELECT_FILE);
                return true;
            }
        });

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || gestureListener == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                String direction;
                if (Math.abs(dx) > Math.abs(dy)) {
                    direction = dx > 0 ? "right" : "left";
                } else {
                    direction = dy > 0 ? "down" : "up";
                }
                gestureListener.onSwipe(direction);
                return false;
            }
        });
    }

    /**
     * Loads the launcher page of the installed Hermione plug-in. Does nothing while the plug-in is
     * not known to the PluginService.
     */
    public void launch() {
        Plugin hermione = ServiceProvider.get(PluginService.class).getPlugin(Plugin.HERMIONE);
        if (hermione == null) {
            return;
        }
        loadUrl(hermione.getAssetsUrl());
    }

    /**
     * Hands the result of the file picker (REQUEST_SELECT_FILE) to the page. A cancelled pick
     * gives the page no file.
     */
    public void onActivityResult(int resultCode, Intent data) {
        if (uploadMessage == null) {
            return;
        }
        uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        uploadMessage = null;
    }

    /**
     * Posts a JSON event to the page. Callable from any thread; the page is reached on the UI
     * thread.
     */
    public void postMessage(final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JsInterfaceUtils.postMessage(HermioneWebView.this, data);
            }
        });
    }

    /**
     * Zooms back out to the page's initial scale. Callable from any thread.
     */
    public void resetScale() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                while (zoomOut()) {
                    // zoomOut returns false once the page is fully zoomed out
                }
            }
        });
    }

    private void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    private void fireOnReadyStateChange(boolean state) {
        for (HermioneWebViewListener listener : new ArrayList<>(listeners)) {
            listener.onReadyStateChange(state);
        }
    }

    private void fireOnStartIntent(Intent intent) {
        for (HermioneWebViewListener listener : new ArrayList<>(listeners)) {
            listener.onStartIntent(intent);
        }
    }

    private void fireOnStartIntentForResult(Intent intent, int requestCode) {
        for (HermioneWebViewListener listener : new ArrayList<>(listeners)) {
            listener.onStartIntentForResult(intent, requestCode);
        }
    }

    public interface HermioneWebViewListener {
        void onReadyStateChange(boolean state);

        void onStartIntent(Intent intent);

        void onStartIntentForResult(Intent intent, int requestCode);
    }

    public interface HermioneWebViewGestureListener {
        void onSwipe(String swipeDirection);
    }
}

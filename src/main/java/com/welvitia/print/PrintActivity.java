/*
 * Opens the Hermione web app on a print page for one book. A caller builds the intent with either
 * createIntent overload. loadData reads the extras back. initializeComponent then wires the web
 * view's JavaScript bridges and loads the plugin's asset URL with a hash route built from those
 * values. getEpubManager fetches the book's manager from EpubManagerCache on first use, keyed by
 * the EAN.
 */
package com.welvitia.print;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.hermione.HermioneAppActivity;
import com.welvitia.reader.annotations.util.EpubManagerCache;
import com.welvitia.service.ServiceProvider;
import com.welvitia.service.webplugin.PluginService;
import com.welvitia.utils.JsInterfaceUtils;
import com.welvitia.utils.StringUtils;

/**
 * Hermione Activity
 *
 */
public class PrintActivity extends HermioneAppActivity{

    public static final String EXTRA_EAN = "EXTRA_EAN";
    public static final String EXTRA_PAGE = "EXTRA_PAGE";
    public static final String EXTRA_RESOURCE = "EXTRA_RESOURCE_ID";
    public static final int REQUEST_CODE = 0x400;

    private String ean;
    private int page;
    private EPUBManager epubManager;
    private String resourceId;

    public static Intent createIntent(Context context, String ean, int page) {
        Intent intent = new Intent(context, PrintActivity.class);
        intent.putExtra(EXTRA_EAN, ean);
        intent.putExtra(EXTRA_PAGE, page);
        return intent;
    }

    public static Intent createIntent(Context ctx, String resourceId, String ean) {
        Intent intent = new Intent(ctx, PrintActivity.class);
        intent.putExtra(EXTRA_RESOURCE, resourceId);
        intent.putExtra(EXTRA_EAN, ean);
        return intent;
    }

    @Override
    protected boolean loadData() {
        // A missing page extra gives 0, which is always the case for intents built by the
        // resource-id overload.
        page = getIntent().getIntExtra(EXTRA_PAGE, 0);
        ean = getIntent().getStringExtra(EXTRA_EAN);
        resourceId = getIntent().getStringExtra(EXTRA_RESOURCE);
        // Accepts the launch when either identifier is non-blank, so an intent carrying only an
        // EAN or only a resource id both pass.
        return !StringUtils.isNullOrBlank(ean) || !StringUtils.isNullOrBlank(resourceId);
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    protected void initializeComponent() {
        super.initializeComponent();

        // getEpubManager looks the manager up by ean, so this relies on loadData having already
        // read the extras.
        JsInterfaceUtils.setup(getHermioneWebView(), getEpubManager(), null, true);
        EneWebJavaScriptInterface jsInterface = new EneWebJavaScriptInterface(this, ean);
        getHermioneWebView().addJavascriptInterface(jsInterface, "JSInterface");

        setupWebChromeClient();
        launchHermioneWebApp();
    }

    /**
     * Load Hermione WebApp
     */
    private void launchHermioneWebApp() {
        String url = ServiceProvider.get(PluginService.class).getPlugin("hermione").getAssetsUrl();
        url = url + getHermioneParams();
        getHermioneWebView().loadUrl(url);
    }

    private String getHermioneParams() {
        // With ean X, page 3 and no resource id, the result is #/print?ean=X&page=3&type=fxl. A
        // non-blank resource id replaces the page and type parameters.
        if (StringUtils.isNullOrBlank(resourceId)) {
            return "#/print?ean=" + ean + "&page=" + page + "&type=fxl";
        } else {
            return "#/print?ean=" + ean + "&resourceId=" + resourceId;
        }
    }

    public EPUBManager getEpubManager() {
        // A null from the cache is not stored, so the lookup is repeated on the next call.
        if (epubManager == null) {
            epubManager = EpubManagerCache.get(ean);
        }
        return epubManager;
    }
}

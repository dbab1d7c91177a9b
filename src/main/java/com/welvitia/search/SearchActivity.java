/*
 * Hosts a search screen inside the Hermione web view. A caller builds the launch intent with
 * createIntent, and loadData reads the EAN and mode back from it. initializeComponent then
 * installs the JavaScript bridges, which need the EPUB manager for that EAN, and loads the web app
 * URL. The EPUB manager is looked up lazily from the cache and kept.
 */
package com.welvitia.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.hermione.HermioneAppActivity;
import com.welvitia.reader.annotations.util.EpubManagerCache;
import com.welvitia.service.ServiceProvider;
import com.welvitia.service.webplugin.Plugin;
import com.welvitia.service.webplugin.PluginService;
import com.welvitia.utils.JsInterfaceUtils;
import com.welvitia.utils.StringUtils;

public class SearchActivity extends HermioneAppActivity {

    public static final String EXTRA_MODE = "EXTRA_MODE";
    public static final String EXTRA_EAN = "EXTRA_EAN";

    public static final int MODE_FXL = 0;
    public static final int MODE_WEB = 1;

    public static final int REQUEST_CODE = 1001;

    /**
     * Packs the EAN and mode under EXTRA_EAN and EXTRA_MODE, the keys loadData reads back.
     */
    public static Intent createIntent( Context context, final String ean, int mode ) {

        Intent intent = new Intent( context, SearchActivity.class );
        intent.putExtra( EXTRA_EAN, ean );
        intent.putExtra( EXTRA_MODE, mode );

        return intent;
    }

    private String ean;
    private int mode;
    private EPUBManager epubManager;

    @Override
    protected boolean loadData() {

        // A missing mode extra falls back to MODE_FXL.
        mode = getIntent().getIntExtra( EXTRA_MODE, MODE_FXL );
        ean = getIntent().getStringExtra( EXTRA_EAN );

        // Fails when the EAN is null or blank, since every later step builds on it.
        return !StringUtils.isNullOrBlank( ean );
    }

    @SuppressLint( "AddJavascriptInterface" )
    @Override
    protected void initializeComponent() {

        super.initializeComponent();

        // Relies on loadData having already set ean, because getEpubManager looks the manager up
        // by it.
        JsInterfaceUtils.setup( getHermioneWebView(), getEpubManager(), null, true );
        EneWebJavaScriptInterface ewjsi = new EneWebJavaScriptInterface( this, ean );
        getHermioneWebView().addJavascriptInterface( ewjsi, "JSInterface" );
        setupWebChromeClient();

        launchHermioneWebApp();
    }

    void launchHermioneWebApp() {
        Plugin hermionePlugin = ServiceProvider.get( PluginService.class ).getPlugin( "hermione" );
        // Any mode other than MODE_FXL maps to "web", e.g. ean "123" with MODE_WEB gives assetsUrl
        // + "#/reader/textbook/123/search?mode=web".
        String url = hermionePlugin.getAssetsUrl() + "#/reader/textbook/" + ean + "/search?mode=" + ( mode == MODE_FXL ? "fxl" : "web" );
        getHermioneWebView().loadUrl( url );
    }

    /**
     * Caches the first non-null lookup, and retries on later calls while the cache still returns
     * null.
     */
    public EPUBManager getEpubManager()
    {
        if ( epubManager == null )
            epubManager = EpubManagerCache.get(ean);
        return epubManager;
    }

}

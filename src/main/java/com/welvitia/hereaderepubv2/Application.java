/*
 * Sets up process-wide state when the app starts. onCreate stores the instance in a static field
 * that getContext returns, then initialises the document, annotation, comparator, database and
 * scoring singletons. It then turns on WebView debugging for debuggable builds, installs the
 * default font, and finally fills and initializes the ServiceProvider registry. attachBaseContext
 * installs MultiDex, and the framework calls it before onCreate. onTerminate tears the registry
 * down again.
 */
package com.welvitia.hereaderepubv2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.webkit.WebView;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.service.ServiceProvider;
import com.welvitia.comparator.ComparatorController;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.reader.annotations.database.HelperFactory;
import com.welvitia.scoring.ScoringManager;
import com.welvitia.service.content.ContentService;
import com.welvitia.service.content.ContentServiceImpl;
import com.welvitia.service.context.ContextService;
import com.welvitia.service.context.ContextServiceImpl;
import com.welvitia.service.download.DownloadService;
import com.welvitia.service.download.DownloadServiceImpl;
import com.welvitia.service.filesystem.FileSystemService;
import com.welvitia.service.filesystem.FileSystemServiceImpl;
import com.welvitia.service.installer.InstallerService;
import com.welvitia.service.installer.InstallerServiceImpl;
import com.welvitia.service.javascript.JavascriptService;
import com.welvitia.service.javascript.JavascriptServiceImpl;
import com.welvitia.service.javascriptinterface.JavascriptInterfaceService;
import com.welvitia.service.javascriptinterface.JavascriptInterfaceServiceImpl;
import com.welvitia.service.monitor.MonitorService;
import com.welvitia.service.monitor.MonitorServiceImpl;
import com.welvitia.service.preference.PreferenceService;
import com.welvitia.service.preference.PreferenceServiceImpl;
import com.welvitia.service.search.SearchService;
import com.welvitia.service.search.SearchServiceImpl;
import com.welvitia.service.statistics.StatisticsService;
import com.welvitia.service.statistics.StatisticsServiceImpl;
import com.welvitia.service.update.UpdateService;
import com.welvitia.service.update.UpdateServiceImpl;
import com.welvitia.service.webplugin.PluginService;
import com.welvitia.service.webplugin.PluginServiceImpl;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class Application extends MultiDexApplication
{
    public static final String TAG = "ENE";

    /**
     * Holds the Application instance after onCreate has run; getContext returns null for any
     * caller that runs earlier.
     */
    private static Context context;

    public static Context getContext()
    {
        return context;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Assigned before any manager or service is created, so code they run from here on gets
        // this instance from getContext.
        context = this;

        CoreDataManager.getInstance().init(this);
        HelperFactory.setHelper(this);
        ComparatorController.initInstance(this);
        com.dralavio.database.HelperFactory.setHelper(this);
        ScoringManager.initInstance(this);

        // The API check matters because setWebContentsDebuggingEnabled only exists from API 19.
        // The FLAG_DEBUGGABLE bit is set only for debuggable builds, so release builds never
        // enable remote inspection.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
            && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        {
            // Enable WebKit debug
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Views wrapped by Calligraphy fall back to this asset font, and a layout can pick another
        // font through the fontPath attribute.
        CalligraphyConfig.initDefault(
            new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Poppins-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        performUpgrade();

        registerServices();
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Secondary dex files are loaded here, ahead of onCreate, so classes outside the main dex
        // can be resolved by the time the managers above are created.
        MultiDex.install(this);
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();

        ServiceProvider.uninitialize();
    }

    void performUpgrade()
    {
    }

    private void registerServices()
    {
        // The registry is cleared first, the same call onTerminate makes, and initialize runs only
        // after all thirteen register calls. Every implementation is therefore registered before
        // the provider is initialized. ContextServiceImpl is the only one handed the Application.
        ServiceProvider.uninitialize();

        ServiceProvider.register(ContextService.class, new ContextServiceImpl(this));
        ServiceProvider.register(DownloadService.class, new DownloadServiceImpl());
        ServiceProvider.register(FileSystemService.class, new FileSystemServiceImpl());
        ServiceProvider.register(InstallerService.class, new InstallerServiceImpl());
        ServiceProvider.register(PluginService.class, new PluginServiceImpl());
        ServiceProvider.register(JavascriptService.class, new JavascriptServiceImpl());
        ServiceProvider.register(ContentService.class, new ContentServiceImpl());
        ServiceProvider.register(StatisticsService.class, new StatisticsServiceImpl());
        ServiceProvider.register(UpdateService.class, new UpdateServiceImpl());
        ServiceProvider.register(JavascriptInterfaceService.class, new JavascriptInterfaceServiceImpl());
        ServiceProvider.register(PreferenceService.class, new PreferenceServiceImpl());
        ServiceProvider.register(MonitorService.class, new MonitorServiceImpl());
        ServiceProvider.register(SearchService.class, new SearchServiceImpl());

        ServiceProvider.initialize();
    }
}

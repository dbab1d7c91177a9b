package com.welvitia.v9.shared;

import android.content.Context;
import android.webkit.WebView;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.ServiceProvider;
import com.welvitia.v9.legacy.comparator.ComparatorController;
import com.welvitia.v9.legacy.documents.CoreDataManager;
import com.welvitia.v9.legacy.reader.annotations.database.HelperFactory;
import com.welvitia.v9.legacy.scoring.ScoringManager;
import com.welvitia.v9.service.content.ContentService;
import com.welvitia.v9.service.content.ContentServiceImpl;
import com.welvitia.v9.service.context.ContextService;
import com.welvitia.v9.service.context.ContextServiceImpl;
import com.welvitia.v9.service.download.DownloadService;
import com.welvitia.v9.service.download.DownloadServiceImpl;
import com.welvitia.v9.service.filesystem.FileSystemService;
import com.welvitia.v9.service.filesystem.FileSystemServiceImpl;
import com.welvitia.v9.service.installer.InstallerService;
import com.welvitia.v9.service.installer.InstallerServiceImpl;
import com.welvitia.v9.service.javascript.JavascriptService;
import com.welvitia.v9.service.javascript.JavascriptServiceImpl;
import com.welvitia.v9.service.javascriptinterface.JavascriptInterfaceService;
import com.welvitia.v9.service.javascriptinterface.JavascriptInterfaceServiceImpl;
import com.welvitia.v9.service.monitor.MonitorService;
import com.welvitia.v9.service.monitor.MonitorServiceImpl;
import com.welvitia.v9.service.preference.PreferenceService;
import com.welvitia.v9.service.preference.PreferenceServiceImpl;
import com.welvitia.v9.service.statistics.StatisticsService;
import com.welvitia.v9.service.statistics.StatisticsServiceImpl;
import com.welvitia.v9.service.update.UpdateService;
import com.welvitia.v9.service.update.UpdateServiceImpl;
import com.welvitia.v9.service.webplugin.PluginService;
import com.welvitia.v9.service.webplugin.PluginServiceImpl;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class Application extends MultiDexApplication
{
    public static final String TAG = "ENE";

    private static Context context;

    public static Context getContext()
    {
        return context;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        context = this;

        CoreDataManager.getInstance().init(this);
        HelperFactory.setHelper(this);
        ComparatorController.initInstance(this);
        com.welvitia.v9.legacy.dralavio.database.HelperFactory.setHelper(this);
        ScoringManager.initInstance(this);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
        {
            // Enable WebKit debug
            WebView.setWebContentsDebuggingEnabled(true);
        }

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

        ServiceProvider.initialize();
    }
}

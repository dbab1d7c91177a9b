/*
 * Checks how web plug-ins are installed and updated. hermione version 108 comes from the assets,
 * and newer versions come from the platform's list, which PluginsServer publishes and whose zip
 * packages FileServer serves. publish puts a version on both stubs, or on the list alone to make
 * the download fail. The tests then read the installed files under
 * files/webplugins/<name>/<version> and the stored PluginTable rows. fetchAsTheLogInDoes runs a
 * fetch and blocks until a listener reports a plug-in status or that there is no data.
 */
package com.welvitia.service.webplugin;

import static com.welvitia.testsupport.PlatformUsers.signIn;
import static com.welvitia.testsupport.TestSupport.connectedUser;
import static com.welvitia.testsupport.TestSupport.context;
import static com.welvitia.testsupport.TestSupport.startServers;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.welvitia.db.PluginTable;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.service.ServiceProvider;
import com.welvitia.testsupport.BookFiles;
import com.welvitia.ui.LauncherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import stubservers.FileServer;
import stubservers.PluginsServer;

/** The web plug-ins, installed from the assets and updated from the content platform's list. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

    @Before
    public void servers() throws Exception {
        startServers();
    }

    /** Publishes a plug-in version on the platform, its package (a dist/index.html) on the file server. */
    private static void publish(String name, int version, boolean withPackage) throws Exception {
        // For example, publish("hermione", 109, true) serves /plugins/hermione-109.zip, which
        // holds an explicit dist/ folder entry and an index.html reading "hermione 109". Without a
        // package, the list points at a URL the file server does not have.
        String path = "/plugins/" + name + "-" + version + ".zip";
        if (withPackage) {
            Map<String, byte[]> files = new LinkedHashMap<>();
            files.put("dist/", new byte[0]);
            files.put("dist/index.html", (name + " " + version).getBytes(StandardCharsets.UTF_8));
            FileServer.put(path, BookFiles.zip(files));
        }
        PluginsServer.publish(name, name, version, "http://files.publisher.example" + path, "/dist/index.html");
    }

    private static File folder(String name, int version) {
        return new File(context().getFilesDir(), "webplugins/" + name + "/" + version);
    }

    private static String page(String name, int version) throws Exception {
        return new String(Files.readAllBytes(new File(folder(name, version), "dist/index.html").toPath()),
                StandardCharsets.UTF_8);
    }

    /** Fetches the platform's list as the platform log-in does, and waits for the end of the fetch. */
    private static void fetchAsTheLogInDoes() {
        // Either callback ends the wait, so a fetch that finds no plug-ins does not hang the test.
        AtomicBoolean heard = new AtomicBoolean();
        PluginService plugins = ServiceProvider.get(PluginService.class);
        plugins.addListener(new PluginServiceListener() {
            @Override
            public void onStatusChanged(Plugin plugin) {
                heard.set(true);
            }

            @Override
            public void onNoPluginData() {
                heard.set(true);
            }
        });
        plugins.fetchRemotePlugins(true);
        waitFor("the platform's plug-ins", heard::get);
    }

    @Test
    public void theLauncherInstallsTheNewerPlugInThePlatformOffersAndShowsIt() throws Exception {
        signIn(connectedUser("u-48", "alice", "pupil"), "Alice", "Martin");
        publish("hermione", 109, true);
        // Before any launcher starts, the installed version is the assets' 108.
        assertEquals(108, ServiceProvider.get(PluginService.class).getPlugin("hermione").getVersion());
        assertTrue(new File(folder("hermione", 108), "dist/index.html").isFile());

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();

        WebView page = (WebView) launcher.findViewById(R.id.web_view);
        // The launcher picks up version 109 and loads its page. The 108 folder is deleted, and the
        // table records 109 as both the version and the installed version.
        waitFor("the new plug-in page", () -> String.valueOf(shadowOf(page).getLastLoadedUrl())
                .endsWith("/webplugins/hermione/109/dist/index.html"));
        assertEquals("hermione 109", page("hermione", 109));
        assertFalse(folder("hermione", 108).exists());
        Plugin stored = PluginTable.getPlugin(context(), "hermione");
        assertEquals(109, stored.getVersion());
        assertEquals(109, stored.getInstalledVersion());
    }

    @Test
    public void aFailedDownloadKeepsTheInstalledVersionAndTheListIsFetchedAgainOnlyWhenDue() throws Exception {
        signIn(connectedUser("u-48", "alice", "pupil"), "Alice", "Martin");
        PluginService plugins = ServiceProvider.get(PluginService.class);

        // hermione 110 has no package, so its download fails and 108 stays installed, while quiz 3
        // is installed from its package.
        publish("hermione", 110, false);
        publish("quiz", 3, true);
        fetchAsTheLogInDoes();
        assertEquals(108, plugins.getPlugin("hermione").getVersion());
        assertTrue(new File(folder("hermione", 108), "dist/index.html").isFile());
        assertFalse(new File(folder("hermione", 110), "dist/index.html").exists());
        assertEquals("quiz 3", page("quiz", 3));
        assertEquals(Plugin.STATUS_INSTALLED, PluginTable.getPlugin(context(), "quiz").getStatus());
        assertEquals(3, PluginTable.getPlugin(context(), "quiz").getInstalledVersion());

        publish("hermione", 111, true);
        AtomicBoolean refused = new AtomicBoolean();
        // A fetch made right after that one reports onError before it returns, because the list is
        // not yet due. The fetch as the log-in does then goes ahead and installs 111.
        plugins.fetchRemotePlugins(new PluginServiceCallback() {
            @Override
            public void onSuccess(PluginCollection pluginCollection) {
            }

            @Override
            public void onError() {
                refused.set(true);
            }
        });
        assertTrue(refused.get());
        fetchAsTheLogInDoes();
        assertEquals(111, plugins.getPlugin("hermione").getVersion());
        assertEquals("hermione 111", page("hermione", 111));
    }

    @Test
    public void aPackageWithoutFolderEntriesIsInstalledWithItsNestedFiles() throws Exception {
        signIn(connectedUser("u-48", "alice", "pupil"), "Alice", "Martin");
        // The zip has no folder entries, so dist/js/app.js must still be extracted with its parent
        // folders created.
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("dist/js/app.js", "start();".getBytes(StandardCharsets.UTF_8));
        files.put("dist/index.html", "quiz 4".getBytes(StandardCharsets.UTF_8));
        FileServer.put("/plugins/quiz-4.zip", BookFiles.zip(files));
        PluginsServer.publish("quiz", "quiz", 4, "http://files.publisher.example/plugins/quiz-4.zip", "/dist/index.html");

        fetchAsTheLogInDoes();
        assertEquals("quiz 4", page("quiz", 4));
        assertTrue(new File(folder("quiz", 4), "dist/js/app.js").isFile());
    }
}

/*
 * Drives the web launcher through the calls its page makes on the JavaScript bridge, and checks
 * what the launcher posts back, the system services it uses and the files it leaves. Each test
 * starts the stub servers and a launcher with some intent. It plays the page's part through
 * bridge() inside fromPage, and the system's part by hand: answering permission requests,
 * advancing the shadow download manager's request or returning a picked folder. Between steps,
 * waitFor runs the main looper and the background threads, so each assertion comes after the
 * asynchronous work it depends on.
 */
package com.welvitia.ui;

import static com.welvitia.testsupport.Device.answerPermissions;
import static com.welvitia.testsupport.Device.complete;
import static com.welvitia.testsupport.Device.fetch;
import static com.welvitia.testsupport.Device.otherAppsDownload;
import static com.welvitia.testsupport.LauncherFixtures.bridge;
import static com.welvitia.testsupport.LauncherFixtures.fromPage;
import static com.welvitia.testsupport.LauncherFixtures.lastMessage;
import static com.welvitia.testsupport.LauncherFixtures.page;
import static com.welvitia.testsupport.LauncherFixtures.pageLicences;
import static com.welvitia.testsupport.LauncherFixtures.pageUser;
import static com.welvitia.testsupport.LauncherFixtures.startLauncher;
import static com.welvitia.testsupport.LauncherFixtures.startLauncherWithABookToInstall;
import static com.welvitia.testsupport.TestSupport.context;
import static com.welvitia.testsupport.TestSupport.product;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.welvitia.db.EPUBTable;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.testsupport.LauncherFixtures.Messages;
import com.welvitia.testsupport.StorageProvider;
import com.welvitia.testsupport.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubservers.FileServer;

/** The web launcher and what it posts to its page (installs and removals from the page, permissions). */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * Two EANs shared by the tests; in the licence test MATHS gets a licence ending in 2099 and
     * HISTORY one that ended in 2020, so their installs end differently.
     */
    private static final String MATHS = "9781234567897";
    private static final String HISTORY = "9781234567880";

    @Before
    public void setUp() throws Exception {
        // Makes the stub servers forget what earlier tests sent them, so nothing left from a
        // previous test's download or sign-in reaches this one.
        TestSupport.startServers();
    }

    @Test
    public void theLauncherShowsItsPlugInPageAndForwardsTheBackKeyAndDeepLinks() throws Exception {
        // The deep link is later posted to the page as route "reader" with a query object holding
        // ean and page, as the assertions below check.
        LauncherActivity launcher = startLauncher(
                new Intent(Intent.ACTION_VIEW, Uri.parse("ene://reader?ean=9781234567897&page=3")));

        String url = shadowOf(page(launcher)).getLastLoadedUrl();
        // The page is a local file ending in /dist/index.html; isFile proves that the loaded URL
        // points at a real file on disk.
        assertTrue(url, url.endsWith("/dist/index.html") && new File(Uri.parse(url).getPath()).isFile());
        // assertSame shows that the object exposed as JSInterface is the very bridge() the test
        // calls, so each bridge() call stands for a call from the page.
        assertSame(bridge(), shadowOf(page(launcher)).getJavascriptInterface("JSInterface"));
        View loading = launcher.findViewById(R.id.loading_view);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Until the page reports frontLoaded, nothing is posted; the deep link is held back.
        assertNull("the deep link waits for the page", lastMessage(launcher));

        // frontLoaded "true" is the page saying it is ready; it both hides the loading view and
        // lets the held deep link through.
        bridge().notifyEvent("frontLoaded", "true");

        waitFor("the loading view hidden", () -> loading.getVisibility() == View.GONE);
        JSONObject link = new JSONObject(lastMessage(launcher));
        assertEquals("urlScheme", link.getString("eventType"));
        assertEquals("reader", link.getString("route"));
        assertEquals("9781234567897", link.getJSONObject("query").getString("ean"));
        assertEquals("3", link.getJSONObject("query").getString("page"));

        // Back does not finish the launcher: it is forwarded to the page as a goBack event and the
        // activity stays open.
        launcher.onBackPressed();
        assertEquals("{'eventType': 'goBack'}", lastMessage(launcher));
        assertTrue(!launcher.isFinishing());
    }

    @Test
    public void thePageInstallsABookFromTheFileServerAndUninstallsIt() throws Exception {
        LauncherActivity launcher = startLauncherWithABookToInstall(MATHS, "Maths 6e");
        // Messages keeps every posted message, so contains() still finds a progress message after
        // later ones have replaced lastMessage.
        Messages messages = new Messages(launcher);

        // fromPage runs the call as the page would make it; install returns nothing, so the lambda
        // returns null.
        fromPage(() -> {
            bridge().install(MATHS, "http://files.publisher.example/books", "false");
            return null;
        });

        // The system asks the user for the storage permission; the install goes on with the answer.
        waitFor("the permission asked", () -> shadowOf(launcher).getLastRequestedPermission() != null);
        // The install does not queue the download before this answer; element 0 of the result is
        // the first permission asked, here READ_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, answerPermissions(launcher, true)[0]);
        ShadowDownloadManager system = shadowOf((DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE));
        waitFor("the download queued", () -> system.getRequestCount() > 0);
        // Request 1 is the first download queued in this test, the book just asked for.
        ShadowDownloadManager.ShadowRequest download = shadowOf(system.getRequest(1));
        // The download URL is the base URL passed to install followed by /EAN.datas.binary.
        assertEquals("http://files.publisher.example/books/" + MATHS + ".datas.binary", download.getUri().toString());

        // The system's part: it fetches the file into the destination, reports progress, then the end.
        long size = fetch(download);
        // Half the fetched size as bytes so far gives progress 50: a 2000-byte file reported at
        // 1000 bytes is 1000/2000 = 50%.
        download.setBytesSoFar(size / 2);
        download.setStatus(DownloadManager.STATUS_RUNNING);
        waitFor("the download's progress on the page", () -> messages.contains("progress:50, step: \"download\""));
        complete(download);

        waitFor("the install's end on the page", () -> messages.contains("status:\"finished\""));
        assertTrue(messages.seen.toString(), messages.contains("step: \"install\", product: \"" + MATHS + "\""));
        // The book is unpacked into the private folder extractedepubs/EAN; container.xml there
        // shows an unpacked EPUB, and the table's downloaded flag must agree.
        File folder = new File(context().getDir("extractedepubs", Context.MODE_PRIVATE), MATHS);
        assertTrue(new File(folder, "META-INF/container.xml").isFile());
        assertTrue(EPUBTable.getEpubInfo(context(), MATHS).isDownloaded());

        // Uninstall must undo both effects: the unpacked files and the downloaded flag.
        fromPage(() -> {
            bridge().uninstall(MATHS);
            return null;
        });

        waitFor("the uninstall's end on the page", () -> messages.contains("productUninstall"));
        assertFalse(new File(folder, "META-INF/container.xml").exists());
        assertFalse(EPUBTable.getEpubInfo(context(), MATHS).isDownloaded());
    }

    @Test
    public void aCleanLinkWhileTheBookDownloadsEndsItsInstallWithAnErrorOnThePage() throws Exception {
        LauncherActivity launcher = startLauncherWithABookToInstall(MATHS, "Maths 6e");
        fromPage(() -> {
            bridge().install(MATHS, "http://files.publisher.example/books", "false");
            return null;
        });
        waitFor("the permission asked", () -> shadowOf(launcher).getLastRequestedPermission() != null);
        answerPermissions(launcher, true);
        ShadowDownloadManager system = shadowOf((DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE));
        waitFor("the download queued", () -> system.getRequestCount() > 0);

        // The clean link signs the user out while the system still downloads the book.
        launcher.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ene://clean")));
        // The clean link is only acted on once the page reports it is loaded, and its effect is a
        // single reload of the page.
        fromPage(() -> bridge().notifyEvent("frontLoaded", "true"));
        waitFor("the page reloaded", () -> shadowOf(page(launcher)).getReloadInvocations() == 1);
        // The download queued before the sign-out still completes on the system's side.
        ShadowDownloadManager.ShadowRequest download = shadowOf(system.getRequest(1));
        fetch(download);
        complete(download);

        waitFor("the install's end on the page", () -> lastMessage(launcher) != null
                && lastMessage(launcher).contains("product: \"" + MATHS + "\", status:\"failed\""));
        // With the user signed out, the finished download cannot be installed and is reported as
        // failed with "Epub not found" and errorCode 10.
        assertEquals("{eventType: \"productInstall\", success:false, step:\"install\", product: \"" + MATHS
                + "\", status:\"failed\", errorMsg:\"Epub not found\", errorCode:10}", lastMessage(launcher));
    }

    @Test
    public void thePageReadsTheAppsVersionAndHearsTheAnswersToItsPermissionRequests() throws Exception {
        // ACTION_MAIN carries no deep link, so the page gets no routing message.
        LauncherActivity launcher = startLauncher(new Intent(Intent.ACTION_MAIN));

        JSONObject version = new JSONObject(fromPage(() -> bridge().version()));
        assertEquals("android", version.getString("platform"));
        JSONObject plugIn = version.getJSONArray("plugins").getJSONObject(0);
        // The plug-in's launch URL is the page the launcher loaded.
        assertEquals(shadowOf(page(launcher)).getLastLoadedUrl(), plugIn.getString("urlLaunch"));
        JSONObject infos = new JSONObject(fromPage(() -> bridge().appInfos()));
        assertEquals("file://" + context().getFilesDir().getAbsolutePath(), infos.getString("appPath"));
        assertTrue(infos.getLong("availableDiskSpace") > 0);
        View loading = launcher.findViewById(R.id.loading_view);
        fromPage(() -> bridge().notifyEvent("frontLoaded", "true"));
        waitFor("the loading view hidden", () -> loading.getVisibility() == View.GONE);
        // frontLoaded "false" shows the loading view again, so the flag works both ways.
        fromPage(() -> bridge().notifyEvent("frontLoaded", "false"));
        waitFor("the loading view shown again", () -> loading.getVisibility() == View.VISIBLE);

        // The first request for a scope answers pending and asks the system; the real answer
        // reaches the page later as a requestPermissionCallBack message.
        assertEquals("{\"status\":\"pending\"}", fromPage(() -> bridge().requestPermission("micro")));
        // The scope micro maps to RECORD_AUDIO.
        assertEquals(Manifest.permission.RECORD_AUDIO, answerPermissions(launcher, true)[0]);
        assertEquals("{eventType: \"requestPermissionCallBack\", scope: \"micro\", success: true}", lastMessage(launcher));
        // Once the permission is granted, the same request answers success at once.
        assertEquals("{\"success\":true}", fromPage(() -> bridge().requestPermission("micro")));

        // Refused by the user, or a scope the app does not know.
        assertEquals("{\"status\":\"pending\"}", fromPage(() -> bridge().requestPermission("video")));
        // video maps to CAMERA; refusing it posts success false for that scope.
        assertEquals(Manifest.permission.CAMERA, answerPermissions(launcher, false)[0]);
        assertEquals("{eventType: \"requestPermissionCallBack\", scope: \"video\", success: false}", lastMessage(launcher));
        // An unknown scope such as location gets success false straight away, with no pending
        // state.
        assertFalse(new JSONObject(fromPage(() -> bridge().requestPermission("location"))).getBoolean("success"));
    }

    @Test
    public void anInstallWithoutAValidLicenceOrWhoseDownloadFailsIsReportedAsFailed() throws Exception {
        // Storage is granted up front so that no permission prompt holds back the installs below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        LauncherActivity launcher = startLauncher(new Intent(Intent.ACTION_MAIN));
        // The page supplies the signed-in user and the account's licences that installs are
        // checked against.
        fromPage(() -> bridge().setCurrentUser(pageUser("5f1a", "tok-alice", "Alice")));
        fromPage(() -> bridge().setLicenses(pageLicences(product(MATHS, "Maths 6e", "2099-12-31 00:00:00"),
                product(HISTORY, "Histoire", "2020-06-30 00:00:00"))));
        otherAppsDownload(false);
        ShadowDownloadManager system = shadowOf((DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE));

        // HISTORY's licence ended in 2020 and 9780000000002 has no licence, so each is refused
        // with errorCode 10.
        for (String ean : new String[] {HISTORY, "9780000000002"}) {
            fromPage(() -> {
                bridge().install(ean, null);
                return null;
            });
            waitFor("the refusal of " + ean, () -> lastMessage(launcher) != null && lastMessage(launcher).contains(ean));
            assertEquals("{eventType: \"productInstall\", success:false, step:\"install\", product: \"" + ean
                    + "\", status:\"failed\", errorMsg:\"Epub not found\", errorCode:10}", lastMessage(launcher));
        }
        // Neither refused install queued a download.
        assertEquals(0, system.getRequestCount());

        fromPage(() -> {
            // With no base URL, the download falls back to the URL the product's licence carries.
            bridge().install(MATHS, null);
            return null;
        });
        waitFor("the download queued", () -> system.getRequestCount() > 0);
        ShadowDownloadManager.ShadowRequest download = shadowOf(system.getRequest(1));
        assertEquals("the product's own URL", "http://files.publisher.example/books/" + MATHS + ".datas.binary",
                download.getUri().toString());
        // A failed download is reported to the page at step "download", not "install".
        download.setStatus(DownloadManager.STATUS_FAILED);
        waitFor("the failure on the page", () -> lastMessage(launcher).contains(MATHS));
        assertTrue(lastMessage(launcher), lastMessage(launcher).contains("step:\"download\", product: \"" + MATHS + "\""));
    }

    @Test
    public void aCleanLinkRemovesTheBooksFilesAndReloadsThePageInsteadOfReachingIt() throws Exception {
        // A clean link that names MATHS, handled once the page has loaded.
        LauncherActivity launcher = startLauncher(new Intent(Intent.ACTION_VIEW, Uri.parse("ene://clean?ean=" + MATHS)));
        // Files of an unpacked MATHS book, which the clean must delete.
        File book = TestSupport.write(context().getDir("extractedepubs", Context.MODE_PRIVATE),
                MATHS + "/META-INF/container.xml", "<container/>");
        fromPage(() -> bridge().setProducts("[{\"ean\":\"" + MATHS + "\"},{\"ean\":\"" + HISTORY + "\"}]"));

        fromPage(() -> bridge().notifyEvent("frontLoaded", "true"));

        // The clean deletes the MATHS files and drops MATHS from the products, leaving only
        // HISTORY, then reloads the page once.
        waitFor("the page reloaded", () -> shadowOf(page(launcher)).getReloadInvocations() == 1);
        assertFalse(book.exists());
        assertEquals(HISTORY, new JSONObject(fromPage(() -> bridge().getProducts(null, null)))
                .getJSONArray("products").getJSONObject(0).getString("ean"));
        assertEquals(1, new JSONObject(fromPage(() -> bridge().getProducts(null, null))).getJSONArray("products").length());
        // The clean link is not forwarded to the page the way other deep links are.
        assertNull("nothing is posted to the page", lastMessage(launcher));
    }

    @Test
    public void aFileThePageDownloadsIsSavedIntoThePickedFolderByALauncherRecreatedMeanwhile() throws Exception {
        // Registers the storage documents provider so the picked tree URI resolves and the new
        // document can be written.
        StorageProvider.register();
        // The file server will answer this path with these PDF bytes.
        FileServer.put("/sheets/fractions.pdf", "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.UTF_8));
        LauncherActivity launcher = startLauncher(new Intent(Intent.ACTION_MAIN));

        fromPage(() -> {
            bridge().download("http://files.publisher.example/sheets/fractions.pdf");
            return null;
        });
        // A page download first opens the folder picker (ACTION_OPEN_DOCUMENT_TREE) for a result;
        // nothing is fetched until a folder is picked.
        Intent picker = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // The system recreates the launcher while the user picks the folder.
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(launcher, state);
        // The new launcher is built from the saved state, so the pending download must survive in
        // that state, since the picker's result goes to the new instance.
        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class, launcher.getIntent()).setup(state).get();
        // tree("Download") is the tree document "primary:Download".
        shadowOf(again).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(StorageProvider.tree("Download")));

        // A toast marks the end of the copy; its text must be the download-success message.
        waitFor("the copy", () -> ShadowToast.getLatestToast() != null);
        assertEquals(again.getString(R.string.popup_download_success), ShadowToast.getTextOfLatestToast());
        // The document is saved as Download/fractions.pdf under external storage, with the served
        // bytes unchanged.
        File saved = StorageProvider.file("primary:Download/fractions.pdf");
        assertEquals("%PDF-1.4\n%%EOF\n", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }
}

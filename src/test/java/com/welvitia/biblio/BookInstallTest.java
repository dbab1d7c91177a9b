/*
 * Tests downloading books through the download service and installing them. Each test starts the
 * servers, grants permissions and stores a connected user owning products. Each also puts a HEEB,
 * zip or broken archive on the file server. Clicking a shelf card's download icon queues a system
 * download. Device.completeDownloads finishes the queued downloads and returns their URLs, and
 * Shelf then waits for the install. Other tests listen to DownloadService events or call
 * updateData with a callback. They check the progress flag, the error codes and the thread an
 * error is reported on.
 */
package com.welvitia.biblio;

import static com.welvitia.testsupport.Device.grantPermissions;
import static com.welvitia.testsupport.Device.network;
import static com.welvitia.testsupport.TestSupport.connectedUser;
import static com.welvitia.testsupport.TestSupport.context;
import static com.welvitia.testsupport.TestSupport.ownBook;
import static com.welvitia.testsupport.TestSupport.product;
import static com.welvitia.testsupport.TestSupport.startServers;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.service.ServiceProvider;
import com.welvitia.service.download.DownloadErrorEvent;
import com.welvitia.service.download.DownloadProgressCallback;
import com.welvitia.service.download.DownloadProgressEvent;
import com.welvitia.service.download.DownloadService;
import com.welvitia.service.download.DownloadServiceListener;
import com.welvitia.service.download.DownloadStatusEvent;
import com.welvitia.service.download.InstallEvent;
import com.welvitia.testsupport.BookFiles;
import com.welvitia.testsupport.Device;
import com.welvitia.testsupport.Library;
import com.welvitia.testsupport.Shelf;
import com.welvitia.testsupport.TestSupport;
import com.welvitia.user.models.UserAuthentification.UserDetails;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubservers.FileServer;

/** Download a book from its URL through the download service, and install it. */
@RunWith(RobolectricTestRunner.class)
public class BookInstallTest {

    /**
     * EANs of the book shipped as a HEEB archive and of the one shipped as a plain zip.
     */
    static final String HEEB = "9782000000011";
    static final String PLAIN = "9782000000028";
    /** The book key the reader service gives with the product (Base64). */
    static final String KEY = "c2Nob29sLWtleQ==";

    @Before
    public void setUp() throws Exception {
        startServers();
        grantPermissions();
    }

    @Test
    public void theDownloadIconFetchesTheBookAndInstallsItHeebOrPlainEpub() throws Exception {
        UserDetails user = connectedUser("u-1", "alice", "pupil");
        // The HEEB product carries the same HashKey that encrypts its archive below; the install
        // depends on them matching.
        JSONObject heeb = product(HEEB, "Histoire 5e", "2099-12-31 00:00:00").put("HashKey", KEY);
        ownBook(user, heeb, product(PLAIN, "Anglais 4e", "2099-12-31 00:00:00"));
        FileServer.put("/books/" + HEEB + ".datas.binary", BookFiles.heeb(BookFiles.book(HEEB, "Histoire 5e"), KEY));
        FileServer.put("/books/" + PLAIN + ".datas.binary", BookFiles.zip(BookFiles.book(PLAIN, "Anglais 4e")));
        Device.otherAppsDownload(true);
        BiblioActivity library = Library.open(null);

        Shelf.card(library, "Histoire 5e").findViewById(R.id.grid_epub_download_icon).performClick();
        Shelf.card(library, "Anglais 4e").findViewById(R.id.grid_epub_download_icon).performClick();
        // The URLs are compared as sets, so the test does not depend on the order in which the two
        // downloads finish.
        assertEquals(new HashSet<>(Arrays.asList("http://files.publisher.example/books/" + HEEB + ".datas.binary",
                "http://files.publisher.example/books/" + PLAIN + ".datas.binary")), new HashSet<>(Device.completeDownloads(2)));
        Shelf.waitInstalled(HEEB);
        Shelf.waitInstalled(PLAIN);
        // A new library screen redraws the cards from stored state; an installed book hides its
        // has-download marker.
        BiblioActivity again = Library.open(null);
        assertEquals(View.GONE, Shelf.card(again, "Histoire 5e").findViewById(R.id.grid_epub_has_download).getVisibility());
        assertEquals(View.GONE, Shelf.card(again, "Anglais 4e").findViewById(R.id.grid_epub_has_download).getVisibility());
    }

    @Test
    public void aBookFetchedFromTheSchoolsOwnServerIsShownAsALocalDownload() throws Exception {
        ownBook(connectedUser("u-1", "alice", "pupil"), product(PLAIN, "Anglais 4e", "2099-12-31 00:00:00"));
        // A file on external storage gives an alternative base URL, and the book is expected to be
        // fetched from that base instead of the usual one.
        TestSupport.write(Environment.getExternalStorageDirectory(), "welvitia.url.alt", "http://files.publisher.example/school/");
        FileServer.put("/school/" + PLAIN + ".datas.binary", BookFiles.zip(BookFiles.book(PLAIN, "Anglais 4e")));
        Device.otherAppsDownload(true);
        BiblioActivity library = Library.open(null);
        List<DownloadProgressEvent> progress = new ArrayList<>();
        // Records progress events only; the other callbacks are left empty.
        ServiceProvider.get(DownloadService.class).addListener(new DownloadServiceListener() {
            public void onStatusChanged(DownloadStatusEvent event) { }
            public void onProgressChanged(DownloadProgressEvent event) { progress.add(event); }
            public void onError(DownloadErrorEvent event) { }
            public void onInstallComplete(InstallEvent event) { }
        });

        Shelf.card(library, "Anglais 4e").findViewById(R.id.grid_epub_download_icon).performClick();
        ShadowDownloadManager system = shadowOf(context().getSystemService(DownloadManager.class));
        // The test expects two requests in the system download manager and reads the second one as
        // the book.
        waitFor("the download queued", () -> system.getRequestCount() == 2);
        ShadowDownloadManager.ShadowRequest download = shadowOf(system.getRequest(1));
        assertEquals("http://files.publisher.example/school/" + PLAIN + ".datas.binary", download.getUri().toString());
        // Reporting 50 of 100 bytes as running makes the service emit a progress event.
        download.setTotalSize(100);
        download.setBytesSoFar(50);
        download.setStatus(DownloadManager.STATUS_RUNNING);
        waitFor("the progress", () -> !progress.isEmpty());
        // Progress from the alternative URL is flagged as such.
        assertTrue(progress.get(0).isAlternative());
    }

    @Test
    public void withoutANetworkNothingIsQueuedAndTheIconStays() throws Exception {
        ownBook(connectedUser("u-1", "alice", "pupil"), product(PLAIN, "Anglais 4e", "2099-12-31 00:00:00"));
        BiblioActivity library = Library.open(null);
        // The network is removed only after the screen is open, so the click itself must find no
        // network.
        network(null);

        Shelf.card(library, "Anglais 4e").findViewById(R.id.grid_epub_download_icon).performClick();
        // A condition that is always true, used only to let pending work run before the card is
        // checked.
        waitFor("the card redrawn", () -> true);
        assertEquals(View.VISIBLE, Shelf.card(library, "Anglais 4e").findViewById(R.id.grid_epub_download_icon).getVisibility());
        assertEquals(library.getString(R.string.home_nointernet_popup_content),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.popup_content_alert)).getText().toString());
        // Nothing reached the system download manager.
        assertEquals(0, shadowOf(context().getSystemService(DownloadManager.class)).getRequestCount());
    }

    @Test
    public void anArchiveThatCannotBeExtractedLeavesTheBookNotInstalled() throws Exception {
        ownBook(connectedUser("u-1", "alice", "pupil"), product(PLAIN, "Anglais 4e", "2099-12-31 00:00:00"));
        byte[] zip = BookFiles.zip(BookFiles.book(PLAIN, "Anglais 4e"));
        // Serves only the first half of the zip, so the download succeeds but extraction fails.
        FileServer.put("/books/" + PLAIN + ".datas.binary", Arrays.copyOf(zip, zip.length / 2));
        Device.otherAppsDownload(true);
        BiblioActivity library = Library.open(null);
        List<String> ends = new ArrayList<>();
        ServiceProvider.get(DownloadService.class).addListener(new DownloadServiceListener() {
            public void onStatusChanged(DownloadStatusEvent event) { }
            public void onProgressChanged(DownloadProgressEvent event) { }
            public void onError(DownloadErrorEvent event) { ends.add("error " + event.getCode()); }
            public void onInstallComplete(InstallEvent event) { ends.add("installed"); }
        });

        Shelf.card(library, "Anglais 4e").findViewById(R.id.grid_epub_download_icon).performClick();
        Device.completeDownloads(1);
        waitFor("the install ended", () -> !ends.isEmpty());
        // Exactly one end is expected: error code 1000 and no install-complete event.
        assertEquals("[error 1000]", ends.toString());
        // Not TRUE, so either false or null passes.
        assertNotEquals(Boolean.TRUE, Shelf.row(PLAIN).isDownloaded());
    }

    @Test
    public void aDataArchiveWithADamagedFileIsReportedAsFailed() throws Exception {
        byte[] page = "<p>page</p>".getBytes();
        CRC32 crc = new CRC32();
        crc.update(page);
        ZipEntry entry = new ZipEntry("OEBPS/page1.xhtml");
        // A STORED entry needs its size and CRC set before it is written, so they are computed
        // from the page bytes first.
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(page.length);
        entry.setCrc(crc.getValue());
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(entry);
            out.write(page);
        }
        byte[] damaged = zip.toByteArray();
        // ISO-8859-1 maps each byte to one char, so the string index equals the byte index; index
        // + 3 is the first letter of "page". Changing it to 'x' keeps the length but breaks the
        // stored CRC.
        damaged[new String(damaged, "ISO-8859-1").indexOf("<p>page") + 3] = 'x';
        FileServer.put("/data/" + PLAIN + ".zip", damaged);
        List<String> ends = new ArrayList<>();

        // updateData fetches the zip from the URL and reports through the callback instead of the
        // listeners.
        ServiceProvider.get(DownloadService.class).updateData("http://files.publisher.example/data/" + PLAIN + ".zip",
                DownloadService.TYPE_EPUB, PLAIN, new DownloadProgressCallback() {
            public void onSuccess(String ean, File sourceDir) { ends.add("success"); }
            public void onProgressChanged(int type, double progress, String ean) { }
            public void onError(int type) { ends.add("error " + type); }
        });
        waitFor("the update ended", () -> !ends.isEmpty());
        // The damaged entry is expected to end with error code -2 and no success.
        assertEquals("[error -2]", ends.toString());
    }

    @Test
    public void aDataUpdateTheServerDoesNotHaveIsReportedOnTheMainThread() throws Exception {
        List<String> ends = new ArrayList<>();

        ServiceProvider.get(DownloadService.class).updateData("http://files.publisher.example/data/missing.zip",
                DownloadService.TYPE_EPUB, PLAIN, new DownloadProgressCallback() {
            public void onSuccess(String ean, File sourceDir) { ends.add("success"); }
            public void onProgressChanged(int type, double progress, String ean) { }
            // Records whether the error arrives on the main looper.
            public void onError(int type) { ends.add("error " + type + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : "")); }
        });
        waitFor("the update ended", () -> !ends.isEmpty());
        // A file the server does not have is reported as error 404, on the main thread.
        assertEquals("[error 404 on main]", ends.toString());
    }
}

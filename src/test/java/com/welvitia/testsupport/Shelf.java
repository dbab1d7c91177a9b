package com.welvitia.testsupport;

import static com.welvitia.testsupport.TestSupport.context;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.biblio.BiblioActivity;
import com.welvitia.db.EPUBTable;
import com.welvitia.hereaderepubv2.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The library screen as the tests of its books use it, and the system's part of a download. */
public final class Shelf {

    private Shelf() {
    }

    /** The grid cell of the book with that title, once the library shows it (scrolled to it). */
    public static View card(BiblioActivity library, String title) {
        GridView grid = library.findViewById(R.id.covers_grid);
        View[] found = new View[1];
        TestSupport.waitFor("the card of " + title, () -> {
            for (int i = 0; i < grid.getCount(); i++) {
                if (title.equals(((EPUBInfo) grid.getItemAtPosition(i)).getTitle())
                        && (i < grid.getFirstVisiblePosition() || i > grid.getLastVisiblePosition())) {
                    grid.setSelection(i);
                }
            }
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView name = grid.getChildAt(i).findViewById(R.id.card_title);
                if (title.contentEquals(name.getText())) {
                    found[0] = grid.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Where a book is installed: app_extractedepubs/EAN. */
    public static File bookDir(String ean) {
        return new File(context().getDir("extractedepubs", Context.MODE_PRIVATE), ean);
    }

    /** Whether the book's folder holds an extracted book (the mark the app checks). */
    public static boolean extracted(String ean) {
        return new File(bookDir(ean), "META-INF/container.xml").isFile();
    }

    /** A book of the user as the installer leaves it: extracted, its row marked downloaded. */
    public static void installed(String ean, String title) throws IOException {
        BookFiles.writeTo(bookDir(ean), BookFiles.book(ean, title));
        EPUBInfo row = row(ean);
        row.markAsComplete();
        EPUBTable.upsert(context(), row);
    }

    public static EPUBInfo row(String ean) {
        return EPUBTable.getEpubInfo(context(), ean);
    }

    /**
     * Another app's download, as a device's download manager holds. It also takes id 0, which
     * Robolectric's download manager gives first and the system's never does (its ids start at 1).
     * Call it before the app queues a download: it first lets the download service's pollers,
     * started with the app, find nothing and stop (they sleep 250 ms between polls; a download
     * queued while they stop races with them).
     */
    public static void otherAppsDownload() {
        TestSupport.settle(400);
        DownloadManager manager = context().getSystemService(DownloadManager.class);
        long id = manager.enqueue(new DownloadManager.Request(Uri.parse(
                "http://files.publisher.example/other-app/update.bin")).setTitle("update.bin").setDescription("Update"));
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_RUNNING);
    }

    /**
     * Plays the system's download manager for the downloads the app queued, once there are that
     * many: fetches each from its URL, writes it at the request's destination, marks it successful
     * and announces it. Gives the URLs fetched, in the order queued.
     */
    public static List<String> completeDownloads(int count) throws Exception {
        DownloadManager manager = context().getSystemService(DownloadManager.class);
        ShadowDownloadManager system = shadowOf(manager);
        List<ShadowDownloadManager.ShadowRequest> queued = new ArrayList<>();
        TestSupport.waitFor(count + " download(s) queued", () -> {
            queued.clear();
            Cursor rows = manager.query(new DownloadManager.Query());
            while (rows.moveToNext()) {
                ShadowDownloadManager.ShadowRequest request = shadowOf(system.getRequest(
                        rows.getLong(rows.getColumnIndex(DownloadManager.COLUMN_ID))));
                if (request.getStatus() == 0) {
                    queued.add(request);
                }
            }
            rows.close();
            return queued.size() == count;
        });
        List<String> urls = new ArrayList<>();
        for (ShadowDownloadManager.ShadowRequest request : queued) {
            byte[] body = fetch(request.getUri().toString());
            Files.write(new File(request.getDestination().getPath()).toPath(), body);
            request.setTotalSize(body.length);
            request.setBytesSoFar(body.length);
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            context().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.getId()));
            urls.add(request.getUri().toString());
        }
        return urls;
    }

    static byte[] fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() != 200) {
            fail(url + " answered " + connection.getResponseCode());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    /** Waits until the book's folder holds an extracted book and its row says downloaded. */
    public static void waitInstalled(String ean) {
        TestSupport.waitFor(ean + " installed", () -> extracted(ean)
                && row(ean) != null && Boolean.TRUE.equals(row(ean).isDownloaded()));
        assertTrue(new File(bookDir(ean), "OEBPS/content.opf").isFile());
    }
}

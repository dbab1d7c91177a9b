package com.welvitia.testsupport;

import static com.welvitia.testsupport.TestSupport.context;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's system, in the part a test plays: the permissions the user gives, the network it
 * reports, its download manager's part of a download.
 */
public final class Device {

    private Device() {
    }

    /** The storage and microphone permissions the library and the reader ask for, as granted earlier by the user. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * The system's permission dialog answers the activity's pending request: the user allows or
     * refuses every permission asked.
     */
    public static String[] answerPermissions(Activity activity, boolean allowed) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = allowed ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (allowed) {
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        return names;
    }

    /** The device's active network as the system reports it: none, or a connected one of the type. */
    public static void network(Integer type) {
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Another app's download, as a device's download manager holds: it takes id 0, which
     * Robolectric's download manager gives first and the system's never does (its ids start at 1).
     * It is still running, or over and removed. Call it before the app queues a download: it first
     * lets the download service's pollers, started with the app, find nothing and stop (they sleep
     * 250 ms between polls; a download queued while they stop races with them).
     */
    public static void otherAppsDownload(boolean running) {
        TestSupport.settle(400);
        DownloadManager manager = context().getSystemService(DownloadManager.class);
        long id = manager.enqueue(new DownloadManager.Request(Uri.parse(
                "http://files.publisher.example/other-app/update.bin")).setTitle("update.bin").setDescription("Update"));
        if (running) {
            shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_RUNNING);
        } else {
            manager.remove(id);
        }
    }

    /**
     * Plays the system's download manager for the downloads the app queued, once there are that
     * many: fetches each and completes it. Gives the URLs fetched, in the order queued.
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
            fetch(request);
            complete(request);
            urls.add(request.getUri().toString());
        }
        return urls;
    }

    /** The system fetches the download from its URL into the request's destination; gives its size. */
    public static long fetch(ShadowDownloadManager.ShadowRequest request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        if (connection.getResponseCode() != 200) {
            fail(request.getUri() + " answered " + connection.getResponseCode());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        Files.write(new File(request.getDestination().getPath()).toPath(), out.toByteArray());
        request.setTotalSize(out.size());
        return out.size();
    }

    /** The system has the whole download: marks it successful and announces it. */
    public static void complete(ShadowDownloadManager.ShadowRequest request) {
        request.setBytesSoFar(request.getTotalSize());
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        context().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.getId()));
    }
}

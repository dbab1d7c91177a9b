/*
 * Downloads e-books and other files and installs the e-books, using Android's DownloadManager or,
 * for updateData, a direct HTTP connection. queue(DownloadRequest) either installs a local source
 * file on a new thread or enqueues a DownloadManager request and starts two polling threads that
 * share epubInfos and the cancel flag under lockObject. The download worker reads every
 * DownloadManager row, copies status and progress into the matching EpubInfo and marks finished
 * rows for installation. The installation worker then unpacks those rows through EPUBManager and
 * removes the download. Both workers stop once two polls see nothing active and nothing was queued
 * in between, and every listener event is posted to the main thread.
 */
package com.welvitia.v9.service.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;

import com.welvitia.v9.ServiceProvider;
import com.welvitia.v9.legacy.EPUB.EPUBInfo;
import com.welvitia.v9.legacy.EPUB.EPUBManager;
import com.welvitia.v9.legacy.HEEB.HEEBArchive;
import com.welvitia.v9.legacy.db.EPUBTable;
import com.welvitia.v9.legacy.user.models.UserProduct;
import com.welvitia.v9.service.context.ContextService;
import com.welvitia.v9.service.filesystem.FileSystemService;
import com.welvitia.v9.service.javascript.JavascriptService;
import com.welvitia.v9.service.statistics.StatisticsService;
import com.welvitia.v9.shared.Config;
import com.welvitia.v9.shared.OnProgressListener;
import com.welvitia.v9.utils.CrashUtils;
import com.welvitia.v9.utils.CursorUtils;
import com.welvitia.v9.utils.FileUtils;
import com.welvitia.v9.utils.Logger;
import com.welvitia.v9.utils.StringUtils;
import com.welvitia.v9.utils.ThreadUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadServiceImpl implements DownloadService {

    /**
     * Every listener notification and every later updateData callback is posted through this
     * handler, so that callback code runs on the main thread and not on the polling or download
     * threads.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each fire method walks this list inside a runnable on the main thread, so a notification
     * reaches the listeners registered when the runnable runs, not when the event was raised.
     */
    private final List<DownloadServiceListener> listeners = new ArrayList<>();
    /**
     * Holds one entry per EAN. getEpub adds and looks up entries under lockObject, and the workers
     * loop over copies of this list.
     */
    private final List<EpubInfo> epubInfos = new ArrayList<>();
    /**
     * Guards isCancelled, the final nothingChanges test in queryDownloadStatus and every lookup or
     * insert in epubInfos.
     */
    private final Object lockObject = new Object();
    /**
     * Starts as true so the first startDaemon flips it and launches the workers. cancel() sets it
     * back, and a later startDaemon can then start fresh threads.
     */
    private boolean isCancelled = true;
    /**
     * Reset to true at the start of each idle check and cleared when a download is queued
     * meanwhile; only if it stays true do the workers stop.
     */
    private boolean nothingChanges = false;

    /**
     * Polls DownloadManager every 250 ms until the flag is set. When nothing is active a pass
     * takes about 500 ms longer because of the double check, and the pass itself may call
     * cancel().
     */
    Runnable downloadWorker = new Runnable() {
        @Override
        public void run() {
            while (!isCancelled()) {
                queryDownloadStatus();
                ThreadUtils.sleep(250);
            }
        }
    };


    /**
     * Installs entries flagged by EpubInfo.install() on its own thread, so a long unzip doesn't
     * hold up status polling.
     */
    Runnable installationWorker = new Runnable() {
        @Override
        public void run() {
            while (!isCancelled()) {
                performInstallations();
                ThreadUtils.sleep(250);
            }
        }
    };


    /**
     * Starts the workers at once; they stop themselves after the first idle check finds no active
     * download.
     */
    @Override
    public void initialize() {
        startDaemon();
    }


    /**
     * Only sets the cancel flag. Each worker exits after it finishes its current pass and its 250
     * ms sleep.
     */
    @Override
    public void uninitialize() {
        cancel();
    }


    /**
     * A null listener throws, and adding the same listener twice is ignored so it gets each event
     * once.
     */
    @Override
    public void addListener(DownloadServiceListener listener) {
        if (listener == null)
            throw new IllegalArgumentException("listener");

        if (listeners.contains(listener)) {
            return;
        }

        listeners.add(listener);
    }

    /**
     * Removing a listener that was never added does nothing; null still throws.
     */
    @Override
    public void removeListener(DownloadServiceListener listener) {
        if (listener == null)
            throw new IllegalArgumentException("listener");

        if (!listeners.contains(listener)) {
            return;
        }

        listeners.remove(listener);
    }

    /**
     * Routes by the request's own flag: a local source file skips DownloadManager entirely, and
     * anything else is enqueued by URL.
     */
    @Override
    public boolean queue(DownloadRequest downloadRequest) {
        if (downloadRequest == null)
            throw new IllegalArgumentException("downloadRequest");

        if (downloadRequest.isDownloadEmulatedromSdCard())
            return queueFile(downloadRequest);

        else
            return queueUrl(downloadRequest);
    }

    /**
     * Enqueues a plain download into the public Downloads folder, titled with the guessed file
     * name and described by the URL. Because isEpub needs the title to contain the app name, the
     * poller skips such rows unless the name does. This path doesn't start the workers and always
     * returns true.
     */
    @Override
    public boolean queue(String url) {
        final String fileName = URLUtil.guessFileName(url, null, null);

        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The result of mkdirs is ignored; the call only makes sure the Downloads folder exists
        // before DownloadManager writes to it.
        file.mkdirs();

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(fileName)
                .setDescription(url)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(false);

        getDownloadManager().enqueue(request);
        return true;
    }

    /**
     * Removes only the DownloadManager row and leaves the EpubInfo untouched. If the entry was
     * marked running, checkActiveDownloads later finds the row gone, resets the entry and reports
     * error -10.
     */
    @Override
    public void dequeue(String ean) {
        DownloadManager downloadManager = getDownloadManager();
        EpubInfo epub = getEpub(ean);
        // An identifier of 0 means the entry was never enqueued, was reset or came from queueFile,
        // so there is no row to remove.
        if (epub == null || epub.getIdentifier() == 0)
            return;
        downloadManager.remove(epub.getIdentifier());
    }

    /**
     * Returns 0 for an unknown EAN. Otherwise it returns the last DownloadManager status the
     * poller stored, STATUS_RUNNING set by queueFile, or 0 after a reset.
     */
    @Override
    public int getStatus(String ean) {
        EpubInfo epub = getEpub(ean);
        if(epub == null)
            return 0;

        return epub.getStatus();
    }

    /**
     * Returns false for a blank URL, a blank path, a label other than 0, 2 or 4, or a null
     * callback. Otherwise it starts a thread and returns true at once, and every later result
     * reaches the callback.
     */
    @Override
    public boolean updateData(final String url, final int readerLabelId, String filePath, final DownloadProgressCallback callback) {
        if (StringUtils.isNullOrBlank(url))
            return false;

        // Label 4 saves the file directly in Downloads under the name guessed from the URL,
        // replacing the filePath argument. Labels 0 and 2 download to the temp file "dwn.tmp" and
        // then extract it.
        if (readerLabelId == 4) {
            String fileName = URLUtil.guessFileName(url, null, null);
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            file.mkdirs();

            File destFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),fileName);
            filePath = destFile.getAbsolutePath();
        }

        // For labels 0 and 2 this checks the caller's path; for label 4 the path was just built
        // and is never blank.
        if (StringUtils.isNullOrBlank(url) |
                StringUtils.isNullOrBlank(filePath))
            return false;

        if (readerLabelId != 2 &&
                readerLabelId != 4 &&
                readerLabelId != 0)
            return false;

        if (callback == null)
            return false;

        final String destFilePath;
        if(readerLabelId == 4)
            destFilePath = filePath;
        else
            destFilePath = ServiceProvider.get(FileSystemService.class).getExternalFile("dwn.tmp").getAbsolutePath();

        // The extraction folder is resolved on the caller's thread before the worker starts, even
        // for label 4, which never extracts.
        final String destFolder = ServiceProvider.get(JavascriptService.class)
                .getFile(readerLabelId, filePath)
                .getAbsolutePath();

        new Thread() {
            @Override
            public void run() {
                try {

                    // Phase 1 at 0 is reported straight from this worker thread; later callbacks
                    // go through mainHandler.
                    callback.onProgressChanged(1, 0, url);

                    // Clears any file left at the destination by an earlier run before the new
                    // bytes are written.
                    FileUtils.delete(destFilePath);

                    URL _url = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) _url.openConnection();
                    connection.connect();
                    // this will be useful so that you can show a typical 0-100% progress bar
                    int fileLength = connection.getContentLength();
                    // Only 200 and 201 continue. Any other code is passed to onError unchanged, so
                    // positive codes there are HTTP statuses, while -1 and -2 mean local failures.
                    final int responseCode = connection.getResponseCode();

                    if (responseCode != HttpURLConnection.HTTP_OK &&
                            responseCode != HttpURLConnection.HTTP_CREATED) {
                        connection.disconnect();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(responseCode);
                            }
                        });
                        return;
                    }

                    // download the file
                    InputStream input = new BufferedInputStream(_url.openStream());
                    OutputStream output = new FileOutputStream(destFilePath);

                    // Progress is posted once per read whenever the length is known. For example,
                    // 8192 of 16384 bytes gives 0.5. With no Content-Length, getContentLength
                    // returns -1 and no phase 0 progress is sent.
                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        if (fileLength > 0) {
                            final double progress = (double) total / (double) fileLength;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgressChanged(0, progress, url);
                                }
                            });
                        }
                        output.write(data, 0, count);
                    }

                    // The file must be complete and closed before the extraction step below
                    // reopens it by path.
                    output.flush();
                    output.close();
                    input.close();

                    // Status stays true for label 4, which skips extraction, and when the archive
                    // extraction succeeds.
                    boolean status = true;
                    try {
                        if (readerLabelId != 4) {
                            // Extraction progress is sent as phase 1, each step posted to the main
                            // thread.
                            new HEEBArchive(destFilePath, destFolder, "YOUR_ARCHIVE_KEY", new OnProgressListener() {
                                @Override
                                public void onProgressChanged(float progress) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onProgressChanged(1, progress, url);
                                        }
                                    });
                                }
                            }).extract();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Not a HEEB archive: fall back to plain zip extraction
                        try {
                            // The fallback result decides success: if any zip entry fails, the
                            // callback gets -2.
                            InputStream stream = new FileInputStream(destFilePath);
                            InputStream bufferedIs = new BufferedInputStream(stream);
                            boolean unzipped = unzipFile(bufferedIs, destFolder);
                            status = unzipped;
                            try {
                                bufferedIs.close();
                                stream.close();
                            } catch (Exception e1) {
                                Logger.error(e1);
                            }
                        } catch (Exception e1) {
                            status = false;
                            Logger.error(e1);
                        }
                    }
                    // Copies status into a final local so the posted runnable can read it.
                    final boolean status_ = status;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // onSuccess gets the downloaded file itself, which for labels 0 and 2
                            // is the temp file, not the extraction folder.
                            if(status_)
                                callback.onSuccess(url, new File(destFilePath));
                            else
                                callback.onError(-2);
                        }
                    });
                } catch (final Exception e) {
                    // Any exception while connecting or copying ends here with -1. Extraction
                    // errors are caught above and show up as -2.
                    Logger.error(e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(-1);
                        }
                    });
                }
            }
        }.start();

        return true;
    }


    /**
     * Writes every entry below destFolder and creates directory entries. It keeps going after a
     * bad entry and returns false if any entry or the archive stream failed.
     */
    private boolean unzipFile(InputStream inputStream, String destFolder) {
        boolean status = true;
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new BufferedInputStream(inputStream));
            ZipEntry zipEntry = null;

            // getNextEntry moves to the next entry; zis.read then returns -1 at the end of that
            // entry, not at the end of the archive.
            while ((zipEntry = zis.getNextEntry()) != null) {
                try {
                    if (!zipEntry.isDirectory()) {
                        // Any exception for one entry, including the IOException from
                        // resolveZipEntry, is caught inside the loop. That entry is skipped, the
                        // remaining entries are still extracted and the result is false.
                        File file = resolveZipEntry(destFolder, zipEntry.getName());
                        // Parent folders are created on demand, because a file entry can come
                        // before the entry for its folder, or with no folder entry at all.
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        FileOutputStream fos = null;
                        int size;
                        byte[] buffer = new byte[4096];
                        // Each chunk passes through baos and is written unchanged, so the output
                        // file holds exactly the bytes read for the entry.
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();

                        fos = new FileOutputStream(file);

                        try {
                            while ((size = zis.read(buffer)) != -1) {
                                baos.write(buffer, 0, size);
                                byte[] zippedData = baos.toByteArray();
                                fos.write(zippedData);
                                baos.reset();
                            }
                        } finally {
                            // Closes the output file even when reading the entry fails part way.
                            fos.close();
                        }
                    } else {
                        // Directory entries go through the same containment check; mkdir creates
                        // only the last level, and nested file entries make their own parents
                        // above.
                        resolveZipEntry(destFolder, zipEntry.getName()).mkdir();
                    }

                    zis.closeEntry();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    status = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    status = false;
                }

            }
            zis.close();
        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        }

        return status;
    }


    /**
     * Canonical paths remove any ".." before the prefix test. For example, base "/data/x" and
     * entry "../y/z" resolve to "/data/y/z", which doesn't start with "/data/x/", so it throws.
     * Adding the separator stops a sibling such as "/data/xy" from matching, and an entry that
     * resolves to the base itself also fails.
     */
    private static File resolveZipEntry(String destFolder, String entryName) throws IOException {
        File base = new File(destFolder).getCanonicalFile();
        File target = new File(base, entryName).getCanonicalFile();
        String basePath = base.getPath();
        if (!basePath.endsWith(File.separator))
            basePath += File.separator;
        if (!target.getPath().startsWith(basePath))
            throw new IOException("Zip entry outside of target folder: " + entryName);
        return target;
    }


    /**
     * Installs a local source file on a new thread without DownloadManager. getEpub(0, ...) sets
     * the identifier to 0, so dequeue and checkActiveDownloads skip the entry. The source is kept
     * (deleteAfterInstall is false). delete() then clears progress, but status stays
     * STATUS_RUNNING.
     */
    private boolean queueFile(DownloadRequest downloadRequest) {
        final DownloadRequest _request = downloadRequest;

        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    EpubInfo epub = getEpub(0, _request.getEan());
                    epub.status = DownloadManager.STATUS_RUNNING;
                    epub.isDeleted = false;
                    // Fires a running status event so listeners see this install the same way as a
                    // DownloadManager download.
                    fireOnStatusChanged(epub.getEan(), DownloadManager.STATUS_RUNNING);
                    performInstallation(_request.getEan(), _request.getSourceFile().getPath(), false);
                    epub.delete();
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        };

        new Thread(task).start();
        return true;
    }


    /**
     * The EAN goes into the description, and the poller maps rows back to entries through that
     * column. The title must contain the app name for isEpub to accept the row.
     */
    private boolean queueUrl(DownloadRequest downloadRequest) {
        DownloadManager.Request request =
                new DownloadManager.Request(Uri.parse(downloadRequest.getUrl()))
                        .setTitle(downloadRequest.getTitle())
                        .setDescription(downloadRequest.getEan())
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                        .setDestinationUri(Uri.fromFile(downloadRequest.getDestFile()))
                        .setAllowedOverMetered(true)
                        .setAllowedOverRoaming(false);

        // Deletes any file already at the destination before DownloadManager writes there.
        if (downloadRequest.getDestFile().exists())
            downloadRequest.getDestFile().delete();

        // Only an existing entry is updated here; for a new EAN the poller creates the entry when
        // it first sees the row.
        EpubInfo epub = getEpub(downloadRequest.getEan());
        if(epub != null){
            // Status 0 makes the first poll of the new row count as a change, which fires a status
            // event. Clearing isInstalled lets performInstallation run again for a re-download.
            epub.status = 0;
            epub.isDeleted = false;
        }
        long ident = getDownloadManager().enqueue(request);

        if(epub != null){
            epub.identifier = ident;
            epub.isInstalled = false;
        }

        // An id of 0 counts as a failed enqueue, and the workers are started only for a real id.
        boolean isQueued = ident != 0;

        if (isQueued)
            startDaemon();

        return isQueued;
    }


    /**
     * Clearing nothingChanges under the lock makes a poll that is already past its idle queries
     * skip its cancel. If the workers are running it returns; otherwise it sets the flag and
     * starts two new threads outside the lock.
     */
    private void startDaemon() {
        synchronized (lockObject) {
            // A poll that ran before this download was queued must not stop the workers.
            nothingChanges = false;
            if (!isCancelled)
                return;

            isCancelled = false;
        }

        new Thread(downloadWorker).start();
        new Thread(installationWorker).start();
    }


    /**
     * Sets nothingChanges, queries twice 500 ms apart, resets lost downloads, then cancels only if
     * the flag is still set under the lock. For example, if queueUrl calls startDaemon during the
     * second query, the flag is cleared and the workers keep running.
     */
    private void queryDownloadStatus() {
        nothingChanges = true;
        // Query twice, with a pause in between, before concluding that no download is active.
        boolean shouldCancel = queryDownloadNothingChanges();
        if (shouldCancel) {
            ThreadUtils.sleep(500);
            shouldCancel = queryDownloadNothingChanges();
        }

        if (shouldCancel) {//all the files has been downloaded, no need to keep daemon alive.
            checkActiveDownloads();//reset downloads still marked as running but unknown to the download manager.
            synchronized (lockObject) {
                if (nothingChanges)
                    cancel();
            }
        }
    }


    /**
     * Reads every DownloadManager row, not just this app's. It returns true only if no e-book row
     * changed status, is running, is paused with a known reason, or is pending. A null cursor
     * returns false, so the workers keep going.
     */
    private boolean queryDownloadNothingChanges() {
        DownloadManager downloadManager = getDownloadManager();
        Cursor cursor = downloadManager.query(new DownloadManager.Query());

        if (cursor == null)
            return false;

        boolean nothingChanged = true;
        while (cursor.moveToNext()) {
            // queryDownloadStatus(cursor) also has side effects, firing events and flagging
            // installs, so each idle check also processes the rows.
            if (queryDownloadStatus(cursor) || isDownloading(cursor))
                nothingChanged = false; //something is running.
        }

        CursorUtils.close(cursor);

        return nothingChanged;
    }


    /**
     * Removes the DownloadManager row so later polls no longer see it. The EpubInfo stays in the
     * list with its status.
     */
    private void deleteDownload(String ean) {
        EpubInfo epub = getEpub(ean);
        if (epub == null)
            return;

        getDownloadManager().remove(epub.getIdentifier());
        epub.isDeleted = false;
    }

    /**
     * Finds entries still marked running whose DownloadManager row has disappeared, for example
     * after dequeue. They are reset to identifier 0 and status 0, and listeners get error -10 and
     * then a status event with 0.
     */
    private void checkActiveDownloads() {
        // Copies the list so the loop isn't disturbed when getEpub appends entries from another
        // thread.
        List<EpubInfo> epubInfos = new ArrayList<>(this.epubInfos);

        for (EpubInfo epubInfo : epubInfos) {
            if (epubInfo.getIdentifier() == 0 || epubInfo.getStatus() != DownloadManager.STATUS_RUNNING)
                continue;

            Cursor cursor = getDownloadManager().query(new DownloadManager.Query().setFilterById(epubInfo.getIdentifier()));
            boolean exists = cursor.moveToFirst();
            if (!exists) {
                epubInfo.reset();

                fireOnError(epubInfo.getEan(), -10);
                fireOnStatusChanged(epubInfo.getEan(), epubInfo.getStatus());
            }
            cursor.close();
        }
    }


    /**
     * Clears the flag before installing so the next 250 ms pass doesn't start the same install
     * again. The DownloadManager row is removed afterwards.
     */
    private void performInstallations() {
        List<EpubInfo> epubInfos = new ArrayList<>(this.epubInfos);

        for (EpubInfo e : epubInfos) {
            if (!e.shouldBeInstalled())
                continue;

            e.shouldBeInstalled = false;
            performInstallation(e.getEan(), e.getFilepath(), true);
            deleteDownload(e.getEan());
        }
    }


    /**
     * Runs on a worker thread. It reports status 32, then unzip progress as phase 1, completion
     * progress as phase 2, then status 64 and install-complete. It also records statistics events
     * 0 and 1 on success and 3 on failure.
     */
    private void performInstallation(final String ean, final String filepath, boolean deleteAfterInstall) {
        CrashUtils.logMessage("DownloadService.performInstallation(" + ean + ")");

        final EPUBInfo epub = getEpubInfo(ean);
        // Both callers create the entry for this EAN before calling, so download is never null
        // here.
        EpubInfo download = getEpub(ean);


        // The guard is set before the checks below, so an entry that fails here also stays marked.
        // It won't install again until queueUrl or reset clears the mark.
        if(download.isInstalled)
            return;

        download.isInstalled = true;


        if (epub == null) {
            fireOnError(ean, 1000);
            ServiceProvider.get(StatisticsService.class).recordEvent(3, ean);
            return;
        }

        File file = new File(filepath);
        if (!file.exists()) {
            fireOnError(ean, 1000);
            ServiceProvider.get(StatisticsService.class).recordEvent(3, ean);
            return;
        }

        // An EPUBInfo that is already installed ends here without any events.
        if (epub.isInstalled() != null && epub.isInstalled())
            return;


        EPUBManager manager = new EPUBManager(epub, ServiceProvider.get(ContextService.class).getContext());
        // An update from either source removes the installed copy before the new files are
        // unpacked.
        boolean shouldBeUpdated = (epub.hasUpdate != null && epub.hasUpdate);
        shouldBeUpdated |= epub.isUpdateAvailable();
        if (shouldBeUpdated)
            manager.removeEpub();

        fireOnStatusChanged(ean, 32);
        fireOnProgressChanged(ean, 1, 0);
        manager.unzip(filepath, deleteAfterInstall, new OnProgressListener() {
            @Override
            public void onProgressChanged(float progress) {
                fireOnProgressChanged(ean, 1, progress);
            }
        });

        manager.completeInstallation(new EPUBManager.OnProgressListener() {
            @Override
            public void updateProgress(int progress, int total) {
                // Completion progress is a fraction; for example, step 3 of 12 is sent as 0.25.
                fireOnProgressChanged(ean, 2, (double) progress / (double) total);
            }
        });

        fireOnStatusChanged(ean, 64);

        fireOnInstallComplete(ean);

        ServiceProvider.get(StatisticsService.class).recordEvent(0, ean);
        ServiceProvider.get(StatisticsService.class).recordEvent(1, ean);
    }


    /**
     * Loads the stored record for the EAN, or builds a default one named after it. For example,
     * EAN "123" gets uid "123-ANDROID" and the EPUB reader label. The record is always marked
     * downloaded and is never null.
     */
    EPUBInfo getEpubInfo(String ean) {
        EPUBInfo epub = EPUBTable.getEpubInfo(ServiceProvider.get(ContextService.class).getContext(), ean);
        if (epub == null) {
            epub = new EPUBInfo();
            epub.setEAN(ean);
            epub.setName(ean);
            epub.setToken("YOUR_ARCHIVE_KEY");
            epub.setUid(ean + "-ANDROID");
            epub.setDateModified(new Date());
            epub.setReaderLabel(UserProduct.ProductReaderType.EPUB.name());
        }

        epub.setDownloaded(true);

        return epub;
    }


    /**
     * Applies one cursor row to its EpubInfo, creating the entry if needed and overwriting its
     * identifier. It returns true when the status changed, the row is running, or it is paused
     * with a known reason; each of these keeps the workers alive.
     */
    private boolean queryDownloadStatus(Cursor cursor) {
        if (!isEpub(cursor))
            return false;

        long identifier = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        String ean = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
        String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));

        Logger.error("queryDownloadStatus(), ean = " + ean + " status = " + status + ", URI = " + uri);

        EpubInfo download = getEpub(identifier, ean);
        boolean result = false;

        // A status event fires only on a change, so a steady status is reported once.
        if (download.getStatus() != status) {
            download.setStatus(status);
            fireOnStatusChanged(download.getEan(), status);
            result = true;
        }

        // DownloadManager status codes are distinct single bits, so is() here acts as an equality
        // test.
        if (download.is(DownloadManager.STATUS_RUNNING)) {
            long progress = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

            double ratio = 0;

            // For example, 5 MB of 20 MB gives 0.25; an unknown total (-1) leaves the ratio at 0.
            if (total > 0)
                ratio = (double) progress / (double) total;

            boolean alternative = isAlternativeDownload(cursor);

            // On the first running poll, a 0 progress event is sent before the real ratio.
            if (download.getProgress() == 0)
                fireOnProgressChanged(download.getEan(), 0, 0, alternative);

            download.setProgress(ratio);

            fireOnProgressChanged(download.getEan(), 0, ratio, alternative);
            return true;
        } else if (download.is(DownloadManager.STATUS_FAILED)) {
            // A failure is reported and its row removed only on the poll where the status first
            // became FAILED.
            if (result) { //download has failed
                fireOnError(download.getEan(), reason);
                deleteDownload(download.getEan());
            }
        } else if (download.is(DownloadManager.STATUS_SUCCESSFUL)) {
            if (result) {
                String path = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath();
                download.install(path);
            }
        } else if (download.is(DownloadManager.STATUS_PAUSED)) {
            // Pauses with a known reason, such as waiting for a network, keep polling. Only
            // PAUSED_UNKNOWN is treated as a failure: the row is removed and an error with that
            // reason is sent.
            if (reason != DownloadManager.PAUSED_UNKNOWN)
                return true;

            getDownloadManager().remove(download.getIdentifier());

            fireOnError(download.getEan(), reason);
            deleteDownload(download.getEan());
        }

        return result;
    }


    /**
     * Pending or running e-book rows keep the workers alive even when their status hasn't changed
     * since the last poll.
     */
    private boolean isDownloading(Cursor cursor) {
        if (!isEpub(cursor))
            return false;
        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        if (((status & DownloadManager.STATUS_RUNNING) == DownloadManager.STATUS_RUNNING))
            return true;
        if (((status & DownloadManager.STATUS_PENDING) == DownloadManager.STATUS_PENDING))
            return true;
        return false;
    }


    /**
     * This is a case-insensitive prefix test of the download's own URL against the configured
     * root URL. It returns false when no root URL is set or the row has no URL.
     */
    private boolean isAlternativeDownload(Cursor cursor) {
        String rootUrl = Config.getRootUrl();
        if (StringUtils.isNullOrBlank(rootUrl))
            return false;

        String downloadPath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
        if (downloadPath == null)
            return false;

        return downloadPath.toLowerCase().startsWith(rootUrl.toLowerCase());
    }


    /**
     * A row counts only when both title and description are non-blank and the title contains
     * DownloadRequest.getAppName(). Rows from queue(String) have a file name as title and a URL as
     * description.
     */
    private boolean isEpub(Cursor cursor) {
        String title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
        String description = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));

        if (StringUtils.isNullOrBlank(title) | StringUtils.isNullOrBlank(description))
            return false;

        return title.contains(DownloadRequest.getAppName());
    }


    /**
     * Fetches DownloadManager from the current context on every call, so it holds no reference
     * between polls.
     */
    private DownloadManager getDownloadManager() {
        return (DownloadManager) ServiceProvider.get(ContextService.class).getContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }


    private void fireOnInstallComplete(String ean) {
        InstallEvent e = new InstallEvent(ean);
        fireOnInstallComplete(e);
    }


    /**
     * Events from one thread reach listeners in the order they were posted, because all go through
     * the same main-thread handler.
     */
    private void fireOnInstallComplete(final InstallEvent e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadServiceListener listener : listeners)
                    listener.onInstallComplete(e);
            }
        });
    }


    /**
     * Phase 0 is the download stage; the installation code sends phase 1 for unpacking and phase 2
     * for completion.
     */
    private void fireOnProgressChanged(String ean, double progress) {
        fireOnProgressChanged(ean, 0, progress);
    }


    private void fireOnProgressChanged(String ean, int phase, double progress) {
        fireOnProgressChanged(ean, phase, progress, false);
    }


    /**
     * Only the poller passes a real alternative flag; every other caller goes through the overload
     * that sets it to false.
     */
    private void fireOnProgressChanged(String ean, int phase, double progress, boolean alternative) {
        DownloadProgressEvent e = new DownloadProgressEvent(ean, phase, progress);
        e.setAlternative(alternative);
        fireOnProgressChanged(e);
    }


    private void fireOnProgressChanged(final DownloadProgressEvent e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadServiceListener listener : listeners)
                    listener.onProgressChanged(e);
            }
        });
    }


    private void fireOnStatusChanged(String ean, int state) {
        DownloadStatusEvent e = new DownloadStatusEvent(ean, state);
        fireOnStatusChanged(e);
    }


    private void fireOnStatusChanged(final DownloadStatusEvent e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadServiceListener listener : listeners)
                    listener.onStatusChanged(e);
            }
        });
    }


    private void fireOnError(String ean, int reason) {
        DownloadErrorEvent e = new DownloadErrorEvent(ean, reason);
        fireOnError(e);
    }


    private void fireOnError(final DownloadErrorEvent e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadServiceListener listener : listeners)
                    listener.onError(e);
            }
        });
    }


    /**
     * Matches EANs ignoring case, so "abc" and "ABC" share an entry. It overwrites a found entry's
     * identifier or appends a new one, and never returns null.
     */
    private EpubInfo getEpub(long identifier, String ean) {

        EpubInfo result = null;

        synchronized (lockObject) {
            for (EpubInfo e : epubInfos) {
                if (e.getEan().equalsIgnoreCase(ean)) {
                    result = e;
                    result.identifier = identifier;
                    break;
                }
            }

            if (result == null) {
                result = new EpubInfo(identifier, ean);
                epubInfos.add(result);
            }
        }

        return result;
    }


    /**
     * Lookup only: it returns null for an unknown EAN and never creates an entry.
     */
    private EpubInfo getEpub(String ean) {
        synchronized (lockObject) {
            for (EpubInfo e : epubInfos) {
                if (e.getEan().equalsIgnoreCase(ean))
                    return e;
            }
        }

        return null;
    }


    /**
     * Only sets the flag, and the worker loops exit at their next check. Java monitors are
     * reentrant, so the call from queryDownloadStatus, which already holds lockObject, doesn't
     * block.
     */
    private void cancel() {
        Logger.error("DownloadService.shutdown()");

        synchronized (lockObject) {
            isCancelled = true;
        }
    }


    /**
     * Reading under the lock makes the worker threads see a flag written by another thread.
     */
    private boolean isCancelled() {
        synchronized (lockObject) {
            return isCancelled;
        }
    }


    /**
     * Holds the state for one EAN: the DownloadManager id, last status and progress, and the
     * install flags. The outer class reads and writes its fields directly.
     */
    class EpubInfo {

        String ean;
        String filepath;
        long identifier;
        boolean isDeleted = false;
        boolean isInstalled = false;
        boolean shouldBeInstalled = false;
        int status;
        double progress;

        public EpubInfo(long identifier, String ean) {
            this.ean = ean;
            this.identifier = identifier;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Bit test. For example, with status 4, is(4) is true and is(2) is false; with status 0,
         * it is false for any non-zero argument.
         */
        public boolean is(int status) {
            return ((this.status & status) == status);
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getEan() {
            return ean;
        }

        public boolean isDeleted() {
            return isDeleted;
        }

        /**
         * Keeps the identifier and status and only clears progress and marks the entry deleted.
         */
        public void delete() {
            progress = 0;
            isDeleted = true;
        }

        public String getFilepath() {
            return filepath;
        }


        /**
         * Records the downloaded path and flags the entry; the installation worker picks it up on
         * its next pass.
         */
        public void install(String filepath) {
            shouldBeInstalled = true;
            isDeleted = false;
            this.filepath = filepath;
        }

        public boolean shouldBeInstalled() {
            return shouldBeInstalled;
        }

        public long getIdentifier() {
            return identifier;
        }


        public double getProgress() {
            return progress;
        }


        public void setProgress(double progress) {
            this.progress = progress;
        }


        /**
         * Returns the entry to its never-queued state. Identifier 0 makes dequeue and
         * checkActiveDownloads skip it, and clearing isInstalled lets a later install run.
         */
        public void reset() {
            this.identifier = 0;
            this.progress = 0;
            this.status = 0;
            isDeleted = false;
            isInstalled = false;
            shouldBeInstalled = false;
        }
    }
}

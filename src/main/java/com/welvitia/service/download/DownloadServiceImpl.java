/*
 * Hands EPUB downloads to the Android DownloadManager or installs them straight from a local file,
 * keeps one EpubInfo entry per EAN for the state of each, and installs finished files with
 * EPUBManager while posting status, progress and error events to registered listeners. The
 * download worker reads DownloadManager rows and marks entries to install or remove, and the
 * installation worker acts on those marks, so the two threads meet through the EpubInfo flags in
 * epubInfos, whose lookups and additions are made under lockObject. updateData is a separate path:
 * it fetches a URL over HttpURLConnection on its own thread, extracts it with HEEBArchive or as a
 * plain zip, and reports through the callback it is given rather than through the listeners.
 */
package com.welvitia.service.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.HEEB.HEEBArchive;
import com.welvitia.db.EPUBTable;
import com.welvitia.service.ServiceProvider;
import com.welvitia.service.context.ContextService;
import com.welvitia.service.filesystem.FileSystemService;
import com.welvitia.service.javascript.JavascriptService;
import com.welvitia.service.statistics.StatisticsService;
import com.welvitia.shared.Config;
import com.welvitia.shared.OnProgressListener;
import com.welvitia.user.models.UserProduct;
import com.welvitia.utils.CursorUtils;
import com.welvitia.utils.FileUtils;
import com.welvitia.utils.Logger;
import com.welvitia.utils.StringUtils;
import com.welvitia.utils.ThreadUtils;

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

/**
 * Tracks EPUB downloads made through the system DownloadManager and installs them once finished.
 * Two background threads poll every 250 ms and stop by themselves when a poll finds nothing new
 * and no download left to finish; listener events are always posted to the main thread.
 */
public class DownloadServiceImpl implements DownloadService {

    // region Field Definitions

    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Registered listeners; every fire method iterates this list inside a Runnable posted to the
     * main thread, and addListener and removeListener keep each listener in it at most once.
     */
    private List<DownloadServiceListener> listeners = new ArrayList<>();
    /**
     * One entry per EAN, matched ignoring case, created by getEpub(long, String) and never
     * removed; the workers loop over copies of this list, so an entry added during a pass does not
     * disturb that loop.
     */
    private List<EpubInfo> epubInfos = new ArrayList<>();
    /**
     * Guards isCancelled, the stop decision on nothingChanges, and the lookups and additions on
     * epubInfos.
     */
    private Object lockObject = new Object();
    /**
     * Starts true so that the first startDaemon call launches the two worker threads; once it is
     * true again, both loops exit after their current pass.
     */
    private boolean isCancelled = true;
    /**
     * Reset to true at the start of each poll and cleared when any EPUB row fires an event, has
     * not ended yet or waits for its installation, or when a download is queued meanwhile; if it
     * stays true, the workers stop.
     */
    private boolean nothingChanges = false;

    // endregion Field Definitions

    // region Service Life Cycle

    @Override
    public void initialize() {
        // If nothing is queued yet, the first poll finds no EPUB row, leaves nothingChanges true
        // and stops the workers again.
        startDaemon();
    }

    @Override
    public void uninitialize() {
        // Only raises the flag: the worker loops end after their current pass, while threads
        // started by updateData or queueFile keep running to their end.
        cancel();
    }

    // endregion Service Life Cycle

    // region Listener Management

    @Override
    public void addListener(DownloadServiceListener listener) {
        // Registering the same listener twice is ignored, so it still gets one call per event.
        if (null == listener) throw new IllegalArgumentException("listener");
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    @Override
    public void removeListener(DownloadServiceListener listener) {
        // Removing a listener that was never added does nothing; null is rejected as in
        // addListener.
        if (null == listener) throw new IllegalArgumentException("listener");
        if (!listeners.contains(listener)) return;
        listeners.remove(listener);
    }

    // endregion Listener Management

    // region DownloadService Members

    @Override
    public boolean queue(DownloadRequest downloadRequest) {
        if (null == downloadRequest) throw new IllegalArgumentException("downloadRequest");
        // Requests whose isDownloadEmulatedromSdCard is true are installed from their source file
        // on a new thread, with no DownloadManager row; all others are enqueued by queueUrl.
        if (downloadRequest.isDownloadEmulatedromSdCard())
            return queueFile(downloadRequest);
        else return queueUrl(downloadRequest);
    }

    @Override
    public boolean queue(String uri) {
        // Unlike queueUrl, this overload neither restarts the workers nor creates an EpubInfo
        // entry, and it puts the URL in the description column, which queryDownloadStatus later
        // reads as the EAN.
        String name = URLUtil.guessFileName(uri,null,null);
        File direct = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Makes sure the public Downloads folder exists before DownloadManager writes into it; the
        // result of mkdirs is not checked.
        direct.mkdirs();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(uri))
                .setTitle(name)
                .setDescription(uri)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name)
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(false);
        getDownloadManager().enqueue(request);
        // Returns true whatever id DownloadManager gave back.
        return true;
    }

    @Override
    public void dequeue(String ean) {
        // An identifier of 0 means nothing was handed to DownloadManager for this EAN.
        EpubInfo epubInfo = getEpub(ean);
        if (null == epubInfo || epubInfo.getIdentifier() == 0)
            return;
        // Once the row is gone, a poll that sees no other change finds no row for this entry in
        // checkActiveDownloads; if its status was running it is reset and error -10 is reported.
        getDownloadManager().remove(epubInfo.getIdentifier());
    }

    @Override
    public int getStatus(String ean) {
        EpubInfo epubInfo = getEpub(ean);
        // An EAN never seen gives STATUS_UNKNOWN; otherwise the stored status is returned, which
        // holds either a DownloadManager code or one of the service's own codes such as
        // STATUS_UNZIPPING and STATUS_COMPLETED.
        if (null == epubInfo)
            return DownloadService.STATUS_UNKNOWN;
        return epubInfo.getStatus();
    }

    @Override
    public boolean updateData(String url, int type, String path, DownloadProgressCallback callback) {

        // A blank URL returns false at once, before any path is computed.
        if (StringUtils.isNullOrBlank(url)) return false;

        // For TYPE_DOWNLOAD the path argument is replaced by the guessed file name inside the
        // public Downloads folder, so any path passed in is ignored.
        if (type == DownloadService.TYPE_DOWNLOAD)
        {
            String fileName = URLUtil.guessFileName(url,null,null);
            File direct = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            direct.mkdirs();
            direct = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(direct, fileName);
            path = file.getAbsolutePath();
        }

        // The non-short-circuit | evaluates both checks; any blank value returns false without
        // starting a thread.
        if (StringUtils.isNullOrBlank(url) | StringUtils.isNullOrBlank(path)) return false;
        // Only these three types are accepted; any other type returns false.
        if (type != DownloadService.TYPE_EPUB && type != DownloadService.TYPE_DOWNLOAD && type != DownloadService.TYPE_USER_DATA) return false;
        if (null == callback) return false;
        // isEpub is true for TYPE_DOWNLOAD only: such files are written straight to path and never
        // extracted, while the other two types are downloaded to dwn.tmp in external storage and
        // then extracted into folder.
        boolean isEpub = (type == DownloadService.TYPE_DOWNLOAD);
        // folder comes from JavascriptService for every type, including TYPE_DOWNLOAD, where it is
        // then not used.
        String fileDest = (isEpub) ? path : ServiceProvider.get(FileSystemService.class).getExternalFile("dwn.tmp").getAbsolutePath(),
                folder = ServiceProvider.get(JavascriptService.class).getFile(type, path).getAbsolutePath();
        new Thread()
        {
            @Override
            public void run() {
                try {
                    boolean success = true;

                    // This first progress call, with type 1, runs on the download thread; every
                    // later callback is posted to the main thread.
                    callback.onProgressChanged(1, 0.0, url);
                    // Any earlier file at the destination is removed before the request is made.
                    FileUtils.delete(fileDest);
                    URL u = new URL(url);
                    HttpURLConnection c = (HttpURLConnection) u.openConnection();
                    c.connect();
                    // The length is -1 when the server sends none, and then no download progress
                    // is posted at all.
                    int contentLength = c.getContentLength();
                    final int statusCode = c.getResponseCode();
                    // Only 200 and 201 are accepted; any other code is passed to onError as the
                    // HTTP status itself and nothing is written.
                    if (statusCode != HttpURLConnection.HTTP_OK &&
                            statusCode != HttpURLConnection.HTTP_CREATED) {
                        c.disconnect();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(statusCode);
                            }
                        });
                        return;
                    }
                    // The body is read through a new stream opened from the URL, not through c.
                    InputStream input = new BufferedInputStream(u.openStream());
                    OutputStream output = new FileOutputStream(fileDest);
                    byte data[] = new byte[4096];
                    long total = 0;
                    int count = 0;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        if (contentLength > 0) {
                            // Progress is a fraction of the announced length, e.g. 8192 bytes read
                            // of 32768 gives 0.25.
                            final double progress = total / (double) contentLength;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgressChanged(DownloadProgressCallback.TYPE_DOWNLOAD, progress, url);
                                }
                            });
                        }
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                    // Only TYPE_EPUB and TYPE_USER_DATA downloads reach this extraction step.
                    if (isEpub == false) {
                        //Unzip the file
                        try {
                            // HEEBArchive extracts fileDest into folder and reports TYPE_EXTRACT
                            // progress through the posted listener; if it throws, the file is read
                            // again as a plain zip and success takes unzipFile's result.
                            new HEEBArchive(fileDest, folder, "<ARCHIVE_KEY>", new OnProgressListener() {
                                @Override
                                public void onProgressChanged(final float progress) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onProgressChanged(DownloadProgressCallback.TYPE_EXTRACT, (double) progress, url);
                                        }
                                    });

                                }
                            }).extract();
                        } catch (Exception e) {
                            e.printStackTrace();

                            // Failure is assumed first, so an exception while opening the zip
                            // fallback also ends in onError(-2).
                            success = false;
                            try {
                                FileInputStream zipInput = new FileInputStream(fileDest);
                                InputStream bis = new BufferedInputStream(zipInput);
                                success = unzipFile(bis, folder);
                                bis.close();
                                zipInput.close();
                            } catch (Exception ex) { Logger.error(ex); }
                        }
                    }
                    // Final report: onSuccess with the file at fileDest, or onError(-2) when both
                    // extraction attempts failed; an exception anywhere else ends in onError(-1).
                    final boolean status = success;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (status)
                                callback.onSuccess(url, new File(fileDest));
                            else
                                callback.onError(-2);
                        }
                    });
                }
                catch (Exception e)
                {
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
        // true only means the thread was started; the outcome arrives later through the callback.
        return true;
    }

    /**
     * Extracts every entry of a zip stream under destFolder and returns false if any entry or the
     * stream itself failed, leaving whatever was already written in place.
     */
    private boolean unzipFile(InputStream is, String destFolder) {
        boolean success = true;
        try {
            //Get the zip file content
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
            //Get the zipped file entry
            ZipEntry ze;
            // An exception inside one entry lets the loop move on to the next entries, but the
            // method then returns false, as for a failure of the stream itself.
            while ((ze = zis.getNextEntry()) != null) {
                try {
                    // Skip entries whose path leaves the destination folder
                    File entryFile = new File(destFolder, ze.getName());
                    // Example: an entry named ../x resolves outside destFolder and is skipped;
                    // adding the separator keeps a sibling folder such as destFolder2 from passing
                    // the prefix test.
                    if (!entryFile.getCanonicalPath().startsWith(new File(destFolder).getCanonicalPath() + File.separator)) {
                        zis.closeEntry();
                        continue;
                    }
                    // Files get their missing parent folders with mkdirs; directory entries are
                    // created with a single mkdir below.
                    if (!ze.isDirectory()) {
                        File actual = new File(destFolder, ze.getName());
                        if (!actual.getParentFile().exists())
                            actual.getParentFile().mkdirs();

                        // Each chunk read passes through this buffer, is written to the file and
                        // the buffer is reset, so it holds one chunk at a time.
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        int size = 0;
                        byte[] buffer = new byte[4096];
                        String innerFilePath = ze.getName();
                        FileOutputStream fos = new FileOutputStream(destFolder + File.separator + innerFilePath);
                        try {
                            while ((size = zis.read(buffer)) != -1) {
                                output.write(buffer, 0, size);
                                fos.write(output.toByteArray());
                                output.reset();
                            }
                        } finally {
                            // The file stream is closed even when reading the entry throws.
                            fos.close();
                        }
                    } else {
                        File actual = new File(destFolder + File.separator + ze.getName());
                        actual.mkdir();
                    }
                    zis.closeEntry();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    success = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }
            }
            //Close the input stream
            zis.close();
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Installs a local file without DownloadManager: the entry is created or rebound with
     * identifier 0, so dequeue, deleteDownloads and checkActiveDownloads leave it alone.
     */
    private boolean queueFile(final DownloadRequest downloadRequest) {
        Runnable install = new Runnable() {
            @Override
            public void run() {
                try {
                    EpubInfo epubInfo = getEpub(0, downloadRequest.getEan());
                    // The entry is marked running and the event is fired before installation
                    // starts; exceptions are only logged, so listeners get no error event for
                    // them.
                    epubInfo.status = DownloadManager.STATUS_RUNNING;
                    fireOnStatusChanged(epubInfo.getEan(), DownloadManager.STATUS_RUNNING);
                    // false is passed as unzip's delete flag, whereas installations from the
                    // worker pass true.
                    performInstallation(downloadRequest.getEan(), downloadRequest.getSourceFile().getPath(), false);
                }
                catch (Exception e)
                {
                    Logger.error(e);
                }
            }
        };
        new Thread(install).start();

        return true;
    }

    /**
     * The EAN goes in the description column, where isEpub and queryDownloadStatus read it back,
     * and the title must contain DownloadRequest.getAppName() for the row to be treated as an
     * EPUB.
     */
    private boolean queueUrl(DownloadRequest downloadRequest) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadRequest.getUrl()))
                .setTitle(downloadRequest.getTitle())
                .setDescription(downloadRequest.getEan())
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setDestinationUri(Uri.fromFile(downloadRequest.getDestFile()))
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(false);

        //If file exists, I remove it first
        if (downloadRequest.getDestFile().exists())
            downloadRequest.getDestFile().delete();

        // An id of 0 is taken as failure; only a non-zero id restarts the workers, which may have
        // stopped on an empty queue.
        long id = getDownloadManager().enqueue(request);

        boolean ok = (id != 0);
        if (ok)
            startDaemon();

        return ok;
    }

    // endregion DownloadService Members

    // <editor-fold desc="Background Workers">

    Runnable downloadWorker = new Runnable() {
        @Override
        public void run() {
            // Each pass reads all DownloadManager rows, then sleeps 250 ms; the loop ends once
            // cancel has run.
            while (!isCancelled()) {
                queryDownloadStatus();
                ThreadUtils.sleep(250);
            }
        }
    };

    Runnable installationWorker = new Runnable() {
        @Override
        public void run() {
            while (!isCancelled()) {
                // Installations run before removals within a pass, and both act only on flags set
                // by the download worker.
                performInstallations();
                deleteDownloads();
                ThreadUtils.sleep(250);
            }
        }
    };

    // </editor-fold desc="Background Workers">

    // <editor-fold desc="Utility Methods">



    private void startDaemon() {
        synchronized (lockObject) {
            // A poll that ran before this download was queued must not stop the workers.
            nothingChanges = false;
            // Workers already running are not started again, so at most one pair of loops runs at
            // a time.
            if (!isCancelled) return;
            isCancelled = false;
        }
        // Logged at error level even though it only records the start.
        Logger.error("DownloadService.startDaemon()");
        new Thread(downloadWorker).start();
        new Thread(installationWorker).start();
    }

    private void queryDownloadStatus() {
        nothingChanges = true;
        // The query has no filter, so it returns every row this app's DownloadManager can see;
        // isEpub picks out the EPUB ones.
        Cursor cursor = getDownloadManager().query(new DownloadManager.Query());
        while (cursor.moveToNext()) {
            boolean eventFired = queryDownloadStatus(cursor);
            if (eventFired)
                nothingChanges = false;
        }
        CursorUtils.close(cursor);
        // The check is repeated under lockObject because startDaemon clears nothingChanges under
        // the same lock, so a download queued after the loop above keeps the workers alive.
        if (nothingChanges) {
            // Before stopping, running entries whose rows have vanished are reset so their state
            // does not stay running with no worker left.
            checkActiveDownloads();
            synchronized (lockObject) {
                if (nothingChanges) cancel(); // la queue est vide, je stoppe le daemon pour prendre pas les cpu
            }
        }
    }

    /**
     * Removes the DownloadManager row of each entry marked by delete() and clears the mark, so
     * each removal is asked for only once.
     */
    private void deleteDownloads() {
        List<EpubInfo> epubInfos_queried = new ArrayList<>(epubInfos);
        for (EpubInfo epubInfo : epubInfos_queried) {
            if (!epubInfo.isDeleted()) continue;
            getDownloadManager().remove(epubInfo.getIdentifier());
            epubInfo.isDeleted = false;
        }
    }

    /**
     * Looks up each running entry that has a DownloadManager id; skipping identifier 0 leaves
     * local installs from queueFile out.
     */
    private void checkActiveDownloads() {
        List<EpubInfo> epubInfos_queried = new ArrayList<>(epubInfos);
        for (EpubInfo epubInfo : epubInfos_queried) {
            if (epubInfo.getIdentifier() == 0) continue;
            if (epubInfo.getStatus() != DownloadManager.STATUS_RUNNING) continue;
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(epubInfo.getIdentifier());
            Cursor cursor = getDownloadManager().query(query);
            // No row for a running id means it was removed outside the service: the entry is reset
            // to status 0, then error -10 and the status change are posted in that order.
            if (!cursor.moveToFirst()) {
                epubInfo.reset();
                fireOnError(epubInfo.getEan(), -10);
                fireOnStatusChanged(epubInfo.getEan(), epubInfo.getStatus());
            }
            cursor.close();
        }
    }

    /**
     * Installs every entry marked by the download worker, one after another on the installation
     * worker thread.
     */
    private void performInstallations() {
        List<EpubInfo> epubInfos_queried = new ArrayList<>(epubInfos);
        for (EpubInfo epubToInstall : epubInfos_queried) {
            if (!epubToInstall.shouldBeInstalled()) continue;
            // The mark is cleared before installing, so a slow or failing installation is not
            // started again on the next pass.
            epubToInstall.shouldBeInstalled = false;
            performInstallation(epubToInstall.getEan(), epubToInstall.getFilepath(), true);
        }
    }

    private void performInstallation(String ean, String filepath, boolean delete) {
        EPUBInfo epubInfo = getEpubInfo(ean);
        EpubInfo epubInfo_lcl = getEpub(ean);
        if (null == epubInfo) {
            fireOnError(ean, 1000);
            ServiceProvider.get(StatisticsService.class).recordEvent(StatisticsService.EVENT_INSTALL_OR_DOWNLOAD_FAILED, ean);
            return;
        }
        File downloadedFile = new File(filepath);
        // A missing file is reported as error 1000 and recorded as a failed install or download.
        if (!downloadedFile.exists()) {
            fireOnError(ean, 1000);
            ServiceProvider.get(StatisticsService.class).recordEvent(StatisticsService.EVENT_INSTALL_OR_DOWNLOAD_FAILED, ean);
            return;
        }
        // isInstalled returns a Boolean that may be null; an EPUB already installed returns here
        // without any event, leaving the stored status as it was.
        if ((null != epubInfo.isInstalled()) && epubInfo.isInstalled())
        {
            return;
        }
        EPUBManager manager = new EPUBManager(epubInfo, ServiceProvider.get(ContextService.class).getContext());

        // If there is an update of the epub
        boolean olderEpub = epubInfo.hasUpdate;
        // The non-short-circuit | calls isUpdateAvailable even when hasUpdate is already true;
        // either one makes the installed copy removed before extracting the new one.
        if (epubInfo.isUpdateAvailable() | olderEpub)
        {
            manager.removeEpub();
        }
        // Status goes to unzipping and a 0% unzip progress is posted before EPUBManager reports
        // its own progress.
        epubInfo_lcl.status = DownloadService.STATUS_UNZIPPING;
        fireOnStatusChanged(ean, DownloadService.STATUS_UNZIPPING);
        fireOnProgressChanged(ean, DownloadProgressEvent.TYPE_UNZIP, 0.0);
        boolean unzipped = manager.unzip(filepath, delete,
                new OnProgressListener() {
                    @Override
                    public void onProgressChanged(float progress) {
                        fireOnProgressChanged(ean, DownloadProgressEvent.TYPE_UNZIP, (double) progress);
                    }
                });
        // A failed extraction installs nothing: the entry goes back to status 0 and the failure is
        // reported as for a missing file.
        if (!unzipped) {
            epubInfo_lcl.status = DownloadService.STATUS_UNKNOWN;
            fireOnStatusChanged(ean, DownloadService.STATUS_UNKNOWN);
            fireOnError(ean, 1000);
            ServiceProvider.get(StatisticsService.class).recordEvent(StatisticsService.EVENT_INSTALL_OR_DOWNLOAD_FAILED, ean);
            return;
        }
        // Resource progress is a fraction of pages, e.g. position 3 of 12 gives 0.25.
        manager.completeInstallation(new EPUBManager.OnProgressListener() {
            @Override
            public void updateProgress(int currentPosition, int totalPages) {
                fireOnProgressChanged(ean, DownloadProgressEvent.TYPE_RESOURCES, (double)currentPosition/(double)totalPages);
            }
        });
        // After completion the status and install events are posted, then both a download and an
        // install statistic are recorded.
        epubInfo_lcl.status = DownloadService.STATUS_COMPLETED;
        fireOnStatusChanged(ean, DownloadService.STATUS_COMPLETED);
        fireOnInstallComplete(ean);
        ServiceProvider.get(StatisticsService.class).recordEvent(StatisticsService.EVENT_DOWNLOAD, ean);
        ServiceProvider.get(StatisticsService.class).recordEvent(StatisticsService.EVENT_INSTALL, ean);
    }

    /**
     * Reads the stored record for the EAN, or builds one with the EAN as name, EAN plus -ANDROID
     * as uid, the current time and the EPUB reader label; either way it comes back marked
     * downloaded.
     */
    EPUBInfo getEpubInfo(String ean) {

        EPUBInfo info = EPUBTable.getEpubInfo(ServiceProvider.get(ContextService.class).getContext(), ean);
        if (null == info) {
            info = new EPUBInfo();
            info.setEAN(ean);
            info.setName(ean);
            info.setToken("<ARCHIVE_KEY>");
            info.setUid(ean + "-ANDROID");
            info.setDateModified(new Date());
            info.setReaderLabel(UserProduct.ProductReaderType.EPUB.name());
        }
        info.setDownloaded(true);
        return info;
    }

    /**
     * Syncs one DownloadManager row into its EpubInfo and returns true when the workers should
     * keep running; rows that fail isEpub count as no change.
     */
    private boolean queryDownloadStatus(Cursor cursor) {
        if (!isEpub(cursor)) return false;

        boolean eventFired = false;

        long identifier = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        String ean = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
        int newStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
        // The entry for this EAN is created if new and rebound to this row's id; when two rows
        // carry the same EAN, the one read last leaves its id.
        EpubInfo epubInfo = getEpub(identifier, ean);

        //Record the status in the service
        if (epubInfo.getStatus() != newStatus) {
            epubInfo.setStatus(newStatus);

            fireOnStatusChanged(epubInfo.getEan(), newStatus);
            eventFired = true;
        }
        //Update the give status to the user
        if (epubInfo.is(DownloadManager.STATUS_RUNNING)) {
            long soFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // e.g. 1 048 576 of 4 194 304 bytes gives 0.25; an unknown total of -1 gives 0.
            double percentage = (total > 0) ? (double) soFar / total : 0;
            boolean alternative = isAlternativeDownload(cursor);
            // Report an initial 0% progress before the first update
            if (epubInfo.getProgress() == 0){
                fireOnProgressChanged(epubInfo.getEan(), DownloadProgressEvent.TYPE_DOWNLOAD, 0.0, alternative);
            }
            epubInfo.setProgress(percentage);
            fireOnProgressChanged(epubInfo.getEan(), DownloadProgressEvent.TYPE_DOWNLOAD, percentage, alternative);
            eventFired = true;
        } else if (eventFired && epubInfo.is(DownloadManager.STATUS_FAILED)) {
            // DownloadManager's reason column is passed on as the error code.
            fireOnError(epubInfo.getEan(), reason);
            epubInfo.delete();
        } else if (eventFired && epubInfo.is(DownloadManager.STATUS_SUCCESSFUL)) {
            String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            // The local URI is turned into a file path and the entry is marked for installation,
            // then marked for removal from DownloadManager with its progress set back to 0.
            epubInfo.install(Uri.parse(uri).getPath());
            epubInfo.delete();
        }

        // A download that has not ended, or whose installation or removal the other worker has
        // not done yet, keeps the workers running: they stop once the queue is empty, not when a
        // download waits a pass without news.
        return eventFired || !(epubInfo.is(DownloadManager.STATUS_SUCCESSFUL) || epubInfo.is(DownloadManager.STATUS_FAILED))
                || epubInfo.shouldBeInstalled() || epubInfo.isDeleted();
    }

    private boolean isAlternativeDownload(Cursor cursor) {
        String rootUrl = Config.getRootUrl();
        if (StringUtils.isNullOrBlank(rootUrl)) return false;
        String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
        if (null == uri) return false;
        // The download's own URL is compared, ignoring case. It is false when no root URL is
        // configured or the row has no URL.
        return uri.toLowerCase().startsWith(rootUrl.toLowerCase());
    }

    private boolean isEpub(Cursor cursor) {
        String displayName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
        String uid = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
        // The non-short-circuit | checks both columns; a blank title or description means the row
        // is not treated as an EPUB.
        if (StringUtils.isNullOrBlank(displayName) | StringUtils.isNullOrBlank(uid))
            return false;
        // A case-sensitive substring test: any title containing the app name passes.
        return displayName.contains(DownloadRequest.getAppName());
    }

    /**
     * Looked up again on every call from the ContextService context.
     */
    private DownloadManager getDownloadManager() {
        return (DownloadManager) ServiceProvider.get(ContextService.class)
                .getContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    // </editor-fold desc="Utility Methods">

    // region Event Firers

    private void fireOnInstallComplete(String ean) {
        fireOnInstallComplete(new InstallEvent(ean));
    }

    private void fireOnInstallComplete(final InstallEvent event) {
        // The listener list is read when the Runnable runs on the main thread, not when it is
        // posted, so a listener added in between still receives the event.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadServiceListener listener : listeners)
                    listener.onInstallComplete(event);
            }
        });
    }

    private void fireOnProgressChanged(String ean, double progress) {
        fireOnProgressChanged(ean, DownloadProgressEvent.TYPE_DOWNLOAD, progress);
    }

    private void fireOnProgressChanged(String ean, int status, double progress) {
        // Used while the epub is downloading or installing
        fireOnProgressChanged(ean, status, progress, false);
    }

    /**
     * Only running downloads pass a flag from isAlternativeDownload; the other overloads always
     * send false.
     */
    private void fireOnProgressChanged(String ean, int status, double progress, boolean alternative) {
        DownloadProgressEvent event = new DownloadProgressEvent(ean, status, progress);
        event.setAlternative(alternative);
        fireOnProgressChanged(event);
    }

    private void fireOnProgressChanged(final DownloadProgressEvent event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadServiceListener listener : listeners)
                    listener.onProgressChanged(event);
            }
        });
    }

    private void fireOnStatusChanged(String ean, int status) {
        fireOnStatusChanged(new DownloadStatusEvent(ean, status));
    }

    private void fireOnStatusChanged(final DownloadStatusEvent event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadServiceListener listener : listeners)
                    listener.onStatusChanged(event);
            }
        });
    }

    private void fireOnError(String ean, int error) {
        fireOnError(new DownloadErrorEvent(ean, error));
    }

    private void fireOnError(final DownloadErrorEvent event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadServiceListener listener : listeners)
                    listener.onError(event);
            }
        });
    }

    // endregion Event Firers

    private EpubInfo getEpub(long identifier, String ean) {
        // Finds the entry by EAN ignoring case and overwrites its identifier, or adds a new one,
        // so callers always get a non-null entry.
        synchronized (lockObject) {
            EpubInfo epubInfo = null;
            for (EpubInfo info : epubInfos)
                if (info.getEan().equalsIgnoreCase(ean)) {
                    epubInfo = info;
                    info.identifier = identifier;
                    break;
                }
            if (null == epubInfo) {
                epubInfo = new EpubInfo(identifier, ean);
                epubInfos.add(epubInfo);
            }
            return epubInfo;
        }
    }

    private EpubInfo getEpub(String ean) {
        // Lookup only: returns null for an unknown EAN and never adds an entry.
        synchronized (lockObject) {
            for (EpubInfo info : epubInfos)
                if (info.getEan().equalsIgnoreCase(ean))
                    return info;
            return null;
        }
    }

    /**
     * Only raises the flag; the loops see it through isCancelled on their next check.
     */
    private void cancel() {
        synchronized (lockObject) {
            isCancelled = true;
        }
    }

    private boolean isCancelled() {
        synchronized (lockObject) {
            return this.isCancelled;
        }
    }

    // region Inner Classes

    class EpubInfo {

        // <editor-fold desc="Field Definitions">

        String ean;
        /**
         * Holds either a DownloadManager status code or one of the service's own codes such as
         * STATUS_UNZIPPING and STATUS_COMPLETED.
         */
        int status;
        /**
         * Set by delete() and cleared by deleteDownloads once the DownloadManager row is removed,
         * or by reset.
         */
        boolean isDeleted = false;
        /**
         * Set by install() from the download worker and cleared by performInstallations just
         * before it installs.
         */
        boolean shouldBeInstalled = false;
        /**
         * File path taken from the row's local URI when the download succeeded.
         */
        String filepath;
        /**
         * Fraction from 0 to 1; 0 means no progress yet, which makes queryDownloadStatus post an
         * extra 0% event first.
         */
        double progress;
        /**
         * DownloadManager id of the row, or 0 for a local install from queueFile or after reset.
         */
        long identifier;

        // </editor-fold desc="Field Definitions">

        // <editor-fold desc="Constructors">

        public EpubInfo(long identifier, String ean) {
            this.ean = ean;
            this.identifier = identifier;
        }

        // </editor-fold desc="Constructors">

        // <editor-fold desc="Properties">

        public int getStatus() {
            return this.status;
        }

        public boolean is(int status) {
            // A bit test: status 0 with is(2) gives false, while is(0) gives true for any status.
            return (this.status & status) == status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getEan() {
            return this.ean;
        }

        public boolean isDeleted() {
            return isDeleted;
        }

        /**
         * Only marks the entry; the installation worker removes the DownloadManager row, and the
         * entry stays in epubInfos.
         */
        public void delete() {
            progress = 0;
            isDeleted = true;
        }

        public String getFilepath() {
            return filepath;
        }

        /**
         * The installation worker picks the mark up on its next pass and clears it before
         * installing.
         */
        public void install(String filepath) {
            shouldBeInstalled = true;
            this.filepath = filepath;
        }

        public boolean shouldBeInstalled() {
            return shouldBeInstalled;
        }

        public long getIdentifier() {
            return identifier;
        }

        public double getProgress(){
            return progress;
        }

        public void setProgress(double p){
            progress = p;
        }

        /**
         * Returns the entry to its fresh state with status 0 and no id, keeping the EAN and file
         * path; the entry stays in epubInfos.
         */
        public void reset() {
            identifier = 0;
            progress = 0;
            status = DownloadService.STATUS_UNKNOWN;
            isDeleted = false;
            shouldBeInstalled = false;
        }

        // </editor-fold desc="Properties">

    }

    // endregion Inner Classes


}

/*
 * Tracks the library of books and drives their download, their install from a local file, and
 * their removal, keeping per-EAN maps of the jobs in flight. refreshEpubList loads the list for
 * the connected user, or the admin data. It sorts the list by position and builds the EAN lookup
 * that getEpubByEan and resumed installs rely on. Downloads and unzips started with a progress bar
 * are counted in numberDownloadingThreads and registered in downloadingEpubManager. An install
 * requested while that counter is positive is queued instead. onActionCompleted receives each
 * job's result, decrements the counter, clears the job maps and, after a successful unzip,
 * restarts one queued install.
 */
package com.welvitia.biblio;

import android.app.AlertDialog;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitia.EPUB.EPUBBiblio;
import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.EPUB.IEPUBActivity;
import com.welvitia.EPUB.IEPUBManager;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.PopupBuilder;
import com.welvitia.service.ServiceProvider;
import com.welvitia.service.statistics.StatisticsService;
import com.welvitia.user.models.UserAuthentification;
import com.welvitia.user.models.UserProduct;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class BiblioEpubManager implements IEPUBManager {

    private BiblioActivity mActivity;
    private List<EPUBInfo> epubList;
    private HashMap<String, EPUBInfo> ean2epub;
    /**
     * Progress bars of installs queued while other jobs run, keyed by EAN, so a resumed install
     * shows progress on the same bar.
     */
    private HashMap<String, ProgressBar> toinstallEpubManager;
    /**
     * EANs of queued installs, with each EAN as both key and value; onActionCompleted takes the
     * next install to resume from here.
     */
    private HashMap<String, String> outstandingEpubManager;
    private HashMap<String, String> installingEpubManager;
    /**
     * Manager per EAN for counted download and unzip jobs; bindDownloadProgressBar also uses it to
     * reattach a view to a running job.
     */
    private HashMap<String, EPUBManager> downloadingEpubManager;

    /**
     * Count of running counted jobs; isDownloading, the free-space check and install's queueing
     * all read it.
     */
    private int numberDownloadingThreads = 0;
    private EPUBBiblio epubLibrary;

    public BiblioEpubManager(BiblioActivity activity) {
        mActivity = activity;

        epubLibrary = new EPUBBiblio(mActivity);

        downloadingEpubManager = new HashMap<>();
        toinstallEpubManager = new HashMap<>();
        outstandingEpubManager = new HashMap<>();
        installingEpubManager = new HashMap<>();
    }

    // Getters && Setters
    public List<EPUBInfo> refreshEpubList() {
        // With no connected user the list becomes null; the EAN lookup map is left as it was in
        // that case.
        if(mActivity.getConnectedUser() == null) {
            epubList = null;
        } else {
            if (mActivity.inAdminMode())
                epubList = epubLibrary.getAdminData();
            else
                epubList = epubLibrary.getData(mActivity.getConnectedUser().UIDUser);

            if (epubList != null) {
                // Ascending position order, e.g. positions 4, 0, 2 become 0, 2, 4; the lookup map
                // is then rebuilt from scratch, so books no longer listed drop out of it.
                Collections.sort(epubList, new Comparator<EPUBInfo>() {
                    public int compare(EPUBInfo e1, EPUBInfo e2) {
                        return (e1.position - e2.position);
                    }
                });
                ean2epub = new HashMap<>();
                for (EPUBInfo epub : epubList)
                    ean2epub.put(epub.getEAN(), epub);
            }
        }
        return epubList;
    }

    public List<EPUBInfo> getEpubList() {
        return epubList;
    }

    public EPUBInfo getEpubByEan(String ean) {
        // Null before the first refresh that returned a list, or for an unknown EAN.
        return (ean2epub == null) ? null : ean2epub.get(ean);
    }

    // Public methods
    public void updateEpubPosition() {
        // Renumbers every book by its current index and saves each one, so a list of three gets
        // positions 0, 1, 2 whatever they held before; needs a refreshed, non-null list.
        for(int i=0; i<epubList.size(); i++) {
            EPUBInfo epub = epubList.get(i);
            epub.position = i;
            epubLibrary.updatePosition(mActivity.getConnectedUser(), epub);
        }
    }

    public void removeEpub(EPUBInfo epub) {
        // A fresh EPUBManager is built here rather than reusing any registered job; after the
        // removal the book is marked undownloaded and an uninstall statistics event is recorded.
        EPUBManager epubManager = new EPUBManager(epub, (IEPUBActivity) mActivity);
        epubManager.removeEpub();
        epubLibrary.setUndownloaded(epub);

        ServiceProvider.get(StatisticsService.class).recordEvent(StatisticsService.EVENT_UNINSTALL, epub.getEAN());
    }

    public void synchronizeEpubs(UserAuthentification.UserDetails connectedUser, List<UserProduct> products) {
        epubLibrary.synchronizeEpubs(connectedUser, products);
    }

    public boolean downloadEpub(EPUBInfo ei, boolean hasFeedbackEvent) {
        Log.d("EPUBManager","downloadEpub:"+ei.getEAN());
        // Needs 2.5 times the book size free, plus the same factor for books already downloading;
        // on shortage a popup is shown and false is returned.
        if (!checkFreeSpaceForDownload( ei.getSize(), 2.5f ))
            return false;

        // With feedback, the connectivity check gates the download and its result is returned;
        // without it, the download starts unchecked and true is returned.
        if (hasFeedbackEvent) {
            boolean hasInternet = mActivity.checkHasInternet(true);
            if (hasInternet) {
                download(ei);
            }
            mActivity.checkActionsDownloading();
            return hasInternet;
        }

        download(ei);
        mActivity.checkActionsDownloading();
        return true;
    }

    /**
     * Same flow as the overload above, but the job gets a progress bar and is counted and
     * registered, so it shows up in isDownloading and in completion tracking.
     */
    public boolean downloadEpub(EPUBInfo ei, ProgressBar progressBar, boolean hasFeedbackEvent) {
        Log.d("EPUBManager","downloadEpub:"+ei.getEAN());
        if (!checkFreeSpaceForDownload( ei.getSize(), 2.5f ))
            return false;

        if (hasFeedbackEvent) {
            boolean hasInternet = mActivity.checkHasInternet(true);
            if (hasInternet) {
                download(ei, progressBar);
            }
            mActivity.checkActionsDownloading();
            return hasInternet;
        }

        download(ei, progressBar);
        mActivity.checkActionsDownloading();
        return true;
    }

    /**
     * Reuses a registered manager for the EAN if one exists; unlike the progress-bar variant it
     * neither registers the manager nor increments the counter.
     */
    private void download(EPUBInfo epub) {
        EPUBManager epubManager = downloadingEpubManager.get(epub.getEAN());
        if (epubManager == null) {
            epubManager = new EPUBManager(epub, (IEPUBActivity) mActivity);
        }
        // An existing copy is removed first when an update is flagged or reported available.
        if (epub.hasUpdate | epub.isUpdateAvailable()) {
            epubManager.removeEpub();
        }
        epubManager.download();
        epub.downloading = true;
    }

    public boolean installEpub(EPUBInfo ei, ProgressBar progressBar) {
        // Installing from a local file needs only 1.5 times the size free, versus 2.5 for a
        // download.
        if (!checkFreeSpaceForDownload( ei.getSize(), 1.5f ))
            return false;

        install(ei, progressBar);
        mActivity.checkActionsDownloading();
        return true;
    }

    private void download(EPUBInfo epub, ProgressBar progressBar) {
        EPUBManager epubManager = downloadingEpubManager.get(epub.getEAN());
        if (epubManager == null) {
            epubManager = new EPUBManager(epub, (IEPUBActivity) mActivity);
        }
        // Here only the hasUpdate flag triggers removal of the existing copy.
        if (epub.hasUpdate) {
            epubManager.removeEpub();
        }
        // View changes are posted to the UI thread, as Android requires for views.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        epubManager.download();
        epubManager.setProgressView(progressBar);
        epub.downloading = true;

        // Counting and registering let onActionCompleted recognise this job and let
        // bindDownloadProgressBar move its bar to a recycled row.
        numberDownloadingThreads++;
        downloadingEpubManager.put(epub.getEAN(), epubManager);
    }

    private void install(EPUBInfo epub, ProgressBar progressBar) {
        // Silent no-op for an already installed book.
        if (epub.isInstalled()) {
            return;
        }

        String filePath = epub.getManuelBinaryFilePath();
        // When the manual binary path is missing, falls back to the first .datas.binary file under
        // /mnt/ whose path contains the EAN; if none is found, nothing happens and no feedback is
        // given.
        if(!new File(filePath).exists()) {
            File file = searchLocalBinaryFile(epub.getEAN());
            if (file == null) {
                return;
            } else {
                filePath = file.getAbsolutePath();
            }
        }

        // A resumed queued install drops its queue entry here, before the checks below that may
        // queue it again.
        String key = outstandingEpubManager.get(epub.getEAN());
        if (key!=null)
            outstandingEpubManager.remove(epub.getEAN());

        // Entries in installingEpubManager are removed when the unzip completes or fails. Each EAN is
        // therefore unzipped at most once at a time.
        String key2 = installingEpubManager.get(epub.getEAN());
        if (key2!=null)
            return;

        // While any counted job runs, the install is only queued with its bar shown;
        // onActionCompleted restarts it after the next successful unzip.
        if (numberDownloadingThreads>0) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            toinstallEpubManager.put(epub.getEAN(), progressBar);
            outstandingEpubManager.put(epub.getEAN(), epub.getEAN());
            return;
        } else {
            // Marked as installing before the unzip starts, so a repeated call stops at the check
            // above.
            installingEpubManager.put(epub.getEAN(), epub.getEAN());
        }

        EPUBManager epubManager = downloadingEpubManager.get(epub.getEAN());
        if (epubManager == null) {
            epubManager = new EPUBManager(epub, (IEPUBActivity) mActivity);
        }
        if (epub.hasUpdate) {
            epubManager.removeEpub();
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        epubManager.unzip(filePath, epub.isDeleteLater());
        epubManager.setProgressView(progressBar);
        epub.downloading = true;

        numberDownloadingThreads++;
        downloadingEpubManager.put(epub.getEAN(), epubManager);
    }

    @Override
    public void onActionCompleted(ACTION_STATUS status, EPUBInfo epub) {
        // Only completions of counted jobs, which are registered in downloadingEpubManager,
        // decrement the counter. The clamp keeps it from going negative.
        if (downloadingEpubManager.containsKey(epub.getEAN()))
            numberDownloadingThreads--;
        if (numberDownloadingThreads<=0) {
            numberDownloadingThreads = 0;
        }

        // A failed unzip leaves the book not installed, so the same install can be started again.
        if (ACTION_STATUS.error.equals(status)) {
            epub.downloading = false;
            downloadingEpubManager.remove(epub.getEAN());
            installingEpubManager.remove(epub.getEAN());
            mActivity.getEpubViewsManager().updateView(epub);
        }

        // On success, the book is marked downloaded, checked and its view refreshed before its job
        // entries are dropped.
        if (ACTION_STATUS.unzipped.equals(status)) {
            epubLibrary.setDownloaded(epub);
            epubLibrary.check(epub);
            mActivity.getEpubViewsManager().updateView(epub);
            downloadingEpubManager.remove(epub.getEAN());
            installingEpubManager.remove(epub.getEAN());

            mActivity.checkActionsDownloading();

            // Resumes at most one queued install, and only if its book is in the library list.
            // install then re-queues it if other jobs are still running.
            Iterator<String> it = outstandingEpubManager.keySet().iterator();
            if (it.hasNext()) {
                String key = it.next();
                EPUBInfo queuedEpub = getEpubByEan(key);
                // A queued EAN that is not in the current list is skipped and stays queued.
                if (queuedEpub != null) {
                    ProgressBar progressBar = toinstallEpubManager.get(key);
                    System.out.println("to install Key = " + key);
                    install(queuedEpub, progressBar);
                }
            }
        }
    }

    /**
     * List rows are recycled, so pb may still be attached to another book's job. It is first
     * detached from whichever manager holds it. It is then attached to the job for EAN, or hidden
     * when that book has no registered job.
     */
    public void bindDownloadProgressBar(ProgressBar pb, String EAN) {
        for (String key : downloadingEpubManager.keySet()) {
            EPUBManager epubManager = downloadingEpubManager.get(key);
            ProgressBar mpb = epubManager.getProgressBar();
            if (pb.equals(mpb)) {
                epubManager.setProgressView(null);
                break;
            }
        }

        EPUBManager epubManager = downloadingEpubManager.get(EAN);
        if (epubManager!=null) {
            if (pb.getVisibility() != View.VISIBLE)
                pb.setVisibility(View.VISIBLE);
            epubManager.setProgressView(pb);
        } else
            pb.setVisibility(View.GONE);
    }

    /**
     * Matches by substring of the full path, so an EAN that appears in a directory name also
     * matches; the first hit in walk order wins.
     */
    public File searchLocalBinaryFile(String ean) {
        ArrayList<File> files = searchLocalBinaryFiles();
        for(int i=0; i<files.size(); i++) {
            if (-1 != files.get(i).getAbsolutePath().indexOf(ean))
                return files.get(i);
        }
        return null;
    }

    /**
     * Walks the whole /mnt/ tree; the order of results follows listFiles, which is unspecified.
     */
    public ArrayList<File> searchLocalBinaryFiles() {
        Environment.getExternalStorageDirectory().getAbsolutePath();
        File f = new File("/mnt/");
        ArrayList<File> binaryFiles = new ArrayList<>();
        getFiles(f, binaryFiles);
        return binaryFiles;
    }

    /**
     * Depth-first recursion; directories whose listFiles returns null or nothing are skipped.
     */
    public void getFiles(File f, ArrayList<File> files) {
        File[] lst = f.listFiles();
        if (lst != null && lst.length>0) {
            for (int i = 0; i< lst.length; i++) {
                if (lst[i].isDirectory()) {
                    getFiles(lst[i], files);
                } else if (lst[i].getName().endsWith(".datas.binary")) {
                    files.add(lst[i]);
                }
            }
        }
    }

    /**
     * Example: a 100 MiB book (104857600 bytes) with percent 2.5 needs 262144000 bytes. If a 40
     * MiB book is also downloading, its share adds 104857600, so usable space must exceed
     * 367001600 bytes. The popup shows only the new book's share, here 250.00Mo.
     */
    public boolean checkFreeSpaceForDownload( long size, float percent ) {
        float freeSpaceRequired = size * percent;

        double freeSpaceRequiredChecker = freeSpaceRequired;
        File externalFilesDir = new File(Application.getContext().getFilesDir().getAbsolutePath());

        // Usable space is measured on the app's internal files directory.
        long capacity = externalFilesDir.getUsableSpace ();

        // Other books are added only while a counted job runs; then every book flagged downloading
        // counts, including the checked book itself if it is already flagged.
        if ( isDownloading() ) {
            for (EPUBInfo epub : epubList)
                if (epub.downloading)
                    freeSpaceRequiredChecker += (double) (epub.getSize() * percent);
        }

        // Strictly greater, so space exactly equal to the requirement is rejected.
        boolean hasEnnoughDiskSpace = (capacity > freeSpaceRequiredChecker);

        if (!hasEnnoughDiskSpace) {
            PopupBuilder popupBuilder = new PopupBuilder(mActivity);
            popupBuilder.setTitle(mActivity.getString(R.string.spece_check_alert_title));
            LayoutInflater myLayout = mActivity.getLayoutInflater();
            final View viewDialog = myLayout.inflate(R.layout.popup_shared_content_alert, null);
            TextView msg = ButterKnife.findById(viewDialog, R.id.popup_content_alert);
            String spaceRequiredUnit = String.format(Locale.getDefault(), "%.2f", freeSpaceRequired/1048576.f)+"Mo";
            msg.setText(mActivity.getResources().getString(R.string.spece_check_alert_message, spaceRequiredUnit));

            popupBuilder.setContent(viewDialog);

            AlertDialog dialog = popupBuilder.create();
            dialog.show();

            return false;
        }

        return true;
    }

    //isDownloading
    public boolean isDownloading() {
        // True only while a counted job, meaning a progress-bar download or an unzip, is in
        // flight.
        if ( numberDownloadingThreads>0 )
            return true;
        else
            return false;
    }
}

/*
 * Manages per-user audio recordings. One temporary .m4a file per user is kept under the app's
 * files/recordings folder. The save methods copy that file to a timestamped .m4a, measure its
 * length with MediaPlayer and create a RecordingItemEntity row through the HelperFactory DAO. The
 * instance methods bind the current temp file and the user's UIDUser, then delegate to static
 * methods, so the static ones can also be called without a controller. The async variants defer
 * work until subscription, run it on a new thread and deliver on the Android main thread. query
 * and save log failures and return null instead of throwing.
 */
package com.welvitia.v9.legacy.reader.annotations;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.welvitia.v9.legacy.EPUB.EPUBInfo;
import com.welvitia.v9.legacy.EPUB.EPUBManager;
import com.welvitia.v9.legacy.db.UserTable;
import com.welvitia.v9.legacy.reader.annotations.database.HelperFactory;
import com.welvitia.v9.legacy.reader.annotations.database.model.RecordingItemEntity;
import com.welvitia.v9.legacy.user.models.UserAuthentification;
import com.welvitia.v9.shared.Application;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class RecordingController {
    /**
     * Subfolder name used under the app's files directory (temp file and book-less saves) and
     * under a book's directory.
     */
    public static final String FOLDER = "recordings";
    /**
     * Formatted with the user's UIDUser, so each user gets a distinct temp file; e.g. UIDUser "42"
     * gives temp-42.m4a.
     */
    public static final String TEMP_FILE_FMT = "temp-%s.m4a";
    private static final String TAG = "RecordingController";
    private final UserAuthentification.UserDetails user;
    /**
     * Null when the recordings folder could not be created; setTempOutputFile can replace it.
     * Every instance saveAsync overload copies from this file.
     */
    private File tempOutputFile;
    private boolean isRecording;

    public RecordingController() {
        // Reads the connected user from the local user table; initTempFile then reads its UIDUser,
        // so a null user throws here.
        this(getCurrentUser());
    }

    public RecordingController(UserAuthentification.UserDetails user) {
        this.user = user;
        initTempFile();
    }

    /**
     * Opens the table only for this single read and closes it before returning.
     */
    private static UserAuthentification.UserDetails getCurrentUser() {
        UserTable userTable = new UserTable(Application.getContext());
        userTable.open();

        UserAuthentification.UserDetails user = userTable.getConnected();

        userTable.close();

        return user;
    }

    public void setTempOutputFile(File tempOutputFile) {
        this.tempOutputFile = tempOutputFile;
    }

    public boolean isRecording() {
        return isRecording;
    }

    private void initTempFile() {
        final File folder = new File(Application.getContext().getFilesDir(), FOLDER);
        // mkdirs returns false when the folder already exists, so isDirectory is checked too; if
        // both fail the temp file stays unset.
        if (folder.mkdirs() || folder.isDirectory())
            tempOutputFile = new File(folder, String.format(Locale.US, TEMP_FILE_FMT, user.UIDUser));
    }

    public void start() {

    }

    public void pause() {
        pause(null);
    }

    public void pause(OnPauseListener listener) {

    }

    /**
     * Only checks whether RECORD_AUDIO is granted to the caller or this app; it does not request
     * it.
     */
    public static boolean isAllowed(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<List<RecordingItemEntity>> queryAsync(String ean) {
       return queryAsync(user.UIDUser, ean);
    }

    /**
     * The query runs on a new thread and its result, which may be null after a failure, is emitted
     * on the main thread followed by completion.
     */
    public static Observable<List<RecordingItemEntity>> queryAsync(final String userUid, final String ean) {
        return Observable.create(new Observable.OnSubscribe<List<RecordingItemEntity>>() {
            @Override
            public void call(Subscriber<? super List<RecordingItemEntity>> subscriber) {
                subscriber.onNext(query(userUid, ean));
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Any DAO exception is logged and turned into a null result rather than propagated.
     */
    public static List<RecordingItemEntity> query(String userUid, String ean) {
        try {
            return HelperFactory.getHelper().getRecordingItemDao().queryForBook(userUid, ean);
        } catch (Exception e) {
            Log.e(TAG, "Error", e);
        }
        return null;
    }

    public Observable<RecordingItemEntity> saveAsync(String title, EPUBManager epubManager) {
        // Stores the reader's current page as a single-element page array.
        return saveAsync(tempOutputFile, title, user.UIDUser, epubManager.getEpub(), new int[] {epubManager.getCurrentPageNb()});
    }

    public Observable<RecordingItemEntity> saveAsync(String title, EPUBInfo epubInfo, int pageNb) {
        return saveAsync(tempOutputFile, title, user.UIDUser, epubInfo, new int[] {pageNb});
    }

    public Observable<RecordingItemEntity> saveAsync(String title, EPUBInfo epubInfo) {
        // Passes null pages, so the recording is tied to the book but not to a page.
        return saveAsync(tempOutputFile, title, user.UIDUser, epubInfo, null);
    }

    public Observable<RecordingItemEntity> saveAsync(String title) {
        // Uses the book-less save, which stores the copy under the app's files directory instead
        // of a book directory.
        return saveAsync(tempOutputFile, title, user.UIDUser);
    }

    public String getTempOutputPath() {
        // Null when initTempFile could not create the folder and no file was set afterwards.
        return tempOutputFile == null ? null : tempOutputFile.getPath();
    }

    /**
     * True when the file is absent or was deleted; false, with a log, when no temp file is set or
     * deletion fails.
     */
    private boolean resetTempFile() {
        if (tempOutputFile != null && (!tempOutputFile.exists() || tempOutputFile.delete()))
            return true;

        Log.e(TAG, "Couldn't reset temp file");
        return false;
    }

    /**
     * Only a true flag clears the temp file; with false the recorded data stays on disk.
     */
    public void reset(boolean isSave) {
        if (isSave) {
            resetTempFile();
        }
    }

    /**
     * The save runs on a new thread, and its entity, or null after a failure, is emitted on the
     * main thread.
     */
    public static Observable<RecordingItemEntity> saveAsync(final File tempFile, final String title, final String userUid) {
        return Observable.create(new Observable.OnSubscribe<RecordingItemEntity>() {
            @Override
            public void call(Subscriber<? super RecordingItemEntity> subscriber) {
                subscriber.onNext(save(tempFile, title, userUid));
                subscriber.onCompleted();
            }
        })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {

                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<RecordingItemEntity> saveAsync(final File tempFile, final String title, final String userUid, final EPUBInfo epubInfo, final int[] pages) {
        return Observable.create(new Observable.OnSubscribe<RecordingItemEntity>() {
            @Override
            public void call(Subscriber<? super RecordingItemEntity> subscriber) {
                subscriber.onNext(save(tempFile, title, userUid, epubInfo, pages));
                subscriber.onCompleted();
            }
        })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {

                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Copies rather than moves, so the temp file remains until reset(true). The new name is the
     * current millisecond count; e.g. 12345 gives 12345.m4a. A copy or DAO failure is logged and
     * yields null, while a failed duration measurement still saves with 0.
     */
    public static RecordingItemEntity save(File tempFile, String title, String userUid) {
        try {
            RecordingItemEntity recording = new RecordingItemEntity();
            recording.setTitle(title);
            recording.setUserUid(userUid);

            File newFile = FileUtils.getFile(Application.getContext().getFilesDir(), FOLDER, String.format(Locale.US, "%s.m4a", System.currentTimeMillis()));
            FileUtils.copyFile(tempFile, newFile);

            recording.setFilePath(newFile.getPath());

            int duration = getDuration(newFile.getPath());
            recording.setDuration(duration);

            recording.setIsReady(true);

            HelperFactory.getHelper().getRecordingItemDao().create(recording);

            return recording;
        } catch (Exception e) {
            Log.e(TAG, "Error", e);
        }
        return null;
    }

    /**
     * Same steps as the book-less save, but it also stores the book's EAN and the pages, which may
     * be null, and puts the copy under the book's directory. A null epubInfo fails at getEAN and
     * the method returns null.
     */
    public static RecordingItemEntity save(File tempFile, String title, String userUid, EPUBInfo epubInfo, int[] pages) {
        try {
            RecordingItemEntity recording = new RecordingItemEntity();
            recording.setTitle(title);
            recording.setUserUid(userUid);
            recording.setEpubEan(epubInfo.getEAN());
            recording.setPages(pages);

            File newFile = FileUtils.getFile(epubInfo.getDirectory(), FOLDER, String.format(Locale.US, "%s.m4a", System.currentTimeMillis()));
            FileUtils.copyFile(tempFile, newFile);

            recording.setFilePath(newFile.getPath());

            int duration = getDuration(newFile.getPath());
            recording.setDuration(duration);

            recording.setIsReady(true);

            HelperFactory.getHelper().getRecordingItemDao().create(recording);

            return recording;
        } catch (Exception e) {
            Log.e(TAG, "Error", e);
        }
        return null;
    }

    /**
     * Returns the duration MediaPlayer reports in milliseconds, or 0 when the file can't be opened
     * or prepared; the player is released whether or not this succeeds.
     */
    public static int getDuration(String path) {
        int duration = 0;
        MediaPlayer mp = null;
        try {
            mp = new MediaPlayer();
            mp.setDataSource(path);
            // prepare is synchronous and blocks while the file is parsed; when reached from
            // saveAsync it runs on the worker thread.
            mp.prepare();
            duration = mp.getDuration();
        } catch (Exception e) {
            Log.w(TAG, "Couldn't measure duration of recorded file", e);
        } finally {
            if (mp != null) {
                mp.release();
            }
        }
        return duration;
    }

    /**
     * Callback type taken by pause(OnPauseListener); pause() passes null.
     */
    public interface OnPauseListener {
        void onPause();
    }
}

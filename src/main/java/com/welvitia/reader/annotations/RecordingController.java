/*
 * Records audio into a per-user temporary m4a file in the app's files directory, copies finished
 * recordings to timestamped files, stores them as RecordingItemEntity rows and queries them by
 * user and book. Each instance holds the user, the temp file, a lazily built AudioRecorder and a
 * recording flag: start builds the recorder and clears the temp file on first use, pause stops
 * capture, and reset discards the recorder so the next start begins afresh. The static blocking
 * save and query methods do the file and database work. The saveAsync and queryAsync variants wrap
 * them in RxJava Observables that run on a new thread and deliver on the Android main thread, and
 * each saveAsync posts a RecordingUpdatedEvent when it terminates.
 */
package com.welvitia.reader.annotations;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.db.UserTable;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.reader.annotations.database.HelperFactory;
import com.welvitia.reader.annotations.database.model.RecordingItemEntity;
import com.welvitia.reader.annotations.event.RecordingUpdatedEvent;
import com.welvitia.user.models.UserAuthentification.UserDetails;
import com.dralavio.audio.AudioRecorder;
import com.dralavio.misc.BusProvider;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * controller that handle user recording of audio
 */
public class RecordingController {


    private static final String TAG = "RecordingController";
    public static final String FOLDER = "recordings";
    /**
     * Filled with the user's UIDUser, so each user gets one temp file; UIDUser "42" gives
     * "temp-42.m4a".
     */
    public static final String TEMP_FILE_FMT = "temp-%s.m4a";
    private final UserDetails user;

    /**
     * Stays null when the recordings folder can't be created, in which case getTempOutputPath
     * returns null and resetTempFile reports failure.
     */
    private File tempOutputFile;
    private AudioRecorder recorder;


    public RecordingController() {
        // Looks up the connected user through UserTable at construction time.
        this(getCurrentUser());
    }

    /**
     * The user's UIDUser is read when the folder exists and by every instance save or query, so a
     * null user fails there.
     */
    public RecordingController(UserDetails user) {
        this.user = user;
        initTempFile();
    }

    /**
     * Opens the table just for this single lookup and closes it before returning.
     */
    private static UserDetails getCurrentUser() {
        UserTable ut = new UserTable(Application.getContext());
        ut.open();
        UserDetails connected = ut.getConnected();
        ut.close();
        return connected;
    }


    /**
     * Has no effect on a recorder that already exists, because the file is handed to
     * AudioRecorder.build only when start finds no recorder.
     */
    public void setTempOutputFile(File tempOutputFile) {
        this.tempOutputFile = tempOutputFile;
    }


    /**
     * Set only after recorder.start returns without throwing, and cleared by pause.
     */
    private boolean isRecording;

    public boolean isRecording() {
        return isRecording;
    }

    private void initTempFile() {
        File folder = new File(Application.getContext().getFilesDir(), RecordingController.FOLDER);
        // mkdirs returns false when the folder already exists, so the isDirectory check is what
        // accepts an existing folder.
        boolean directoryCreated = folder.mkdirs();
        if (directoryCreated || folder.isDirectory()) {
            tempOutputFile = new File(folder, String.format(Locale.US, TEMP_FILE_FMT, user.UIDUser));
        }
    }

    public static boolean isAllowed(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Adapted in pause(listener) to AudioRecorder's listener and invoked only when the recorder
     * reports onPaused, not when it reports an exception.
     */
    public interface OnPauseListener {

        void onPause();

    }

    public String getTempOutputPath() {
        return tempOutputFile == null ? null : tempOutputFile.getPath();
    }

    public void start() {
        // The recorder is built once and kept until reset; later start calls reuse it without
        // touching the temp file.
        if (recorder == null) {
            recorder = AudioRecorder.build(tempOutputFile);
            resetTempFile();
        }
        try {
            // A start failure is logged and swallowed, and isRecording stays false, so a following
            // pause does nothing.
            recorder.start(null);// throws any exception in case of an error
            isRecording = true;
        } catch (Exception e) {
            Log.e(TAG, "Error starting recorder", e);
        }
    }

    /**
     * Returns true when the temp file is absent or was deleted, and false with a log when it is
     * null or deletion fails; callers here ignore the result.
     */
    private boolean resetTempFile() {
        if (tempOutputFile != null && (!tempOutputFile.exists() || tempOutputFile.delete())) {
            return true;
        } else {
            Log.e(TAG, "Couldn't reset temp file");
            return false;
        }
    }

    /**
     * Pausing and dropping the recorder makes the next start build a new one and clear the temp
     * file; passing true also deletes the recorded audio now.
     */
    public void reset(boolean deleteTempOutputFile) {
        if (recorder != null) {
            pause();
            recorder = null;
        }
        if (deleteTempOutputFile) {
            resetTempFile();
        }
    }

    /**
     * pauses the current recording
     */
    public void pause() {
        pause(null);
    }

    public void pause(final OnPauseListener listener) {
        // Does nothing unless a start succeeded, so calling it twice or before start is a no-op.
        if (isRecording) {
            // With no listener, AudioRecorder gets null and no callback is made; pause errors are
            // only logged.
            recorder.pause(listener == null ? null : new AudioRecorder.OnPauseListener() {
                @Override
                public void onPaused(File file) {
                    listener.onPause();
                }

                @Override
                public void onException(Exception e) {
                    Log.w(TAG, "Error pausing recorder", e);
                }
            });
            // Cleared straight after the request, without waiting for the onPaused callback.
            isRecording = false;
        }
    }

    // ==========================================================================
    // DB access
    // ==========================================================================

    /**
     * get list of recordings for ean and current user as an observable
     * @param ean the book ean
     * @return an observable for the results
     */
    public Observable<List<RecordingItemEntity>> queryAsync(String ean) {
        return queryAsync(user.UIDUser, ean);
    }

    /**
     * instance-less version of query for convenience
     * @param idUser user
     * @param ean book
     * @return an observable for the results
     */
    public static Observable<List<RecordingItemEntity>> queryAsync(final String idUser, final String ean) {
        // Each subscription runs the query again on a fresh thread, and a null result from a
        // failed query is passed through onNext.
        return Observable.create(new Observable.OnSubscribe<List<RecordingItemEntity>>() {
            @Override
            public void call(Subscriber<? super List<RecordingItemEntity>> subscriber) {

                subscriber.onNext(RecordingController.query(idUser, ean));
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * DB access : get list of recordings for ean and given user
     * @param idUser user
     * @param ean book
     * @return the list of recording for that user and ean, or null on error
     */
    public static List<RecordingItemEntity> query(String idUser, String ean) {
        // Failure yields null rather than an empty list, so subscribers must handle null.
        List<RecordingItemEntity> items = null;
        try {
            items = HelperFactory.getHelper().getRecordingItemDao().queryForBook(idUser, ean);
        } catch (Exception e) {
            Log.e(TAG, "Error", e);
        }
        return items;
    }


    /**
     * saves the current temp recording for the current page of the book
     *
     * @param title    title
     * @param manager epub manager
     * @return an observable for the entity inserted in DB
     */
    public Observable<RecordingItemEntity> saveAsync(String title, EPUBManager manager) {
        // Wraps the manager's current page number in a one-element array.
        return saveAsync(tempOutputFile, title, user.UIDUser, manager.getEpub(), new int[] {manager.getCurrentPageNb()});
    }

    public static Observable<RecordingItemEntity> saveAsync(final File file, final String title,
                                                       final String idUser, final EPUBInfo epub,
                                                       final int[] pages) {
        // Any Observable built here does nothing until subscribed, and each subscription performs
        // another save with a new copy.
        return Observable.create(new Observable.OnSubscribe<RecordingItemEntity>() {
            @Override
            public void call(Subscriber<? super RecordingItemEntity> subscriber) {
                subscriber.onNext(RecordingController.save(file, title, idUser, epub, pages));
                subscriber.onCompleted();
            }
        })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        RecordingUpdatedEvent recordingUpdatedEvent = new RecordingUpdatedEvent();
                        BusProvider.getInstance().post(recordingUpdatedEvent);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static Observable<RecordingItemEntity> saveAsync(final File file, final String title, final String idUser) {
        return Observable.create(new Observable.OnSubscribe<RecordingItemEntity>() {
            @Override
            public void call(Subscriber<? super RecordingItemEntity> subscriber) {
                subscriber.onNext(RecordingController.save(file, title, idUser));
                subscriber.onCompleted();
            }
        })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        RecordingUpdatedEvent recordingUpdatedEvent = new RecordingUpdatedEvent();
                        BusProvider.getInstance().post(recordingUpdatedEvent);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Stores the copy under the app's files directory, unlike the five-argument save, which uses
     * the book's directory; the entity has no book EAN or pages.
     */
    public static RecordingItemEntity save(final File file, final String title, final String idUser) {
        RecordingItemEntity entity;
        try {
            entity = new RecordingItemEntity();
            entity.setTitle(title);
            entity.setUserUid(idUser);
            // copy temp file to more durable location
            File newFile = FileUtils.getFile(
                    Application.getContext().getFilesDir(),
                    FOLDER,
                    String.format(Locale.US, "%s.m4a", System.currentTimeMillis()));
            // Copying rather than moving leaves the temp file in place for reset or further
            // recording.
            FileUtils.copyFile(file, newFile);
            entity.setFilePath(newFile.getPath());
            // Measured on the copy; 0 when MediaPlayer can't read it.
            entity.setDuration(getDuration(newFile.getPath()));
            entity.setIsReady(true);
            // Any exception from the copy or the insert returns null and leaves no database row.
            HelperFactory.getHelper().getRecordingItemDao().create(entity);
        } catch (Exception e) {
            Log.e(TAG, "Error", e);
            return null;
        }
        return entity;
    }

    /**
     * A null epubInfo throws inside the try and yields null. pages may be null, which saveAsync(title,
     * epubInfo) passes.
     */
    public static RecordingItemEntity save(final File file, final String title, final String idUser, EPUBInfo epubInfo, int[] pages) {
        RecordingItemEntity entity;
        try {
            entity = new RecordingItemEntity();
            entity.setTitle(title);
            entity.setUserUid(idUser);
            entity.setEpubEan(epubInfo.getEAN());
            entity.setPages(pages);

            // The copy goes under the book's own directory, in a recordings subfolder named by the
            // current time in milliseconds.
            File newFile = FileUtils.getFile(
                    epubInfo.getDirectory(),
                    FOLDER,
                    String.format(Locale.US, "%s.m4a", System.currentTimeMillis()));
            FileUtils.copyFile(file, newFile);
            entity.setFilePath(newFile.getPath());

            entity.setDuration(getDuration(newFile.getPath()));
            entity.setIsReady(true);
            HelperFactory.getHelper().getRecordingItemDao().create(entity);
        } catch (Exception e) {
            Log.e(TAG, "Error", e);
            return null;
        }
        return entity;
    }


    /**
     * Returns MediaPlayer's duration in milliseconds, or 0 on any failure; the player is released
     * in finally whenever it was created.
     */
    public static int getDuration(String path) {
        int duration = 0;
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.prepare();
            duration = player.getDuration();
        } catch (Exception e) {
            Log.w(TAG, "Couldn't measure duration of recorded file", e);

        } finally {
            if (player != null) {
                player.release();
            }
        }
        return duration;
    }


    /**
     * saves the current temp recording for the given page
     * @param title title
     * @param epubInfo ebook concerned
     * @param page page where the recording is
     * @return an observable for the entity inserted in DB
     */
    public Observable<RecordingItemEntity> saveAsync(String title, EPUBInfo epubInfo, int page) {
        // Ties the recording to exactly one page.
        return saveAsync(tempOutputFile, title, user.UIDUser, epubInfo, new int[]{page});
    }

    public Observable<RecordingItemEntity> saveAsync(String title, EPUBInfo epubInfo) {
        // Passes null pages, so the entity gets a book EAN but no page list.
        return saveAsync(tempOutputFile, title, user.UIDUser, epubInfo, null);
    }

    public Observable<RecordingItemEntity> saveAsync(String title) {
        // Saves with no book association, into the app files directory.
        return saveAsync(tempOutputFile, title, user.UIDUser);
    }

}

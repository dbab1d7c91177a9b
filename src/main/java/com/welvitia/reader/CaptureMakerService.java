/*
 * Queues capture entities for screenshot generation on one background thread. add drops items that
 * are already queued and emits the rest as a batch on a single-thread executor. There each item is
 * refreshed from the database and captured only if it still has no file path, using one
 * CaptureMaker per batch. When a batch completes or fails, its items leave the queue and a
 * CaptureUpdatedEvent is posted on the bus.
 */
package com.welvitia.reader;

import android.text.TextUtils;
import android.util.Log;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.db.ResourceTable;
import com.welvitia.reader.annotations.database.HelperFactory;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.event.CaptureUpdatedEvent;
import com.welvitia.reader.annotations.util.EpubManagerCache;
import com.dralavio.misc.BusProvider;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.collections4.Closure;
import org.apache.commons.collections4.CollectionUtils;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class CaptureMakerService {
    private static final String TAG = "CaptureMakerService";
    private static CaptureMakerService INSTANCE;

    private Executor executor;
    /**
     * A concurrent set, because items are removed on the executor thread while add may run on
     * another thread.
     */
    private Set<CaptureItemEntity> itemsQueue = Collections.newSetFromMap(new ConcurrentHashMap<CaptureItemEntity, Boolean>());

    private CaptureMakerService() {
        // With a single thread, subscriptions scheduled on it run one batch at a time.
        executor = Executors.newSingleThreadExecutor();
    }

    public static CaptureMakerService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CaptureMakerService();
        }

        return INSTANCE;
    }

    public void add(List<CaptureItemEntity> captureItems) {
        final List<CaptureItemEntity> filteredItems = new ArrayList<>();
        Closure<CaptureItemEntity> closure = new Closure<CaptureItemEntity>() {
            @Override
            public void execute(CaptureItemEntity item) {
                // An item still pending from this call or from an earlier unfinished batch is
                // skipped.
                if (!itemsQueue.contains(item)) {
                    filteredItems.add(item);
                    itemsQueue.add(item);
                }
            }
        };

        CollectionUtils.forAllDo(captureItems, closure);

        // When every item is already queued, no batch is started and no event is posted.
        if (filteredItems.isEmpty()) return;

        Observable.from(filteredItems)
                .subscribeOn(Schedulers.from(executor))
                .subscribe(new Subscriber<CaptureItemEntity>() {
                    // One maker per batch, so all items of a batch reuse the same offscreen
                    // WebView.
                    private CaptureMaker captureMaker = new CaptureMaker();

                    @Override
                    public void onCompleted() {
                        // Items leave the queue, and the update event is posted, on completion of
                        // the whole batch or on error.
                        itemsQueue.removeAll(filteredItems);
                        BusProvider.getInstance().post(new CaptureUpdatedEvent());
                        Log.d(TAG, "onCompleted=" + filteredItems);
                    }

                    @Override
                    public void onError(Throwable e) {
                        itemsQueue.removeAll(filteredItems);
                        BusProvider.getInstance().post(new CaptureUpdatedEvent());
                        Log.e(TAG, "Error", e);
                    }

                    @Override
                    public void onNext(CaptureItemEntity captureItemEntity) {
                        EPUBInfo epubInfo = ResourceTable.findAlternative(captureItemEntity.getEpubEan(), null);

                        // An item whose EPUB cannot be found is skipped, but it still leaves the
                        // queue when the batch ends.
                        if (epubInfo == null) return;

                        EPUBManager epubManager = EpubManagerCache.get(epubInfo);

                        try {
                            // Refreshing picks up a file path written since the item was queued,
                            // so a finished capture is not made again.
                            HelperFactory.getHelper().getCaptureItemDao().refresh(captureItemEntity);


                            if (TextUtils.isEmpty(captureItemEntity.getFilePath())) {
                                // Blocks the executor thread until the screenshot emits, keeping
                                // captures strictly sequential. The work itself runs on the main
                                // thread.
                                captureMaker.createScreenshotObservable(captureItemEntity, epubManager)
                                        .toList()
                                        .toBlocking()
                                        .single();
                            }

                            Log.d(TAG, "onNext=" + captureItemEntity);
                        } catch (SQLException e) {
                            Log.e(TAG, "Error", e);
                        } catch (RuntimeException e) {
                            Log.e(TAG, "Error", e);
                        }

                    }
                });
    }
}

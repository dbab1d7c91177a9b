/*
 * Keeps up to ten EPUBManager instances, keyed by EPUBInfo and built on demand for downloaded
 * books. Lookups go through the EAN: the downloaded book is resolved first, and null is returned
 * when it does not exist. The observable variant runs that lookup on a new thread and delivers the
 * result on the Android main thread.
 */
package com.welvitia.reader.annotations.util;

import android.util.Log;
import android.util.LruCache;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.EPUB.EPUBManager;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.reader.annotations.EPUBUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class EpubManagerCache {
    private static final LruCache<EPUBInfo, EPUBManager> CACHE = new LruCache<EPUBInfo, EPUBManager>(10) {
        @Override
        protected EPUBManager create(EPUBInfo key) {
            long start = System.currentTimeMillis();
            Log.d(getClass().getCanonicalName(), "start read epubmanager");
            // LruCache calls create outside its lock, so two threads missing the same key may each
            // build a manager. In that case only one is kept.
            return new EPUBManager(key, Application.getContext());
        }
    };

    private EpubManagerCache() {
        throw new UnsupportedOperationException();
    }

    public static EPUBManager get(EPUBInfo info) {
        if (info == null) return null;

        // The caller's info supplies only its EAN. The cache key is the EPUBInfo returned by the
        // downloaded-book lookup.
        return get(info.getEAN());
    }

    public static EPUBManager get(final String ean) {
        EPUBInfo info = EPUBUtils.getDownloadedBookByEAN(ean);

        return info == null ? null : CACHE.get(info);
    }

    public static Observable<EPUBManager> observable(EPUBInfo info) {
        // Unlike get(EPUBInfo), this one requires info to be non-null.
        return observable(info.getEAN());
    }

    public static Observable<EPUBManager> observable(final String ean) {
        return Observable
                .create(new Observable.OnSubscribe<EPUBManager>() {
                    @Override
                    public void call(Subscriber<? super EPUBManager> subscriber) {
                        // A book that is not downloaded is emitted as a null value followed by
                        // onCompleted, not as an error.
                        subscriber.onNext(get(ean));
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }
}

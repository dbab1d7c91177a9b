/*
 * Caches up to 10 EPUBManager instances keyed by EPUBInfo and builds one on a miss. A document id
 * is resolved through EPUBUtils.getDownloadedBookByEAN to the book's info, so a book with no info
 * yields null. The observable variants run that lookup, including any build, on a new thread and
 * deliver the result on the Android main thread.
 */
package com.welvitia.v9.legacy.reader.annotations.util;

import android.util.Log;
import android.util.LruCache;

import com.welvitia.v9.legacy.EPUB.EPUBInfo;
import com.welvitia.v9.legacy.EPUB.EPUBManager;
import com.welvitia.v9.legacy.reader.annotations.EPUBUtils;
import com.welvitia.v9.shared.Application;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class EpubManagerCache {

  /**
   * Cache hits depend on EPUBInfo's equals and hashCode.
   */
  private static final LruCache<EPUBInfo, EPUBManager> CACHE = new LruCache<EPUBInfo, EPUBManager>(10) {
    @Override
    protected EPUBManager create(EPUBInfo key) {
      System.currentTimeMillis();
      Log.d(getClass().getCanonicalName(), "start read epubmanager");
      return new EPUBManager(key, Application.getContext());
    }
  };

  private EpubManagerCache() {
    throw new UnsupportedOperationException();
  }

  public static EPUBManager get(EPUBInfo epubInfo) {
    // A null info gives null instead of throwing.
    if (epubInfo == null) {
      return null;
    }
    // The info is reduced to its EAN and looked up again, so the cache key is the info that
    // getDownloadedBookByEAN returns, not the argument.
    return get(epubInfo.getEAN());
  }

  public static EPUBManager get(String documentId) {
    EPUBInfo epubInfo = EPUBUtils.getDownloadedBookByEAN(documentId);
    return epubInfo == null ? null : CACHE.get(epubInfo);
  }

  public static Observable<EPUBManager> observable(EPUBInfo epubInfo) {
    // Unlike get(EPUBInfo), this throws when epubInfo is null.
    return observable(epubInfo.getEAN());
  }

  public static Observable<EPUBManager> observable(final String documentId) {
    return Observable.create(new Observable.OnSubscribe<EPUBManager>() {
      @Override
      public void call(Subscriber<? super EPUBManager> subscriber) {
        // A missing book emits null through onNext, which RxJava 1 permits, so subscribers must
        // handle null.
        subscriber.onNext(get(documentId));
        subscriber.onCompleted();
      }
    }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
  }

}

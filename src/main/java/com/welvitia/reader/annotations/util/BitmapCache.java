/*
 * Process-wide LRU cache of bitmaps keyed by drawable resource id. A bitmap is decoded on its
 * first get and evicted once more than ten are held.
 */
package com.welvitia.reader.annotations.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.welvitia.hereaderepubv2.Application;

public class BitmapCache extends LruCache<Integer, Bitmap> {
    /**
     * This counts entries, not bytes, because sizeOf is not overridden.
     */
    private static final int CACHE_SIZE = 10;

    private static BitmapCache INSTANCE;

    private BitmapCache() {
        super(CACHE_SIZE);
    }

    public static BitmapCache getInstance() {
        if (INSTANCE == null) INSTANCE = new BitmapCache();

        return INSTANCE;
    }

    @Override
    protected Bitmap create(Integer id) {
        // When decoding returns null, LruCache returns null and stores nothing, so the decode is
        // retried on the next get.
        return BitmapFactory.decodeResource(Application.getContext().getResources(), id);
    }
}

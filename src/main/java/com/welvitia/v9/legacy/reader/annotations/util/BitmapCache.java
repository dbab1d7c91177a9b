/*
 * A process-wide LRU cache of bitmaps decoded from drawable resource ids. On a miss, create
 * decodes the resource from the application's resources.
 */
package com.welvitia.v9.legacy.reader.annotations.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.welvitia.v9.shared.Application;

public class BitmapCache extends LruCache<Integer, Bitmap> {

  /**
   * The limit counts entries rather than bytes, because sizeOf is not overridden, so at most 10
   * bitmaps are kept.
   */
  private static final int CACHE_SIZE = 10;

  private static BitmapCache INSTANCE;

  private BitmapCache() {
    super(CACHE_SIZE);
  }

  public static BitmapCache getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new BitmapCache();
    }

    return INSTANCE;
  }

  @Override
  protected Bitmap create(Integer res) {
    Resources resources = Application.getContext().getResources();
    return BitmapFactory.decodeResource(resources, res);
  }

}

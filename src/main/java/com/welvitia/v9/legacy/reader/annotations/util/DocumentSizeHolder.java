/*
 * Holds the four supported page sizes, portrait and landscape at a base and a double resolution.
 * It maps any given size to the matching shared constant.
 */
package com.welvitia.v9.legacy.reader.annotations.util;

import com.welvitia.v9.legacy.reader.annotations.geometry.Rect;

public final class DocumentSizeHolder {

  public static final Rect PORTRAIT_SMALL = new Rect(768, 1024);
  public static final Rect PORTRAIT_LARGE = new Rect(1536, 2048);
  public static final Rect LANDSCAPE_SMALL = new Rect(1024, 768);
  public static final Rect LANDSCAPE_LARGE = new Rect(2048, 1536);

  private DocumentSizeHolder() {
    throw new UnsupportedOperationException();
  }

  /**
   * Matching uses Rect.equals and returns the constant instance itself, so callers can compare the
   * result by identity. Returns null when no size matches.
   */
  public static Rect findBySize(Rect rect) {
    for (Rect size : new Rect[] {
        PORTRAIT_SMALL, PORTRAIT_LARGE,
        LANDSCAPE_SMALL, LANDSCAPE_LARGE
    }) {
      if (size.equals(rect)) {
        return size;
      }
    }
    return null;
  }

}

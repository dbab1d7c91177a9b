/*
 * Finds a DocumentBackground by its portrait URL. It scans every value in declaration order and
 * returns the first match, or null if none matches.
 */
package com.welvitia.v9.legacy.reader.annotations.util;

import com.welvitia.v9.legacy.reader.annotations.model.DocumentBackground;

public final class DocumentUtils {

  private DocumentUtils() {
    throw new UnsupportedOperationException();
  }

  public static DocumentBackground findPortraitBackground(String url) {
    for (DocumentBackground background : DocumentBackground.values()) {
      if (background.getPortraitUrl().equals(url)) {
        return background;
      }
    }
    return null;
  }

}

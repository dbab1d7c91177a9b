/*
 * Reads dimensions and colours from the application's resources. Each getter returns 0 instead of
 * throwing when Application.getContext() is null.
 */
package com.welvitia.v9.legacy.reader.annotations.util;

import android.content.Context;
import android.content.res.Resources;

import com.welvitia.v9.shared.Application;

public final class ResourcesUtil {

  private ResourcesUtil() {
    throw new UnsupportedOperationException();
  }

  public static float getDimension(int id) {
    Resources resources = getResources();
    // getDimension returns the scaled float value unrounded. getDimensionPixelSize rounds to whole
    // pixels and gives at least 1 for a nonzero size.
    return resources != null ? resources.getDimension(id) : 0f;
  }

  public static Resources getResources() {
    Context context = Application.getContext();
    return context == null ? null : context.getResources();
  }

  public static int getDimensionPixelSize(int id) {
    Resources resources = getResources();
    return resources != null ? resources.getDimensionPixelSize(id) : 0;
  }

  public static int getColor(int id) {
    Resources resources = getResources();
    return resources != null ? resources.getColor(id) : 0;
  }

}

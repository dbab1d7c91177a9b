/*
 * Converts colours to and from six-digit uppercase hex RGB strings. Alpha is dropped on the way
 * out and forced to full opacity on the way in.
 */
package com.welvitia.v9.legacy.reader.annotations.util;

import android.graphics.Color;

public final class ColorUtils {

  private ColorUtils() {
    throw new UnsupportedOperationException();
  }

  public static String colorToString(int color) {
    int r = Color.red(color);
    int g = Color.green(color);
    int b = Color.blue(color);
    return String.format("%02x%02x%02x", r, g, b).toUpperCase();
  }

  public static int stringToColor(String string) {
    if (string == null) {
      // Null maps to transparent. Text that is not hex makes parseInt throw NumberFormatException.
      return Color.TRANSPARENT;
    }

    int color = Integer.parseInt(string, 16);
    // For example, "FF8000" parses to 0xFF8000 and becomes 0xFFFF8000.
    color |= 0xFF000000;
    return color;
  }

}

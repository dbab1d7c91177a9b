/*
 * Converts colors to and from six-digit uppercase hex strings without alpha.
 */
package com.welvitia.reader.annotations.util;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
        throw new UnsupportedOperationException();
    }

    public static String colorToString(int color) {
        // Alpha is dropped, so 0x80FF0000 gives "FF0000".
        return String.format("%02x%02x%02x", Color.red(color), Color.green(color), Color.blue(color)).toUpperCase();
    }

    public static int stringToColor(String color) {
        if (color == null) return Color.TRANSPARENT;

        // Alpha is forced opaque, so "336699" gives 0xFF336699, whereas a null string gives
        // transparent instead of throwing.
        return 0xff000000 | Integer.parseInt(color, 16);
    }
}

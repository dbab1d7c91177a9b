/*
 * Reads dimensions and colors from the application's resources, returning null or zero when no
 * application context exists yet.
 */
package com.welvitia.reader.annotations.util;

import android.content.Context;
import android.content.res.Resources;

import com.welvitia.hereaderepubv2.Application;

public final class ResourcesUtil {
    private ResourcesUtil() {
        throw new UnsupportedOperationException();
    }

    public static float getDimension(int id) {
        Resources resources = getResources();
        if (resources != null) return resources.getDimension(id);
        // Zero is also a possible dimension, so a caller cannot tell a missing context from a
        // zero-valued resource.
        return 0f;
    }

    public static Resources getResources() {
        Context context = Application.getContext();
        if (context != null) return context.getResources();
        return null;
    }

    /**
     * Unlike getDimension, the result is rounded to whole pixels.
     */
    public static int getDimensionPixelSize(int id) {
        Resources resources = getResources();
        if (resources != null) return resources.getDimensionPixelSize(id);
        return 0;
    }

    public static int getColor(int id) {
        Resources resources = getResources();
        if (resources != null) return resources.getColor(id);
        return 0;
    }
}

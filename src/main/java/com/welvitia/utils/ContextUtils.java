/*
 * Converts density-independent units to pixels by scaling with densityDpi over the default
 * density, so 10 dp at 320 dpi gives 20.
 */
package com.welvitia.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ContextUtils {

    public static float dpToPixels(Context context, float dp) {
        Resources r = context.getResources();
        return dp * ((float)r.getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

}

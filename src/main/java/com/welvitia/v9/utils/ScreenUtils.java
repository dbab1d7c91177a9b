/*
 * Treats every orientation except landscape, including undefined or square, as portrait.
 */
package com.welvitia.v9.utils;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtils {

    public static boolean isInPortrait(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

}

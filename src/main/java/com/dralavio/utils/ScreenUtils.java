/*
 * Reports portrait for any orientation other than landscape, including square or undefined ones.
 */
package com.dralavio.utils;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtils {

    public static boolean isInPortrait(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

}

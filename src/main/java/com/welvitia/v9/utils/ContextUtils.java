/*
 * Converts density-independent pixels to physical pixels for the current screen.
 */
package com.welvitia.v9.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ContextUtils {
	
	public static float dpToPixels(Context context, float dp) {
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// densityDpi over 160 is the scale; float division keeps fractions, so 10 dp at 420 dpi
		// gives 26.25 px.
		float fpixels = dp * (metrics.densityDpi / 160.0F);
		return fpixels;
	}

}

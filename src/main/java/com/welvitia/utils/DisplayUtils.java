/*
 * Answers screen-size and orientation questions. Sizes come from the default display's metrics,
 * and the no-argument variants read them through the context held by ContextService. Orientation
 * locks map the current rotation and configuration to a fixed ActivityInfo orientation, which the
 * activity then requests. Every lock and unlock replaces the activity's requested orientation, so
 * unlockOrientation undoes any lock. Phone or tablet is decided by a boolean resource.
 */
package com.welvitia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.service.ServiceProvider;
import com.welvitia.service.context.ContextService;

public final class DisplayUtils {

    private DisplayUtils() {

    }

    /**
     * Orders the two measured sides by the requested orientation: 1080×1920 gives 1080×1920 for
     * portrait and 1920×1080 for landscape, whatever the current rotation.
     */
    public static Point getScreenSize(boolean portrait) {
        Point size = getScreenSize();
        return portrait ? new Point(Math.min(size.x, size.y), Math.max(size.x, size.y)) :
                new Point(Math.max(size.x, size.y), Math.min(size.x, size.y));
    }

    /**
     * Uses the application-wide context from ContextService, not a caller's. Values are in pixels,
     * and getMetrics may leave out system decorations such as the navigation bar.
     */
    public static Point getScreenSize() {
        Context context = ServiceProvider.get(ContextService.class).getContext();
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        Point size = new Point();
        size.x = metrics.widthPixels;
        size.y = metrics.heightPixels;
        return size;
    }

    /**
     * Reads the same metrics as getScreenSize but through the caller's context, and returns only
     * the width in pixels.
     */
    public static float getScreenWidth(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Subtracts menuHeight from the height and truncates the float result into the int field, so
     * 1920 minus 100.7 gives 1819.
     */
    public static Point getReaderContainerSize(float menuHeight) {
        Point size = getScreenSize();
        size.y -= menuHeight;
        return size;
    }

    public static void lockOrientation(Activity activity) {
        activity.setRequestedOrientation(getOrientation(activity));
    }

    /**
     * Combines rotation with whether the configuration is landscape, because rotation alone means
     * different things on devices whose natural orientation is portrait or landscape.
     */
    public static int getOrientation(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();

        boolean isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        return getOrientation(rotation, isLandscape);
    }

    public static void lockOrientationLandscape(Activity activity) {
        int orientation = getOrientation(activity);
        // Keeps reverse landscape when that is the current state; any other state, including a
        // portrait one, becomes plain landscape.
        activity.setRequestedOrientation(orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : orientation);
    }

    public static void lockOrientationPortrait(Activity activity) {
        int orientation = getOrientation(activity);
        // Keeps reverse portrait when that is the current state; every other state becomes plain
        // portrait.
        activity.setRequestedOrientation(orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : orientation);
    }

    public static void unlockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Both checks read the same resource, so exactly one of isTablet and isSmartphone is true for
     * a given configuration.
     */
    public static boolean isTablet(Context context) {
        return !context.getResources().getBoolean(R.bool.is_smartphone);
    }

    public static boolean isSmartphone(Context context) {
        return context.getResources().getBoolean(R.bool.is_smartphone);
    }

    /**
     * Maps rotation and the landscape flag to an orientation constant: ROTATION_90 gives LANDSCAPE
     * when landscape but REVERSE_PORTRAIT when portrait. ROTATION_0 and unknown values fall to the
     * default case.
     */
    private static int getOrientation(int rotation, boolean isLandscape) {
        switch (rotation) {
            case Surface.ROTATION_90:
                return isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            case Surface.ROTATION_180:
                return isLandscape ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            case Surface.ROTATION_270:
                return isLandscape ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            default:
                return isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

}

/*
 * Reads display dimensions and the device class, and locks or releases an activity's screen
 * orientation. The size helpers read the default display's pixel metrics, either through the
 * context held by ContextService or through a context the caller passes in. The reader-size and
 * oriented-size helpers adjust that raw size. Orientation locking first maps the current display
 * rotation, together with the configuration's landscape flag, to an ActivityInfo orientation
 * constant. The lock methods may then force that constant onto the requested axis before calling
 * setRequestedOrientation, and unlockOrientation hands orientation back to the system.
 */
package com.welvitia.v9.utils;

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
import com.welvitia.v9.ServiceProvider;
import com.welvitia.v9.service.context.ContextService;

public final class DisplayUtils {
    private DisplayUtils() {
    }

    /**
     * Reorders the raw width and height to fit the requested axis, whatever the current rotation:
     * a 1080x1920 reading gives (1080,1920) for portrait and (1920,1080) for landscape.
     */
    public static Point getScreenSize(boolean isPortrait) {
        Point screenSize = getScreenSize();
        return isPortrait
                ? new Point(Math.min(screenSize.x, screenSize.y), Math.max(screenSize.x, screenSize.y))
                : new Point(Math.max(screenSize.x, screenSize.y), Math.min(screenSize.x, screenSize.y));
    }

    /**
     * Width and height come from the default display's current metrics, so they follow the present
     * rotation.
     */
    @SuppressWarnings("deprecation")
    public static Point getScreenSize() {
        WindowManager wm = (WindowManager) ServiceProvider.get(ContextService.class).getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();

        display.getMetrics(metrics);
        Point size = new Point();
        size.x = metrics.widthPixels;
        size.y = metrics.heightPixels;

        return size;
    }

    /**
     * Reads the same metrics as getScreenSize, but through the caller's context, and returns only
     * the width.
     */
    @SuppressWarnings("deprecation")
    public static float getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();

        display.getMetrics(metrics);

        float x = metrics.widthPixels;

        return x;
    }

    public static Point getReaderContainerSize(float heightDiff) {
        Point size = getScreenSize();
        // Height loses heightDiff and is truncated toward zero, so 1920 - 100.5 gives 1819; the
        // width is unchanged.
        size.y = (int) (size.y - heightDiff);
        return size;
    }

    /**
     * Pins the activity to the constant that getOrientation reports for its current state, so
     * later turns of the device no longer rotate it.
     */
    public static void lockOrientation(Activity activity) {
        int rotation = getOrientation(activity);

        activity.setRequestedOrientation(rotation);
    }

    /**
     * The raw rotation alone does not say which axis the screen is on, so it is paired with the
     * configured landscape flag before mapping.
     */
    @SuppressWarnings("deprecation")
    public static int getOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        //lecture de l'orientation courante
        boolean isLandscape = (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

        return getOrientation(rotation, isLandscape);
    }

    @SuppressWarnings("deprecation")
    public static void lockOrientationLandscape(Activity activity) {
        int rotation = getOrientation(activity);

        // Keeps reverse landscape if that is the current orientation; any other result, including
        // a portrait one, becomes plain landscape.
        if (rotation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            rotation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }

        activity.setRequestedOrientation(rotation);
    }

    @SuppressWarnings("deprecation")
    public static void lockOrientationPortrait(Activity activity) {
        int rotation = getOrientation(activity);

        // Keeps reverse portrait if that is the current orientation; any other result, including a
        // landscape one, becomes plain portrait.
        if (rotation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            rotation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        activity.setRequestedOrientation(rotation);
    }

    /**
     * UNSPECIFIED lets the system choose the orientation again, which undoes any of the locks
     * above.
     */
    public static void unlockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * The device class comes only from the is_smartphone boolean resource, and tablet is its
     * negation.
     */
    public static boolean isTablet(Context context) {
        return !context.getResources().getBoolean(R.bool.is_smartphone);
    }

    public static boolean isSmartphone(Context context) {
        return context.getResources().getBoolean(R.bool.is_smartphone);
    }

    /**
     * Maps rotation and axis to an ActivityInfo constant: for example, ROTATION_90 gives LANDSCAPE
     * when the screen is landscape and REVERSE_PORTRAIT when it is portrait.
     */
    private static int getOrientation(int rotation, boolean isLandscape) {
        switch (rotation) {
            case Surface.ROTATION_0: {
                return isLandscape
                        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }

            case Surface.ROTATION_90: {
                return isLandscape
                        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }

            case Surface.ROTATION_180: {
                return isLandscape
                        ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }

            // In portrait, ROTATION_270 maps to plain PORTRAIT, the counterpart of ROTATION_90's
            // reverse case.
            case Surface.ROTATION_270: {
                return isLandscape
                        ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }

            // An unrecognised rotation value falls back to the unreversed constant for the current
            // axis.
            default: {
                return isLandscape
                        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        }
    }
}

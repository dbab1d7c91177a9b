/*
 * Builds a plain-text crash report and acts as a thread's uncaught-exception handler. The report
 * is assembled in a fixed order: the optional book title and EAN, the device build fields, the app
 * version when the package lookup succeeds, the Android release details, and finally a localized
 * heading followed by the full stack trace. Each of these lines ends with a newline.
 * uncaughtException logs the throwable, builds the report and then ends its own process.
 * appendUserInformation formats a user UID line, but buildException does not call it.
 */
package com.welvitia.v9.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.EPUB.EPUBInfo;
import com.welvitia.v9.legacy.user.models.UserAuthentification;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG_EXCEPTION = "exception";

    private static final String LINE_SEPARATOR = "\n";
    /**
     * The activity given at construction serves as the Context for string lookups when the report
     * is built.
     */
    private final Activity mActivity;
    private final EPUBInfo mEpub;

    public ExceptionHandler(Activity activity, EPUBInfo epub) {
        mActivity = activity;
        mEpub = epub;
    }

    public static void appendUserInformation(Context context, StringBuilder sb, UserAuthentification.UserDetails user) {
        // Writes nothing when the user or its UID is null.
        if (user != null && user.UIDUser != null) {
            sb.append(String.format(context.getString(R.string.uncaught_exception_user_uid), user.UIDUser));
            sb.append(LINE_SEPARATOR);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("ENE", "uncaughtException", ex);
        ExceptionHandler.buildException(mActivity, ex, mEpub);
        // Kills the current process by its pid, and then System.exit with status 10 follows as a
        // second way to end it.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    public static String buildException(Context context, Throwable ex, EPUBInfo epub) {
        // The stack trace is printed into a StringWriter first so that it can be appended as text
        // after the header sections.
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        ex.printStackTrace(printWriter);

        final StringBuilder sb = new StringBuilder();

        appendEpubInformation(context, sb, epub);
        appendStaticInformation(context, sb);

        return sb
                .append(context.getString(R.string.uncaught_exception_stacktrace))
                .append(LINE_SEPARATOR)
                .append(result.toString()).toString();
    }

    public static void appendEpubInformation(Context context, StringBuilder sb, EPUBInfo epub) {
        // A null book leaves out both the title line and the EAN line.
        if (epub != null) {
            sb.append(String.format(context.getString(R.string.uncaught_exception_epub_title), epub.getTitle()));
            sb.append(LINE_SEPARATOR);
            sb.append(String.format(context.getString(R.string.uncaught_exception_epub_ean), epub.getEAN()));
            sb.append(LINE_SEPARATOR);
        }
    }

    public static void appendStaticInformation(Context context, StringBuilder sb) {
        // The device format string receives five Build fields in this order: product, brand,
        // device, model and build ID.
        sb.append(String.format(context.getString(R.string.uncaught_exception_device),
                Build.PRODUCT,
                Build.BRAND,
                Build.DEVICE,
                Build.MODEL,
                Build.ID));
        sb.append(LINE_SEPARATOR);
        // If the app's own package is not found, the version line is skipped and the report
        // continues with the Android version line.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sb.append(String.format(context.getString(R.string.uncaught_exception_app_version), packageInfo.versionName));
            sb.append(LINE_SEPARATOR);
        } catch (PackageManager.NameNotFoundException nnfe) {
        }
        sb.append(String.format(context.getString(R.string.uncaught_exception_android_version), Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL, Build.VERSION.SDK_INT));
        sb.append(LINE_SEPARATOR);
    }
}

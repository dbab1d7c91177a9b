package com.welvitia.v9.legacy.reader.annotations.database;

import android.content.Context;

/**
 * Holds one process-wide helper. getHelper() returns null before setHelper() runs and again after
 * releaseHelper().
 */
public class HelperFactory {

    //-- private static field--/

    private static EditorDatabaseHelper helper;

    //-- Public methods--/

    /**
     * Gets editor database helper.
     *
     * @return singleton of editor database helper.
     */

    public static EditorDatabaseHelper getHelper() {
        return helper;
    }

    /**
     * Sets editor database helper (context dependant).
     *
     * @param context app context.
     */
    public static void setHelper(final Context context) {
        // Any helper already held is replaced without being closed.
        helper = new EditorDatabaseHelper(context);
    }

    /**
     * Release editor database helper.
     */
    public static void releaseHelper() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}

/*
 * Keeps one process-wide EditorDatabaseHelper in a static field: getHelper returns null until
 * setHelper has run, and releaseHelper closes the helper and clears the field.
 */
package com.welvitia.reader.annotations.database;

import android.content.Context;

/**
 * Holds the shared editor database helper.
 */
public class HelperFactory {

    private static EditorDatabaseHelper helper;

    public static EditorDatabaseHelper getHelper() {
        return helper;
    }

    public static void setHelper(Context context) {
        helper = new EditorDatabaseHelper(context);
    }

    public static void releaseHelper() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}

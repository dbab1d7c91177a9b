package com.welvitia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The reader's own preferences file (last consulted book and page, library display mode).
 */
public final class SharedPrefs {

    private static final String FILE_NAME = SharedPrefs.class.getSimpleName();

    private SharedPrefs() {
        throw new UnsupportedOperationException();
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A new editor of the same file; changes need commit() or apply().
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }
}

/*
 * Closes a cursor and logs any failure instead of throwing it, including the NullPointerException
 * from a null cursor.
 */
package com.welvitia.utils;

import android.database.Cursor;

public class CursorUtils {

    public final static void close(Cursor cursor) {
        try {
            cursor.close();
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}

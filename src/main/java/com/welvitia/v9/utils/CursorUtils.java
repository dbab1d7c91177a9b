/*
 * Closes a cursor and logs any exception it throws instead of rethrowing, including the one a null
 * cursor raises.
 */
package com.welvitia.v9.utils;

import android.database.Cursor;

public class CursorUtils {
    public final static void close(Cursor cursor) {
        try {
            cursor.close();
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }
}

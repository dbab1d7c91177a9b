/*
 * Holds one process-wide ClassroomDatabaseHelper: setHelper creates it, getHelper returns it (null
 * before setHelper and after releaseHelper), and releaseHelper closes it and clears the reference.
 */
package com.dralavio.database;

import android.content.Context;

public class HelperFactory {

    private static ClassroomDatabaseHelper helper;

    public static ClassroomDatabaseHelper getHelper() {
        return helper;
    }

    public static void setHelper(Context context) {
        helper = new ClassroomDatabaseHelper(context);
    }

    public static void releaseHelper(){
        if (helper != null){
            helper.close();
            helper = null;
        }
    }

}

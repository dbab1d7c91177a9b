package com.welvitia.v9.legacy.dralavio.database;

import android.content.Context;

/**
 * Holds the shared ClassroomDatabaseHelper instance.
 * Usage:
 * 
 *      HelperFactory.setHelper(context);
 *      ClassroomDatabaseHelper dbHelper = HelperFactory.getHelper();
 * 
 * At the end call: 
 * 
 *      HelperFactory.releaseHelper();
 */
public class HelperFactory {
    /**
     * Single process-wide helper. getHelper returns null before setHelper and after releaseHelper.
     */
    private static ClassroomDatabaseHelper helper;
    public static ClassroomDatabaseHelper getHelper() {
        return helper;
    }
    public static void setHelper(Context context) {
    	helper = new ClassroomDatabaseHelper(context);
    }
    public static void releaseHelper() {
        if (helper != null) {
        	helper.close();
        	helper = null;
        }
    }
}

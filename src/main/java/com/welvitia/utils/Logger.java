/*
 * Writes every message to android.util.Log under one fixed tag, so the app's output can be
 * filtered together. The error overloads that take a Throwable also print its stack trace to
 * standard error.
 */
package com.welvitia.utils;

import android.util.Log;

public class Logger {

    private static final String tag = "EDUCADHOC";

    public static void info(String log) {
        Log.i(tag, log);
    }

    public static void warn(String log) {
        Log.w(tag, log);
    }

    public static void warn(String log, Throwable e) {
        Log.w(tag, log, e);
    }

    public static void error(String log) {
        Log.e(tag, log);
    }

    public static void error(String log, Throwable ex) {
        Log.e(tag, log, ex);
        ex.printStackTrace();
    }

    public static void error(Throwable ex) {
        Log.e(tag, "generic error", ex);
        ex.printStackTrace();
    }

    public static void debug(String log) {
        Log.d(tag, log);
    }
}

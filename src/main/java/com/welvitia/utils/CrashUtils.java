/*
 * Forwards a message to the Firebase Crashlytics log attached to later crash reports.
 */
package com.welvitia.utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashUtils {
    public static void logMessage(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }
}

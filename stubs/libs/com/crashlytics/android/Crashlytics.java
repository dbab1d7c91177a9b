/*
 * Stand-in for Fabric's Crashlytics SDK (com.crashlytics.sdk.android:crashlytics), which no
 * registry serves. It is not the crash-report service: nothing is sent anywhere, the values are
 * written to the Android log only.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    /** Key/value attached to later crash reports; here only logged. */
    public static void setString(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }
}

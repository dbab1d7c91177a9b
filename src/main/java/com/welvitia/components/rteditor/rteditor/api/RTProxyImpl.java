package com.welvitia.components.rteditor.rteditor.api;

import android.app.Activity;

/**
 * Gives the rich-text editor the Activity that hosts it (the link popup opens on it).
 */
public class RTProxyImpl {

    private final Activity activity;

    public RTProxyImpl(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}

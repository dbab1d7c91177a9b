package com.welvitia.components.rteditor.rteditor.api;

import android.content.Context;

/**
 * Where the rich-text editor would store the media (images) put into a text: the app's external
 * storage or its internal one. The editor here applies text effects and links only and inserts no
 * media, so nothing asks it for a file yet.
 */
public class RTMediaFactoryImpl {

    private final Context context;
    private final boolean externalStorage;

    public RTMediaFactoryImpl(Context context, boolean externalStorage) {
        this.context = context;
        this.externalStorage = externalStorage;
    }
}

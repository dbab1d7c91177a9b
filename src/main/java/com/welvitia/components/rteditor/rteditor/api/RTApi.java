package com.welvitia.components.rteditor.rteditor.api;

import android.app.Activity;
import android.content.Context;

/**
 * What an RTManager needs from the app: a context, the hosting Activity (through the proxy) and
 * the media factory.
 */
public class RTApi {

    private final Context context;
    private final RTProxyImpl proxy;
    private final RTMediaFactoryImpl mediaFactory;

    public RTApi(Context context, RTProxyImpl proxy, RTMediaFactoryImpl mediaFactory) {
        this.context = context;
        this.proxy = proxy;
        this.mediaFactory = mediaFactory;
    }

    public Activity getActivity() {
        return proxy.getActivity();
    }
}

/*
 * Holds an Android Context through a weak reference, so this service never keeps it alive;
 * initialize and uninitialize do no work.
 */
package com.welvitia.service.context;

import android.content.Context;

import java.lang.ref.WeakReference;

public class ContextServiceImpl implements ContextService {

    private WeakReference<Context> contextWeakReference;

    public ContextServiceImpl(Context context) {
        if (context == null)
            throw new IllegalArgumentException("context");
        this.contextWeakReference = new WeakReference<>(context);
    }

    @Override
    public void initialize() {
        // nothing
    }

    @Override
    public void uninitialize() {
        // nothing
    }

    @Override
    public Context getContext() {
        // Returns null once the Context has been garbage collected.
        return this.contextWeakReference.get();
    }
}

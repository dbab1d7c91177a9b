/*
 * Forwards every point translation to a wrapped Context, so subclasses can override selected
 * methods and inherit the rest.
 */
package com.welvitia.v9.legacy.reader.annotations.converter;

public class ContextWrapper implements Context {

    protected final Context context;

    public ContextWrapper(Context context) {
        this.context = context;
    }


    /**
     * Device -> Book
     */

    @Override
    public float translateToBookX(float x) {
        return context.translateToBookX(x);
    }

    @Override
    public float translateToBookY(float y) {
        return context.translateToBookY(y);
    }

    /**
     * Book -> Device
     */

    @Override
    public float translateToDeviceX(float x) {
        return context.translateToDeviceX(x);
    }

    @Override
    public float translateToDeviceY(float y) {
        return context.translateToDeviceY(y);
    }

    @Override
    public float translateToDeviceWidth(float zero, float x) {
        // Computed here from this wrapper's translateToDeviceX rather than forwarded, so overrides
        // of that method apply and the wrapped context's own width rules, such as a page clamp,
        // are bypassed.
        return translateToDeviceX(zero) + translateToDeviceX(x) - translateToDeviceX(0);
    }

    @Override
    public float translateToDeviceHeight(float zero, float y) {
        return translateToDeviceY(zero) + translateToDeviceY(y) - translateToDeviceY(0);
    }
}

/*
 * Hands the four point mappings to the wrapped Context, but works out width and height from this
 * class's own translateToDeviceX and translateToDeviceY. A subclass that overrides those changes
 * width and height too. The wrapped context's own width method, such as the page-width cap in
 * AbstractConverterContext, is never called.
 */
package com.welvitia.reader.annotations.converter;

public class ContextWrapper implements Context {
    protected final Context context;

    public ContextWrapper(Context context) {
        this.context = context;
    }

    @Override
    public float translateToBookX(float x) {
        return context.translateToBookX(x);
    }

    @Override
    public float translateToBookY(float y) {
        return context.translateToBookY(y);
    }

    @Override
    public float translateToDeviceX(float x) {
        return context.translateToDeviceX(x);
    }

    @Override
    public float translateToDeviceY(float y) {
        return context.translateToDeviceY(y);
    }

    @Override
    public float translateToDeviceWidth(float left, float right) {
        return translateToDeviceX(left) + translateToDeviceX(right) - translateToDeviceX(0);
    }

    @Override
    public float translateToDeviceHeight(float top, float bottom) {
        return translateToDeviceY(top) + translateToDeviceY(bottom) - translateToDeviceY(0);
    }
}

/*
 * Scales each axis by a fixed factor with no offset: book = device * factor and device = book /
 * factor; _1x1 leaves values unchanged.
 */
package com.welvitia.reader.annotations.converter;

public class ConstantConverterContext implements Context {
    public static final ConstantConverterContext _1x1 = new ConstantConverterContext(1, 1);
    private final float xBookFactor;
    private final float yBookFactor;

    public ConstantConverterContext(float xBookFactor, float yBookFactor) {
        this.xBookFactor = xBookFactor;
        this.yBookFactor = yBookFactor;
    }

    @Override
    public float translateToBookX(float x) {
        return x * xBookFactor;
    }

    @Override
    public float translateToBookY(float y) {
        return y * yBookFactor;
    }

    @Override
    public float translateToDeviceX(float x) {
        // A factor of 0 gives Infinity or NaN from the float division rather than an exception.
        return x / xBookFactor;
    }

    @Override
    public float translateToDeviceY(float y) {
        return y / yBookFactor;
    }

    @Override
    public float translateToDeviceWidth(float left, float right) {
        // With no offset this equals translateToDeviceX(left + right); for example factor 2, left
        // 10 and right 4 gives 5 + 2 - 0 = 7.
        return translateToDeviceX(left) + translateToDeviceX(right) - translateToDeviceX(0);
    }

    @Override
    public float translateToDeviceHeight(float top, float bottom) {
        return translateToDeviceY(top) + translateToDeviceY(bottom) - translateToDeviceY(0);
    }
}

/*
 * Converts with fixed per-axis factors: book equals device times factor, device equals book
 * divided by factor, with no offset.
 */
package com.welvitia.v9.legacy.reader.annotations.converter;

public class ConstantConverterContext implements Context {

    /**
     * Both factors are 1, so every coordinate passes through unchanged.
     */
    public static final ConstantConverterContext _1x1 = new ConstantConverterContext(1f, 1f);
    private final float xBookFactor;
    private final float yBookFactor;

    /**
     * A zero factor makes the device-side divisions produce infinity or NaN.
     */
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
        return x / xBookFactor;
    }

    @Override
    public float translateToDeviceY(float y) {
        return y / yBookFactor;
    }

    @Override
    public float translateToDeviceWidth(float zero, float x) {
        // Linear, so this equals (zero + x) / xBookFactor; with factor 2, zero 10 and x 30 give
        // 20.
        return translateToDeviceX(zero) + translateToDeviceX(x) - translateToDeviceX(0);
    }

    @Override
    public float translateToDeviceHeight(float zero, float y) {
        return translateToDeviceY(zero) + translateToDeviceY(y) - translateToDeviceY(0);
    }
}

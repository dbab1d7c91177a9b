/*
 * Leaves coordinates unchanged in both directions.
 */
package com.welvitia.v9.legacy.reader.annotations.converter;

public class IdenticalContext implements Context {
    @Override
    public float translateToDeviceWidth(float zero, float x) {
        // Returns zero + x; e.g. origin 10 with extent 5 gives 15, the end position rather than
        // the length.
        return translateToDeviceX(zero) + translateToDeviceX(x) - translateToDeviceX(0);
    }

    @Override
    public float translateToDeviceHeight(float zero, float y) {
        return translateToDeviceY(zero) + translateToDeviceY(y) - translateToDeviceY(0);
    }

    @Override
    public float translateToBookX(float x) {
        return x;
    }

    @Override
    public float translateToBookY(float y) {
        return y;
    }

    @Override
    public float translateToDeviceX(float x) {
        return x;
    }

    @Override
    public float translateToDeviceY(float y) {
        return y;
    }

}

/*
 * Context that returns every coordinate unchanged, so converted values keep the numbers they were
 * given.
 */
package com.welvitia.reader.annotations.converter;

public class IdenticalContext implements Context {

    @Override
    public float translateToDeviceWidth(float fromX, float toX) {
        // Because each translation is the identity, this evaluates to fromX + toX.
        return translateToDeviceX(fromX) + translateToDeviceX(toX) - translateToDeviceX(0f);
    }

    @Override
    public float translateToDeviceHeight(float fromY, float toY) {
        // Likewise gives fromY + toY.
        return translateToDeviceY(fromY) + translateToDeviceY(toY) - translateToDeviceY(0f);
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

/*
 * Translates coordinates between device space and book space per axis, plus extents measured from
 * a given origin.
 */
package com.welvitia.v9.legacy.reader.annotations.converter;

public interface Context {
    float translateToBookX(float x);

    float translateToBookY(float y);

    float translateToDeviceX(float x);

    float translateToDeviceY(float y);

    float translateToDeviceWidth(float zero, float x);

    float translateToDeviceHeight(float zero, float y);
}

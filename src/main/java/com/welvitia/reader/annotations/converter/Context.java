/*
 * Maps positions between device space and book space along each axis, with width and height taking
 * a start and an extent.
 */
package com.welvitia.reader.annotations.converter;

public interface Context {
    float translateToBookX(float x);

    float translateToBookY(float y);

    float translateToDeviceX(float x);

    float translateToDeviceY(float y);

    float translateToDeviceWidth(float left, float right);

    float translateToDeviceHeight(float top, float bottom);
}

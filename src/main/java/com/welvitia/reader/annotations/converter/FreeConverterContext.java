/*
 * Maps coordinates between a device rectangle and a book page using one uniform scale chosen so
 * the whole page fits the device. The translate fields start at 0 because the constructor sets
 * neither of them.
 */
package com.welvitia.reader.annotations.converter;

import com.welvitia.reader.annotations.geometry.Rect;

public class FreeConverterContext implements Context {

    protected float deviceScale, bookScale;
    protected float bookTranslateX, deviceTranslateX;

    public FreeConverterContext(Rect device, Rect book) {

        // Compares aspect ratios: for a 600x800 book (0.75) on a 1200x1000 device (1.2) the test
        // fails, so deviceScale = 1000/800 = 1.25 and bookScale = 0.8.
        if (book.width() / book.height() > device.width() / device.height()) {
            deviceScale = device.width() / book.width();
        } else {
            deviceScale = device.height() / book.height();
        }

        // bookScale is the inverse of deviceScale, so device-to-book and book-to-device are
        // reciprocal apart from the X offsets.
        bookScale = 1 / deviceScale;
    }

    @Override
    public float translateToBookX(float x) {
        return bookScale * x - bookTranslateX;
    }

    @Override
    public float translateToBookY(float y) {
        return bookScale * y;
    }

    @Override
    public float translateToDeviceX(float x) {
        return deviceScale * x - deviceTranslateX;
    }

    @Override
    public float translateToDeviceY(float y) {
        return deviceScale * y;
    }

    @Override
    public float translateToDeviceWidth(float fromX, float toX) {
        return translateToDeviceX(fromX) + translateToDeviceX(toX) - translateToDeviceX(0f);
    }

    @Override
    public float translateToDeviceHeight(float fromY, float toY) {
        return translateToDeviceY(fromY) + translateToDeviceY(toY) - translateToDeviceY(0f);
    }
}

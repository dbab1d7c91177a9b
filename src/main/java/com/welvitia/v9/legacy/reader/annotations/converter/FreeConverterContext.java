/*
 * Scales between device and book coordinates so a book page of the given size fits inside the
 * device viewport, keeping its aspect ratio. The horizontal offsets start at 0 and nothing in this
 * class changes them.
 */
package com.welvitia.v9.legacy.reader.annotations.converter;

import com.welvitia.v9.legacy.reader.annotations.geometry.Rect;

public class FreeConverterContext implements Context {

    protected float bookScale;
    protected float deviceScale;

    protected float bookTranslateX;
    protected float deviceTranslateX;

    public FreeConverterContext(Rect deviceViewport, Rect bookSize) {
        float wRatio = bookSize.width() / bookSize.height();
        float deviceRatio = deviceViewport.width() / deviceViewport.height();
        // A page proportionally wider than the viewport is fitted to the width, otherwise to the
        // height. Example: a 1000x500 book (ratio 2) in an 800x800 viewport (ratio 1) fits the
        // width, giving deviceScale 0.8 and bookScale 1.25.
        if (wRatio > deviceRatio) {
            deviceScale = deviceViewport.width() / bookSize.width();
        } else {
            deviceScale = deviceViewport.height() / bookSize.height();
        }

        bookScale = 1f / deviceScale;
    }


    /**
     * Device -> Book
     */

    @Override
    public float translateToBookX(float x){
        return (x * bookScale) - bookTranslateX;
    }

    @Override
    public float translateToBookY(float y){
        return y * bookScale;
    }

    /**
     * Book -> Device
     */

    @Override
    public float translateToDeviceX(float x){
        return (x * deviceScale) - deviceTranslateX;
    }

    @Override
    public float translateToDeviceY(float y){
        return y * deviceScale;
    }

    @Override
    public float translateToDeviceWidth(float zero, float x) {
        return translateToDeviceX(zero) + translateToDeviceX(x) - translateToDeviceX(0);
    }

    @Override
    public float translateToDeviceHeight(float zero, float y) {
        return translateToDeviceY(zero) + translateToDeviceY(y) - translateToDeviceY(0);
    }
}

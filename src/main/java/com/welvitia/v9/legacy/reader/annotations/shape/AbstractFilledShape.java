/*
 * Adds fill color and fill opacity to a line-styled shape, writing each value both to a field and
 * to a dedicated FILL-style paint.
 */
package com.welvitia.v9.legacy.reader.annotations.shape;

import android.graphics.Paint;

public abstract class AbstractFilledShape extends LineStyleShape {

    protected int fillingColor;
    protected int fillingOpacity;

    protected Paint fillingPaint;

    protected AbstractFilledShape() {
        fillingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillingPaint.setStyle(Paint.Style.FILL);
    }

    public int getFillingColor() {
        return fillingColor;
    }

    public void setFillingColor(int fillingColor) {
        this.fillingColor = fillingColor;
        fillingPaint.setColor(fillingColor);
    }

    public int getFillingOpacity() {
        return fillingOpacity;
    }

    /**
     * Android Paint.setColor also sets alpha from the color's own alpha channel. Calling
     * setFillingColor after this therefore changes the paint's alpha while fillingOpacity keeps
     * its old value.
     */
    public void setFillingOpacity(int fillingOpacity) {
        this.fillingOpacity = fillingOpacity;
        fillingPaint.setAlpha(fillingOpacity);
    }
}

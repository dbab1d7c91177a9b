/*
 * Base for decorative frames around a text shape. The frame rectangle starts as a copy of the
 * shape's frame, and subclasses shrink it in updateFrame. Changing the stroke or filling color
 * also sets a color filter on the matching paint, so the bitmaps drawn by subclasses take the
 * chosen color. The constructor calls updateFrame before any subclass constructor body runs, so
 * overrides cannot rely on their own fields being set yet.
 */
package com.welvitia.reader.annotations.shape.frame;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.welvitia.reader.annotations.shape.AbstractFilledShape;
import com.welvitia.reader.annotations.shape.TextShape;

public abstract class AbstractFrame extends AbstractFilledShape {
    protected TextShape shape;

    public AbstractFrame(TextShape shape) {
        this.shape = shape;
        this.updateFrame();
        setUseClip(false);
    }

    public void updateFrame() {
        this.frame.set(this.shape.getFrame());
    }

    @Override
    public void setColor(int newColor) {
        super.setColor(newColor);

        setColorMatrixFilter(this.paint, newColor);
    }

    private void setColorMatrixFilter(Paint paint, int newColor) {
        // The matrix zeroes every source color channel and adds the chosen color's components as
        // offsets, while keeping the source alpha. For 0xFF336699, every drawn pixel becomes RGB
        // 0x33, 0x66, 0x99 with the bitmap's own alpha, so a monochrome bitmap takes the chosen
        // color.
        float[] matrix = {
                0, 0, 0, 0, Color.red(newColor),
                0, 0, 0, 0, Color.green(newColor),
                0, 0, 0, 0, Color.blue(newColor),
                0, 0, 0, 1, 0
        };
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    @Override
    public void setFillingColor(int newFillingColor) {
        super.setFillingColor(newFillingColor);

        setColorMatrixFilter(this.fillingPaint, newFillingColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }
}

/*
 * Frame that keeps the shape's full frame as its own and draws nothing.
 */
package com.welvitia.reader.annotations.shape.frame;

import android.graphics.Canvas;

import com.welvitia.reader.annotations.shape.TextShape;

public class NoFrame extends AbstractFrame {
    public NoFrame(TextShape shape) {
        super(shape);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // this frame does not draw anything
    }
}

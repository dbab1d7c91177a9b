/*
 * Draws a plain rectangle around the text shape's full frame, fill first and stroke on top, while
 * its own frame is inset by 15 on each side.
 */
package com.welvitia.reader.annotations.shape.frame;

import android.graphics.Canvas;

import com.welvitia.reader.annotations.shape.TextShape;

public class BorderFrame extends AbstractFrame {
    public BorderFrame(TextShape shape) {
        super(shape);
    }

    @Override
    public void updateFrame() {
        super.updateFrame();

        // A shape frame of 0,0,200,100 gives 15,15,185,85.
        this.frame.set(
                this.frame.left + 15.0F,
                this.frame.top + 15.0F,
                this.frame.right - 15.0F,
                this.frame.bottom - 15.0F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(this.shape.getFrame(), this.fillingPaint);
        canvas.drawRect(this.shape.getFrame(), this.paint);
    }
}

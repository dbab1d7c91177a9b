/*
 * Draws a bubble from two cached bitmaps, fill first and stroke on top, each stretched over the
 * text shape's frame and tinted by its paint's color filter. Its own frame keeps only the middle
 * half of the shape's frame on each axis.
 */
package com.welvitia.reader.annotations.shape.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.shape.TextShape;
import com.welvitia.reader.annotations.util.BitmapCache;

public class BubbleFrame extends AbstractFrame {
    private Bitmap fillBitmap;
    private Bitmap strokeBitmap;

    public BubbleFrame(TextShape shape) {
        super(shape);

        this.fillBitmap = BitmapCache.getInstance().get(R.drawable.ic_frame_bubble_fill);
        this.strokeBitmap = BitmapCache.getInstance().get(R.drawable.ic_frame_bubble_stroke);
    }

    @Override
    public void updateFrame() {
        super.updateFrame();

        // The padding is a quarter of each dimension on each side. A width of 400 gives a padding
        // of 100, so the frame spans left+100 to right-100, which is 200 wide.
        float paddingX = this.frame.width() / 4;
        float paddingY = this.frame.height() / 4;

        this.frame.set(
                this.frame.left + paddingX,
                this.frame.top + paddingY,
                this.frame.right - paddingX,
                this.frame.bottom - paddingY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null source rect draws the whole bitmap, scaled into the destination rectangle.
        canvas.drawBitmap(this.fillBitmap, null, this.shape.getFrame(), this.fillingPaint);
        canvas.drawBitmap(this.strokeBitmap, null, this.shape.getFrame(), this.paint);
    }
}

/*
 * Draws the bubble from two cached bitmaps, fill first and stroke second. Each is stretched over
 * the shape's frame and tinted by the colour filters the base class puts on the paints.
 */
package com.welvitia.v9.legacy.reader.annotations.shape.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.reader.annotations.shape.TextShape;
import com.welvitia.v9.legacy.reader.annotations.util.BitmapCache;

public class BubbleFrame extends AbstractFrame {

  private final Bitmap fillBitmap;
  private final Bitmap strokeBitmap;

  public BubbleFrame(TextShape shape) {
    // updateFrame runs inside this call, before the bitmaps are assigned, but it only reads frame
    // sizes.
    super(shape);
    final BitmapCache bitmapCache = BitmapCache.getInstance();
    fillBitmap = bitmapCache.get(R.drawable.ic_frame_bubble_fill);
    strokeBitmap = bitmapCache.get(R.drawable.ic_frame_bubble_stroke);
  }

  @Override
  public void updateFrame() {
    super.updateFrame();
    float ratio = 1 / 4f;
    float portW = frame.width() * ratio;
    float portH = frame.height() * ratio;
    // The frame is inset by a quarter of its width and height on each side, so the middle half
    // remains: 0,0,200,100 becomes 50,25,150,75.
    frame.set(frame.left + portW, frame.top + portH, frame.right - portW, frame.bottom - portH);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.drawBitmap(fillBitmap, null, shape.getFrame(), fillingPaint);
    canvas.drawBitmap(strokeBitmap, null, shape.getFrame(), paint);
  }

}

/*
 * Draws a filled and then stroked rectangle over the shape's frame, while its own inner frame is
 * inset by 15 on every side.
 */
package com.welvitia.v9.legacy.reader.annotations.shape.frame;

import android.graphics.Canvas;

import com.welvitia.v9.legacy.reader.annotations.shape.TextShape;

public class BorderFrame extends AbstractFrame {

  public BorderFrame(TextShape shape) {
    super(shape);
  }

  @Override
  public void updateFrame() {
    super.updateFrame();
    float port = 15;
    // For example, a frame of 0,0,100,60 becomes 15,15,85,45.
    frame.set(frame.left + port, frame.top + port, frame.right - port, frame.bottom - port);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.drawRect(shape.getFrame(), fillingPaint);
    canvas.drawRect(shape.getFrame(), paint);
  }

}

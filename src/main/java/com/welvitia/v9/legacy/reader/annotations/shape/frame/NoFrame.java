/*
 * A frame with no visible border: it keeps the shape's frame unchanged and draws nothing.
 */
package com.welvitia.v9.legacy.reader.annotations.shape.frame;

import android.graphics.Canvas;

import com.welvitia.v9.legacy.reader.annotations.shape.TextShape;

public class NoFrame extends AbstractFrame {

  public NoFrame(TextShape shape) {
    super(shape);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // nothing to do
  }

}

/*
 * Base for frames drawn around a text shape. The frame rectangle is copied from the shape's frame
 * and then shrunk by subclasses in their updateFrame overrides. Setting the stroke or fill colour
 * also installs a colour-matrix filter on the matching paint, so any bitmap drawn with that paint
 * is recoloured. Drawing does nothing here.
 */
package com.welvitia.v9.legacy.reader.annotations.shape.frame;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.welvitia.v9.legacy.reader.annotations.shape.AbstractFilledShape;
import com.welvitia.v9.legacy.reader.annotations.shape.TextShape;

public abstract class AbstractFrame extends AbstractFilledShape {

  protected TextShape shape;

  public AbstractFrame(TextShape shape) {
    this.shape = shape;
    // This call runs subclass overrides before their own constructors have run, so those overrides
    // cannot rely on their fields being set yet.
    updateFrame();
    setUseClip(false);
  }

  public void updateFrame() {
    frame.set(shape.getFrame());
  }

  @Override
  public void setColor(int color) {
    super.setColor(color);
    setColorMatrixFilter(paint, color);
  }

  private void setColorMatrixFilter(Paint paint, int color) {
    // The matrix replaces each RGB channel with the chosen colour's channel and keeps the source
    // alpha, so a drawn bitmap becomes a solid silhouette in that colour.
    float[] array = {
        0, 0, 0, 0, Color.red(color),
        0, 0, 0, 0, Color.green(color),
        0, 0, 0, 0, Color.blue(color),
        0, 0, 0, 1, 0
    };
    ColorFilter filter = new ColorMatrixColorFilter(array);
    paint.setColorFilter(filter);
  }

  @Override
  public void setFillingColor(int fillingColor) {
    super.setFillingColor(fillingColor);
    setColorMatrixFilter(fillingPaint, fillingColor);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // nothing to do
  }

}

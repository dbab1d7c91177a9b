/*
 * Builds a matrix that places one rectangle centred inside another.
 */
package com.welvitia.v9.legacy.reader.annotations.util;

import android.graphics.Matrix;
import android.graphics.RectF;

public final class MatrixUtils {

  private MatrixUtils() {}

  public static Matrix centerRect(RectF in, RectF out) {
    Matrix matrix = new Matrix();

    if (in.width() < out.width() || in.height() < out.height()) {
      // When out is larger than in along either axis, out is scaled with its aspect ratio kept so
      // it fits inside in, and centred there. Otherwise it is only translated.
      matrix.setRectToRect(out, in, Matrix.ScaleToFit.CENTER);
    } else {
      // For example, in = 0,0,100,100 and out = 0,0,40,20 give dx 30 and dy 40.
      float dx = in.left - out.left + (in.width() - out.width()) / 2f;
      float dy = in.top - out.top + (in.height() - out.height()) / 2f;
      matrix.setTranslate(dx, dy);
    }

    return matrix;
  }

}

/*
 * Builds a matrix that centers a boundaries rectangle inside a target rectangle, shrinking it only
 * when it does not fit.
 */
package com.welvitia.reader.annotations.util;

import android.graphics.Matrix;
import android.graphics.RectF;

public final class MatrixUtils {
    private MatrixUtils() {
    }

    public static Matrix centerRect(RectF rectangle, RectF boundaries) {
        Matrix matrix = new Matrix();
        // If the target is smaller than the boundaries on either axis, they are scaled uniformly
        // to fit and centered. Otherwise they are only translated so the centers align, never
        // enlarged. For example, a 0,0,100,100 target with 0,0,50,50 boundaries translates by
        // 25,25.
        if (rectangle.width() < boundaries.width() || rectangle.height() < boundaries.height())
            matrix.setRectToRect(boundaries, rectangle, Matrix.ScaleToFit.CENTER);
        else
            matrix.setTranslate(rectangle.left - boundaries.left + (rectangle.width() - boundaries.width()) / 2,
                    rectangle.top - boundaries.top + (rectangle.height() - boundaries.height()) / 2);
        return matrix;
    }
}

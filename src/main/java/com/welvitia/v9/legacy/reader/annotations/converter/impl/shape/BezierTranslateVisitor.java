/*
 * Moves the path of bezier and line-bezier shapes by the left and top of the shape's frame, using
 * one translation matrix per shape.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl.shape;

import android.graphics.Matrix;

import com.welvitia.v9.legacy.reader.annotations.geometry.Rect;
import com.welvitia.v9.legacy.reader.annotations.shape.AbstractVisitor;
import com.welvitia.v9.legacy.reader.annotations.shape.BezierShape;
import com.welvitia.v9.legacy.reader.annotations.shape.LineBezierShape;

public class BezierTranslateVisitor extends AbstractVisitor {


    @Override
    public void visit(BezierShape shape) {
        visitBezier(shape);
    }

    @Override
    public void visit(LineBezierShape shape) {
        visitBezier(shape);
    }

    public void visitBezier(BezierShape shape) {
        Rect frame = shape.getFrame();
        Matrix matrix = new Matrix();
        matrix.reset();
        // Example: for a frame with left 10 and top 20, the matrix maps a path point (5, 5) to
        // (15, 25).
        matrix.setTranslate(frame.left, frame.top);
        shape.transformPath(matrix);
    }
}

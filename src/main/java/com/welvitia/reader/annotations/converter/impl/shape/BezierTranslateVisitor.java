package com.welvitia.reader.annotations.converter.impl.shape;

import android.graphics.Matrix;

import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.shape.AbstractVisitor;
import com.welvitia.reader.annotations.shape.BezierShape;
import com.welvitia.reader.annotations.shape.LineBezierShape;

/**
 * Translates the path of a bezier shape by the left and top of its frame,
 * so that path and frame coordinates agree after a shape is created from an entity.
 */
public class BezierTranslateVisitor extends AbstractVisitor {

    @Override
    public void visit(BezierShape shape) {
        visitBezier(shape);
    }

    @Override
    public void visit(LineBezierShape shape) {
        visitBezier(shape);
    }

    /**
     * Moves every path point by the frame's left and top; a frame at (10, 20) moves a path point
     * (5, 5) to (15, 25).
     */
    public void visitBezier(BezierShape shape) {
        Rect frame = shape.getFrame();
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.setTranslate(frame.left, frame.top);
        shape.transformPath(matrix);
    }

}

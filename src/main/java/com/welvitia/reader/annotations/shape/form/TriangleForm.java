/*
 * Draws a triangle with its apex at the top middle of the inset frame and its base along the
 * frame's bottom edge.
 */
package com.welvitia.reader.annotations.shape.form;

import android.graphics.Path;

import com.welvitia.reader.annotations.geometry.Rect;

public class TriangleForm extends AbstractForm {
    public TriangleForm(FormShape shape) {
        super(shape);
    }

    @Override
    protected void onUpdatePath() {
        super.onUpdatePath();
        drawTriangle(frame, path);
    }

    /**
     * Appends a closed contour without resetting the path, e.g. frame 0 to 200 gives apex (100, 0)
     * and base corners (200, 200) and (0, 200).
     */
    public static void drawTriangle(Rect frame, Path path) {
        path.moveTo(frame.left + frame.width() / 2, frame.top);
        path.lineTo(frame.right, frame.bottom);
        path.lineTo(frame.left, frame.bottom);
        path.lineTo(frame.left + frame.width() / 2, frame.top);
        path.close();
    }
}

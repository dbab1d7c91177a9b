/*
 * Form drawing an upward-pointing triangle in its inset frame.
 */
package com.welvitia.v9.legacy.reader.annotations.shape.form;

import android.graphics.Path;

import com.welvitia.v9.legacy.reader.annotations.geometry.Rect;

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
     * Places the apex at the top centre, then goes to bottom right and bottom left; a 200 by 100
     * frame at the origin gives (100,0), (200,100) and (0,100). It is static so TriangleInRectForm
     * can reuse it.
     */
    public static void drawTriangle(Rect frame, Path path) {
        // Draw triangle
        path.moveTo(frame.left + frame.width() / 2, frame.top);
        path.lineTo(frame.right, frame.bottom);
        path.lineTo(frame.left, frame.bottom);
        path.lineTo(frame.left + frame.width() / 2, frame.top);
        path.close();
    }

}

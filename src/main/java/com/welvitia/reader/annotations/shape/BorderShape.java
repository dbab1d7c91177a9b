/*
 * Draws a selection outline: the frame's rectangle stroked in the primary color, plus a small
 * filled square handle centred on each resize point that ResizeDetector derives from the frame.
 * Clipping is turned off, so nothing drawn here is limited to the frame's rectangle.
 */
package com.welvitia.reader.annotations.shape;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.Pair;

import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.editor.sm.ResizeDetector;
import com.welvitia.reader.annotations.geometry.Point;

public class BorderShape extends Shape {

    /* Field: borderPaint */
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Instantiates a new border shape.
     */
    public BorderShape() {
        Context context = Application.getContext();
        Resources resources = context.getResources();
        paint.setColor(resources.getColor(R.color.material_color_primary));
        paint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(ContextCompat.getColor(context, R.color.material_color_primary));
        // Without this, the base draw would clip to the frame, and any part of a handle outside
        // the frame would be cut away.
        setUseClip(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(frame, paint);
        // Only each pair's first element is used, cast to Point, so the detector must put a Point
        // there.
        for (Pair catchPoint : ResizeDetector.createResizePoints(frame)) {
            drawDot(canvas, (Point) catchPoint.first);
        }
    }

    /**
     * Draw dot.
     *
     * @param canvas  the canvas
     * @param catchPoint the catch point
     */
    private void drawDot(Canvas canvas, Point catchPoint) {
        // The dot side is read from resources on every draw, and offsetting by half of it centres
        // the square on the point: with w = 8 at (100, 50), the square runs from (96, 46) to (104,
        // 54).
        float w = Application.getContext().getResources().getDimensionPixelSize(R.dimen.editor_border_dot_width);
        float left = catchPoint.x - w / 2;
        float top = catchPoint.y - w / 2;
        canvas.drawRect(left, top, left + w, top + w, borderPaint);
    }
}

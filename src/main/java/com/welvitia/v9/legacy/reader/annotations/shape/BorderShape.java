/*
 * Draws a selection border around its frame with square handles at the points from
 * ResizeDetector.createResizePoints. Both paints use the primary material color: the main paint as
 * an outline and borderPaint filled for the handles.
 */
package com.welvitia.v9.legacy.reader.annotations.shape;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.ResizeDetector;
import com.welvitia.v9.legacy.reader.annotations.geometry.Point;
import com.welvitia.v9.shared.Application;

public class BorderShape extends Shape {
    private final Paint borderPaint;

    public BorderShape() {
        Context context = Application.getContext();
        Resources resources = context.getResources();

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(resources.getColor(R.color.material_color_primary));
        paint.setStyle(Paint.Style.STROKE);

        borderPaint.setColor(ContextCompat.getColor(context, R.color.material_color_primary));

        // Clipping is turned off, so anything drawn outside the frame, such as part of a handle on
        // its edge, is not cut off.
        setUseClip(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawRect(frame, paint);
        // Raw Pair. Only first is used, and it is cast to Point.
        for (Pair pair : ResizeDetector.createResizePoints(frame)) {
            drawDot(canvas, (Point) pair.first);
        }
    }

    /**
     * Draws a filled square of the dimension width centered on the point. For example, a width of
     * 12 at x 100 covers x 94 to 106. The dimension is read again for each dot.
     */
    private void drawDot(Canvas canvas, Point point) {
        Context context = Application.getContext();
        float width = context.getResources().getDimensionPixelSize(R.dimen.editor_border_dot_width);
        canvas.drawRect(point.x - width / 2, point.y - width / 2, point.x + width / 2, point.y + width / 2, borderPaint);
    }
}

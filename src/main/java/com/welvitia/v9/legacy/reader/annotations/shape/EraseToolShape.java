/*
 * Round eraser cursor filled with a vertical two-color gradient. Radius and center live in a
 * Circle, and every change to it recomputes the frame as the circle's bounding square. Only a
 * change of radius rebuilds the gradient.
 */
package com.welvitia.v9.legacy.reader.annotations.shape;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.reader.annotations.geometry.Circle;
import com.welvitia.v9.legacy.reader.annotations.geometry.Point;
import com.welvitia.v9.shared.Application;

public class EraseToolShape extends BasicShape {
    private final int[] colors;

    public EraseToolShape() {
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Resources resources = Application.getContext().getResources();
        colors = new int[]{resources.getColor(R.color.rubber_1), resources.getColor(R.color.rubber_2)};
        paint.setDither(true);
    }

    /**
     * setCenter and setRadius change this object in place, and after setCircle it may be the
     * caller's own Circle.
     */
    private Circle circle = new Circle();

    public float getRadius() {
        return circle.radius;
    }

    public void setRadius(float radius) {
        circle.radius = radius;
        updateShader();
        updateFrame();
    }

    /**
     * The gradient runs from y -r to y r in local coordinates. onDraw moves the origin to the
     * center, so the gradient lines up with the circle wherever it is. With r 20 it spans y -20 to
     * 20.
     */
    private void updateShader() {
        Shader shader = new LinearGradient(0, -circle.radius,
                0, circle.radius, colors, null, Shader.TileMode.REPEAT);
        paint.setShader(shader);
    }

    /**
     * Bounding square: center (100, 50) with radius 10 gives 90, 40, 110, 60.
     */
    private void updateFrame() {
        frame.set(circle.center.x - circle.radius, circle.center.y - circle.radius, circle.center.x + circle.radius, circle.center.y + circle.radius);
    }

    /**
     * The shader is not rebuilt because it is defined relative to the center.
     */
    public void setCenter(Point point) {
        circle.center = point;
        updateFrame();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(circle.center.x, circle.center.y);
        canvas.drawCircle(0, 0, circle.radius, paint);
        canvas.restore();
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
        updateShader();
        updateFrame();
    }
}

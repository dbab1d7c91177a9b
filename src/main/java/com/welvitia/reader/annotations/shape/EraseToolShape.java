/*
 * Draws the eraser cursor as a filled circle shaded by a vertical gradient between two rubber
 * colors. The circle's center and radius drive both the frame, kept as the circle's bounding
 * square, and the shader, which spans the diameter. setRadius and setCircle refresh both, while
 * setCenter refreshes only the frame, because the shader is laid out relative to the center.
 */
package com.welvitia.reader.annotations.shape;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.geometry.Circle;
import com.welvitia.reader.annotations.geometry.Point;

public class EraseToolShape extends BasicShape {

    /* Field: circle */
    private Circle circle = new Circle();

    /* Field: colors */
    private final int[] colors;

    /**
     * Instantiates a new erase tool shape.
     */
    public EraseToolShape() {
        super();
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Resources resources = Application.getContext().getResources();
        colors = new int[]{resources.getColor(R.color.rubber_1), resources.getColor(R.color.rubber_2)};
        paint.setDither(true);
    }

    /**
     * Gets the radius.
     *
     * @return the radius
     */
    public float getRadius() {
        return circle.radius;
    }

    /**
     * Sets the radius.
     *
     * @param radius the new radius
     */
    public void setRadius(float radius) {
        circle.radius = radius;
        updateShader();
        updateFrame();
    }

    /**
     * Update shader.
     */
    private void updateShader() {
        // The gradient runs from -radius to +radius on y in coordinates where onDraw puts the
        // center at the origin, so it follows the circle without being rebuilt; REPEAT tiles it
        // beyond that span.
        LinearGradient shader = new LinearGradient(0, -circle.radius, 0, circle.radius, colors, null,
                Shader.TileMode.REPEAT);
        paint.setShader(shader);
    }

    /**
     * Update frame.
     */
    private void updateFrame() {
        // With center (50, 40) and radius 10, the frame becomes (40, 30, 60, 50).
        frame.set(circle.center.x - circle.radius, circle.center.y - circle.radius,
                circle.center.x + circle.radius, circle.center.y + circle.radius);
    }

    /**
     * Sets the center.
     *
     * @param center the new center
     */
    public void setCenter(Point center) {
        circle.center = center;
        updateFrame();
    }

    /**
     * Sets the circle.
     *
     * @param circle the new circle
     */
    public void setCircle(Circle circle) {
        this.circle = circle;
        updateShader();
        updateFrame();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The translation places the circle's center at the origin, which matches the shader's
        // coordinates.
        canvas.translate(circle.center.x, circle.center.y);
        canvas.drawCircle(0, 0, circle.radius, paint);
        canvas.restore();
    }
}

/*
 * Mutable 2D point and vector built on PointF. Arithmetic helpers return new Points, while offset
 * and transform change this one in place.
 */
package com.welvitia.reader.annotations.geometry;

import android.graphics.Matrix;
import android.graphics.PointF;

public class Point extends PointF {

    public Point() {
    }

    public Point(Point p) {
        this(p.x, p.y);
    }

    public Point(float x, float y) {
        super(x, y);
    }

    public Point copy() {
        return new Point(this);
    }

    public Point add(Point p) {
        return new Point(x + p.x, y + p.y);
    }

    public Point mul(float i) {
        return new Point(x * i, y * i);
    }

    public Point opposite() {
        return new Point(x * -1F, y * -1F);
    }

    /**
     * Distance to p; for example, (0,0) to (3,4) gives 5.
     */
    public float length(Point p) {
        return sub(p).length();
    }

    public Point sub(Point p) {
        return new Point(x - p.x, y - p.y);
    }

    public Point abs() {
        return new Point(Math.abs(x), Math.abs(y));
    }

    public void offset(Point p) {
        offset(p.x, p.y);
    }

    public float dot(Point point) {
        return (x * point.x) + (y * point.y);
    }

    /**
     * Z of the cross product, for example (1,0) cross (0,1) is 1; the sign tells which side the
     * point is on.
     */
    public float cross(Point point) {
        return (x * point.y) - (y * point.x);
    }

    /**
     * The angle is in radians. The offset from pivot is rotated and pivot added back, so (1,0)
     * turned by pi/2 around (0,0) becomes (0,1).
     */
    public Point rotate(float angle, Point pivot) {
        return new Point(pivot.x + ((x - pivot.x) * (float) Math.cos(angle) - (y - pivot.y) * (float) Math.sin(angle)),
                pivot.y + ((x - pivot.x) * (float) Math.sin(angle) + (y - pivot.y) * (float) Math.cos(angle)));
    }

    public Point rotate(float angle) {
        return new Point((x * (float) Math.cos(angle) - y * (float) Math.sin(angle)),
                (x * (float) Math.sin(angle) + y * (float) Math.cos(angle)));
    }

    /**
     * Perpendicular vector mapping (x, y) to (-y, x), as rotate(pi/2) would but without rounding.
     */
    public Point vertical() {
        return new Point(-y, x);
    }

    /**
     * A zero vector returns (0,0) instead of dividing by zero.
     */
    public Point normalize() {
        float length = length();
        if (length > 0) {
            return new Point(x / length, y / length);
        } else {
            return new Point();
        }
    }

    /**
     * mapPoints works on arrays, so the coordinates pass through a two-element array and are
     * written back.
     */
    public void transform(Matrix m) {
        float[] pts = new float[]{x, y};
        m.mapPoints(pts);

        set(pts[0], pts[1]);
    }
}

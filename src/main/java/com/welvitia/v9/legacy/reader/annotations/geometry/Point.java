/*
 * Mutable 2D float vector built on PointF. Arithmetic methods return new Points and leave the
 * receiver unchanged. offset, transform and the inherited set change it in place, so callers
 * sharing a Point, such as Segment endpoints, see those changes.
 */
package com.welvitia.v9.legacy.reader.annotations.geometry;

import android.graphics.Matrix;
import android.graphics.PointF;

public class Point extends PointF {

    public Point () {

    }

    public Point(Point point) {
        this(point.x, point.y);
    }

    public Point(float x, float y) {
        super(x, y);
    }

    public Point copy() {
        return new Point(this);
    }

    public Point add(Point other) {
        return new Point(this.x + other.x, this.y + other.y);
    }

    public Point mul(float k) {
        return new Point(this.x * k, this.y * k);
    }

    public Point opposite() {
        return this.mul(-1);
    }

    /**
     * Euclidean distance to other, via a temporary difference vector and PointF.length().
     */
    public float length(Point other) {
        return this.sub(other).length();
    }


    public Point sub(Point other) {
        return this.add(other.opposite());
    }

    public Point abs() {
        return new Point(Math.abs(this.x), Math.abs(this.y));
    }

    public void offset(Point p) {
        this.offset(p.x, p.y);
    }

    public float dot(Point other) {
        return this.x * other.x + this.y * other.y;
    }

    /**
     * Scalar 2D cross product: (1,0)×(0,1) = 1 and (0,1)×(1,0) = -1.
     */
    public float cross(Point other) {
        return this.x * other.y - this.y * other.x;
    }

    /**
     * The angle is in radians, as Math.cos and Math.sin take. It rotates about pivot by
     * translating to it, rotating, and translating back.
     */
    public Point rotate(float angle, Point pivot) {
        return new Point(
                pivot.x + (this.x - pivot.x) * (float) Math.cos(angle) - (this.y - pivot.y) * (float) Math.sin(angle)
                , pivot.y + (this.x - pivot.x) * (float) Math.sin(angle) + (this.y - pivot.y) * (float) Math.cos(angle)
        );
    }

    public Point rotate(float angle) {
        return new Point(
                x * (float) Math.cos(angle) - y * (float) Math.sin(angle)
                , x * (float) Math.sin(angle) + y * (float) Math.cos(angle)
        );
    }

    /**
     * Quarter-turn rotation (x,y)→(-y,x), e.g. (1,0)→(0,1); length is preserved.
     */
    public Point vertical() {
        return new Point(-y, x);
    }

    /**
     * A zero vector has no direction, so it returns (0,0) instead of dividing by zero.
     */
    public Point normalize() {
        float length = length();
        return length > 0 ? new Point(x / length, y / length) : new Point();
    }

    /**
     * Mutates this point through Matrix.mapPoints, which needs an x,y float array.
     */
    public void transform(Matrix matrix) {
        float[] pts = new float[2];
        pts[0] = this.x;
        pts[1] = this.y;
        matrix.mapPoints(pts);
        set(pts[0], pts[1]);
    }
}

/*
 * Float rectangle built on RectF. It adds helpers taking Point and Segment, border segments for
 * collision tests, and Java serialization of its four edges.
 */
package com.welvitia.reader.annotations.geometry;

import android.graphics.RectF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class Rect extends RectF implements Serializable {

    public Rect() {
    }

    public Rect(RectF r) {
        super(r);
    }

    public Rect(float width, float height) {
        this(0, 0, width, height);
    }

    public Rect(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }

    /**
     * Borders run left, bottom, right, top, each ending where the next begins, forming a closed
     * loop.
     */
    public List<Segment> getBorders() {
        Point leftTop = new Point(left, top);
        Point leftBottom = new Point(left, bottom);
        Point rightTop = new Point(right, top);
        Point rightBottom = new Point(right, bottom);

        return Arrays.asList(
                new Segment(leftTop, leftBottom),
                new Segment(leftBottom, rightBottom),
                new Segment(rightBottom, rightTop),
                new Segment(rightTop, leftTop)
        );
    }

    /**
     * Widens the rectangle to include both segment ends; a curve's control points are not
     * included.
     */
    public void union(Segment segment) {
        union(segment.begin);
        union(segment.end);
    }

    public void union(Point p) {
        union(p.x, p.y);
    }

    public Point getLeftTop() {
        return new Point(left, top);
    }

    public void offset(Point p) {
        offset(p.x, p.y);
    }

    /**
     * Each edge is cast to int, which truncates toward zero: 1.7 becomes 1 and -1.7 becomes -1.
     */
    public android.graphics.Rect toIntRect() {
        return new android.graphics.Rect((int) this.left, (int) this.top, (int) this.right, (int) this.bottom);
    }

    public boolean contains(Point point) {
        return contains(point.x, point.y);
    }

    /**
     * Uses the half-open range left <= x < right. An empty rectangle, with no width or no height,
     * contains nothing even on the other axis.
     */
    public boolean containsX(Point point) {
        if (isEmpty()) return false;
        return point.x >= left && point.x < right;
    }

    public boolean containsY(Point point) {
        if (isEmpty()) return false;
        return point.y >= top && point.y < bottom;
    }

    /**
     * RectF is not Serializable, so default serialization skips its edges. They are written after
     * the default fields, and readObject must read them in the same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeFloat(left);
        out.writeFloat(top);
        out.writeFloat(right);
        out.writeFloat(bottom);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        left = in.readFloat();
        top = in.readFloat();
        right = in.readFloat();
        bottom = in.readFloat();
    }
}

/*
 * Float rectangle on RectF with helpers for points and segments, border extraction, integer
 * conversion and Java serialization. union(Segment) and union(Point) funnel into union(float,
 * float), so a subclass overriding that one method, such as ExpandRect, changes all of them.
 */
package com.welvitia.v9.legacy.reader.annotations.geometry;

import android.graphics.RectF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class Rect extends RectF implements Serializable {

    public Rect () {

    }

    public Rect(RectF rect) {
        super(rect);
    }

    public Rect(float width, float height) {
        this(0, 0, width, height);
    }

    public Rect(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }

    /**
     * Borders run down the left edge, right along the bottom, up the right edge and left along the
     * top. Each corner Point object is shared by the two adjacent segments, so moving one
     * segment's endpoint moves its neighbour's too.
     */
    public List<Segment> getBorders() {
        Point leftTop = new Point(left, top);
        Point leftBottom = new Point(left, bottom);
        Point rightTop = new Point(right, top);
        Point rightBottom = new Point(right, bottom);
        return Arrays.asList(
                new Segment(leftTop, leftBottom)
                , new Segment(leftBottom, rightBottom)
                , new Segment(rightBottom, rightTop)
                , new Segment(rightTop, leftTop)
        );
    }

    public void union(Segment segment) {
        union(segment.begin);
        union(segment.end);
    }

    public void union(Point point) {
        union(point.x, point.y);
    }

    public Point getLeftTop() {
        return new Point(left, top);
    }

    public void offset(Point p) {
        this.offset(p.x, p.y);
    }

    /**
     * Casts truncate toward zero, so (-1.7, 0.4, 2.9, 3.6) becomes (-1, 0, 2, 3).
     */
    public android.graphics.Rect toIntRect() {
        return new android.graphics.Rect(
                (int) left
                , (int) top
                , (int) right
                , (int) bottom
        );
    }

    /**
     * Delegates to RectF.contains, which treats left and top as inside, right and bottom as
     * outside, and an empty rectangle as containing nothing.
     */
    public boolean contains(Point point) {
        return this.contains(point.x, point.y);
    }

    /**
     * Same half-open, non-empty rule as contains, applied to one axis only.
     */
    public boolean containsX(Point point) {
        return !isEmpty() && point.x >= left && point.x < right;
    }

    public boolean containsY(Point point) {
        return !isEmpty() && point.y >= top && point.y < bottom;
    }

    /**
     * RectF is not Serializable, so default serialization skips its fields. The four edges are
     * written explicitly and must be read back in the same order.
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

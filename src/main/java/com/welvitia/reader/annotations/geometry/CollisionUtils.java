/*
 * Static hit tests between circles, segments, rectangles and points; the class cannot be
 * instantiated.
 */
package com.welvitia.reader.annotations.geometry;

public final class CollisionUtils {

    private CollisionUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Only the four borders are tested, so a circle lying wholly inside without touching an edge
     * returns false.
     */
    public static boolean isIntersect(Circle circle, Rect rect) {
        for (Segment segment : rect.getBorders()) {
            if (isIntersect(circle, segment)) return true;
        }
        return false;
    }

    public static boolean isIntersect(Circle circle, Segment seg) {
        Point p1 = new Point(seg.begin.x - circle.center.x, seg.begin.y - circle.center.y);
        Point p2 = new Point(seg.end.x - circle.center.x, seg.end.y - circle.center.y);


        float dx = p2.x - p1.x;
        float dy = p2.y - p1.y;
        // Along the segment, distance squared minus radius squared equals a*t*t + b*t + c for t
        // from 0 to 1. The segment hits the circle when this drops below zero.
        float a = dx * dx + dy * dy;
        float b = 2 * (p1.x * dx + p1.y * dy);
        float c = p1.x * p1.x + p1.y * p1.y - circle.radius * circle.radius;

        // The minimum lies at t = -b/2a: before 0 test begin (c), between 0 and 1 use the
        // discriminant, past 1 test end (a + b + c).
        if (-b < 0) return (c < 0);
        if (-b < (2 * a)) return ((4 * a * c - b * b) < 0);

        return ((a + b + c) < 0);
    }

    public static boolean contains(Circle circle, Point point) {
        Point diff = point.sub(circle.center);
        return diff.x * diff.x + diff.y * diff.y <= circle.radius * circle.radius;
    }

    public static boolean contains(Rect rect, Point point) {
        return rect.contains(point);
    }
}

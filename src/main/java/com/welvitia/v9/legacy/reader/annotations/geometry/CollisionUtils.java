/*
 * Static hit tests between circles, segments, rectangles and points, all in float coordinates. The
 * rectangle test reduces to segment tests over the four borders from Rect.getBorders. The segment
 * test finds the minimum of a quadratic in the segment parameter instead of computing roots.
 */
package com.welvitia.v9.legacy.reader.annotations.geometry;

public final class CollisionUtils {

    private CollisionUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Only border crossings count: a circle lying wholly inside the rectangle without reaching an
     * edge yields false.
     */
    public static boolean isIntersect(Circle circle, Rect rect) {
        for (Segment border : rect.getBorders()) {
            if (isIntersect(circle, border)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isIntersect(Circle circle, Segment segment) {
        // Squared distance from the center to the point at t on the segment, minus the squared radius,
        // is a*t^2 + b*t + c; the segment intersects when its minimum on [0, 1] is negative.
        float beginX = segment.begin.x - circle.center.x;
        float beginY = segment.begin.y - circle.center.y;
        float endX = segment.end.x - circle.center.x;
        float endY = segment.end.y - circle.center.y;
        float dx = endX - beginX;
        float dy = endY - beginY;
        float a = dx * dx + dy * dy;
        float b = (dx * beginX + dy * beginY) * 2.0F;
        float c = beginX * beginX + beginY * beginY - circle.radius * circle.radius;
        // The vertex -b/(2a) lies before t=0, so the minimum on the segment is at begin, where the
        // value is c.
        if (-b < 0.0F) {
            return c < 0.0F;
        }
        // The vertex lies inside [0,1), so the minimum is c - b²/(4a), tested after multiplying by
        // 4a. For example, a unit circle at the origin and segment (-2,0.5)-(2,0.5) give a=16,
        // b=-16, c=3.25, so 208-256<0 and they intersect.
        if (-b < 2.0F * a) {
            return a * 4.0F * c - b * b < 0.0F;
        }
        // The vertex is at or past t=1, so the minimum is at end; a zero-length segment also lands
        // here with a=b=0, leaving c.
        return a + b + c < 0.0F;
    }

    /**
     * Inclusive: a point exactly on the circle counts, unlike isIntersect, where tangency gives
     * false.
     */
    public static boolean contains(Circle circle, Point point) {
        Point pointInCenterCircle = point.sub(circle.center);
        return pointInCenterCircle.x * pointInCenterCircle.x + pointInCenterCircle.y * pointInCenterCircle.y <= circle.radius * circle.radius;
    }

    public static boolean contains(Rect rect, Point point) {
        return rect.contains(point);
    }

}

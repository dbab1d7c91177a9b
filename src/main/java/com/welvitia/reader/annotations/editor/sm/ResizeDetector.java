/*
 * Geometry helpers for resizing a frame. detect finds the handle that a touch point is near. The
 * other methods give a handle's own position and the opposite point on the frame. The eight
 * detectable handles are the four corners and the four edge midpoints. CENTER has positions but is
 * never detected.
 */
package com.welvitia.reader.annotations.editor.sm;

import android.util.Pair;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.util.ResourcesUtil;

import java.util.Arrays;
import java.util.List;

public class ResizeDetector {

    /**
     * Hit radius in frame units, read once from a dimension resource when the class loads.
     */
    private static final float THRESHOLD = ResourcesUtil.getDimension(R.dimen.editor_min_pointer_size);

    /**
     * Handles are checked in list order, and the first one whose Point.length from the touch is
     * below THRESHOLD wins. On a frame smaller than twice THRESHOLD, a touch near the left edge
     * can therefore match LEFT_TOP before LEFT. The method returns null when no handle is close
     * enough, and it never returns CENTER.
     */
    public static ResizeType detect(Rect frame, Point point) {
        List<Pair<Point, ResizeType>> points = createResizePoints(frame);
        for (Pair<Point, ResizeType> pair : points) {
            Point p = pair.first;
            if (point.length(p) < THRESHOLD) {
                return pair.second;
            }
        }
        return null;
    }

    /**
     * Builds a new fixed-size list each call: the corners first, then the left, right, top and
     * bottom midpoints. This order sets detect's priority.
     */
    public static List<Pair<Point, ResizeType>> createResizePoints(Rect frame) {
        return Arrays.asList(Pair.create(new Point(frame.left, frame.top), ResizeType.LEFT_TOP),
                Pair.create(new Point(frame.left, frame.bottom), ResizeType.LEFT_BOTTOM),
                Pair.create(new Point(frame.right, frame.top), ResizeType.RIGHT_TOP),
                Pair.create(new Point(frame.right, frame.bottom), ResizeType.RIGHT_BOTTOM),
                Pair.create(new Point(frame.left, frame.centerY()), ResizeType.LEFT),
                Pair.create(new Point(frame.right, frame.centerY()), ResizeType.RIGHT),
                Pair.create(new Point(frame.centerX(), frame.top), ResizeType.TOP),
                Pair.create(new Point(frame.centerX(), frame.bottom), ResizeType.BOTTOM));
    }

    /**
     * Returns the point opposite the given handle, or the centre for CENTER. For frame left 10,
     * top 20, right 110, bottom 220, LEFT_TOP gives (110, 220) and TOP gives (60, 220). A null
     * type, such as a failed detect result, throws NullPointerException at the switch.
     */
    public static Point getPivotPoint(Rect frame, ResizeType type) {
        switch (type) {
            case LEFT_TOP:
                return new Point(frame.right, frame.bottom);
            case LEFT_BOTTOM:
                return new Point(frame.right, frame.top);
            case RIGHT_TOP:
                return new Point(frame.left, frame.bottom);
            case RIGHT_BOTTOM:
                return new Point(frame.left, frame.top);
            case LEFT:
                return new Point(frame.right, frame.centerY());
            case RIGHT:
                return new Point(frame.left, frame.centerY());
            case TOP:
                return new Point(frame.centerX(), frame.bottom);
            case BOTTOM:
                return new Point(frame.centerX(), frame.top);
            case CENTER:
                return new Point(frame.centerX(), frame.centerY());
        }
        // Not reached for the current ResizeType values, since each one has a case.
        return null;
    }

    /**
     * Returns the handle's own position, which matches createResizePoints for the eight edge
     * handles and adds the centre for CENTER.
     */
    public static Point getResizePoint(Rect frame, ResizeType type) {
        switch (type) {
            case LEFT_TOP:
                return new Point(frame.left, frame.top);
            case LEFT_BOTTOM:
                return new Point(frame.left, frame.bottom);
            case RIGHT_TOP:
                return new Point(frame.right, frame.top);
            case RIGHT_BOTTOM:
                return new Point(frame.right, frame.bottom);
            case LEFT:
                return new Point(frame.left, frame.centerY());
            case RIGHT:
                return new Point(frame.right, frame.centerY());
            case TOP:
                return new Point(frame.centerX(), frame.top);
            case BOTTOM:
                return new Point(frame.centerX(), frame.bottom);
            case CENTER:
                return new Point(frame.centerX(), frame.centerY());
        }
        return null;
    }
}

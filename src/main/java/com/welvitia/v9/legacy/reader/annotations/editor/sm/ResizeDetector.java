/*
 * Geometry for resize handles on a shape's bounding box. detect maps a touch to the handle it
 * hits, and the two lookup methods give, for a handle, the point being dragged and the fixed
 * opposite point. All methods are static and build new Point objects on each call.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm;

import android.util.Pair;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.reader.annotations.geometry.Point;
import com.welvitia.v9.legacy.reader.annotations.geometry.Rect;
import com.welvitia.v9.legacy.reader.annotations.util.ResourcesUtil;

import java.util.Arrays;
import java.util.List;

public class ResizeDetector {

    /**
     * Hit radius, read once from a dimension resource when the class initialises.
     */
    private static final float THRESHOLD = ResourcesUtil.getDimension(R.dimen.editor_min_pointer_size);

    public static ResizeType detect(Rect boundingBox, Point point) {
        List<Pair<Point, ResizeType>> resizePoints = createResizePoints(boundingBox);

        // Handles are tried in list order and the first one strictly closer than THRESHOLD wins,
        // so on a small box where hit areas overlap, a corner beats an edge midpoint. With no
        // match the method returns null, and it never returns CENTER.
        for (Pair<Point, ResizeType> pair : resizePoints) {
            double length = point.length(pair.first);
            if (length < THRESHOLD) {
                return pair.second;
            }
        }

        return null;
    }

    /**
     * Eight handles: the four corners first, then the midpoints of the left, right, top and bottom
     * edges.
     */
    public static List<Pair<Point, ResizeType>> createResizePoints(Rect boundingBox) {
        return Arrays.asList(
                Pair.create(new Point(boundingBox.left, boundingBox.top), ResizeType.LEFT_TOP),
                Pair.create(new Point(boundingBox.left, boundingBox.bottom), ResizeType.LEFT_BOTTOM),
                Pair.create(new Point(boundingBox.right, boundingBox.top), ResizeType.RIGHT_TOP),
                Pair.create(new Point(boundingBox.right, boundingBox.bottom), ResizeType.RIGHT_BOTTOM),
                Pair.create(new Point(boundingBox.left, boundingBox.centerY()), ResizeType.LEFT),
                Pair.create(new Point(boundingBox.right, boundingBox.centerY()), ResizeType.RIGHT),
                Pair.create(new Point(boundingBox.centerX(), boundingBox.top), ResizeType.TOP),
                Pair.create(new Point(boundingBox.centerX(), boundingBox.bottom), ResizeType.BOTTOM));
    }

    /**
     * Returns the handle opposite the dragged one, which stays fixed while resizing; edge handles
     * keep the centre coordinate on the other axis. For a rect with left 10, top 20, right 110 and
     * bottom 70, RIGHT_BOTTOM pivots on (10, 20). A null resizeType throws NullPointerException at
     * the switch.
     */
    public static Point getPivotPoint(Rect shapeRect, ResizeType resizeType) {
        switch (resizeType) {
            case LEFT_TOP:
                return new Point(shapeRect.right, shapeRect.bottom);
            case LEFT_BOTTOM:
                return new Point(shapeRect.right, shapeRect.top);
            case RIGHT_TOP:
                return new Point(shapeRect.left, shapeRect.bottom);
            case RIGHT_BOTTOM:
                return new Point(shapeRect.left, shapeRect.top);
            case LEFT:
                return new Point(shapeRect.right, shapeRect.centerY());
            case RIGHT:
                return new Point(shapeRect.left, shapeRect.centerY());
            case TOP:
                return new Point(shapeRect.centerX(), shapeRect.bottom);
            case BOTTOM:
                return new Point(shapeRect.centerX(), shapeRect.top);

            case CENTER:
                return new Point(shapeRect.centerX(), shapeRect.centerY());
            default:
                return null;
        }
    }

    /**
     * Returns the handle's own position, the counterpart of getPivotPoint; with the same rect,
     * RIGHT_BOTTOM gives (110, 70). CENTER gives the box centre from both methods.
     */
    public static Point getResizePoint(Rect shapeRect, ResizeType resizeType) {
        switch (resizeType) {
            case LEFT_TOP:
                return new Point(shapeRect.left, shapeRect.top);
            case LEFT_BOTTOM:
                return new Point(shapeRect.left, shapeRect.bottom);
            case RIGHT_TOP:
                return new Point(shapeRect.right, shapeRect.top);
            case RIGHT_BOTTOM:
                return new Point(shapeRect.right, shapeRect.bottom);
            case LEFT:
                return new Point(shapeRect.left, shapeRect.centerY());
            case RIGHT:
                return new Point(shapeRect.right, shapeRect.centerY());
            case TOP:
                return new Point(shapeRect.centerX(), shapeRect.top);
            case BOTTOM:
                return new Point(shapeRect.centerX(), shapeRect.bottom);

            case CENTER:
                return new Point(shapeRect.centerX(), shapeRect.centerY());
            default:
                return null;
        }
    }
}

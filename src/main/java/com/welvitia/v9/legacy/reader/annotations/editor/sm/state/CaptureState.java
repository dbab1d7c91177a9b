/*
 * Handles the capture frame, which is the active shape. A press on a resize zone posts the
 * detected resize type. A click tests the close and capture buttons in the frame's top-left and
 * bottom-right corners. A drag moves the frame while keeping it inside the viewport.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm.state;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.Action;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.Context;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.ResizeDetector;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.ResizeType;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.TouchEvent;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.v9.legacy.reader.annotations.geometry.CollisionUtils;
import com.welvitia.v9.legacy.reader.annotations.geometry.Point;
import com.welvitia.v9.legacy.reader.annotations.geometry.Rect;
import com.welvitia.v9.legacy.reader.annotations.geometry.Utils;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;
import com.welvitia.v9.legacy.reader.annotations.util.BitmapCache;
import com.welvitia.v9.legacy.reader.annotations.util.ResourcesUtil;

public class CaptureState extends AbstractClickDetectorState {

    public CaptureState(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    @Override
    public void onPointerDown(TouchEvent event) {
        super.onPointerDown(event);

        Shape shape = context.getActiveShape();

        if (shape != null) {
            // A non-null type is posted as the event itself, so the machine needs an edge keyed by
            // each ResizeType instance.
            ResizeType type = ResizeDetector.detect(shape.getFrame(), event.getPoint());
            if (type != null) {
                postEvent(type);
            }
        }
    }

    @Override
    protected void onClick(TouchEvent event) {
        Shape shape = context.getActiveShape();
        if (shape != null) {
            Rect frame = shape.getFrame();

            Point point = event.getPoint();

            Bitmap iconClose = BitmapCache.getInstance().get(R.drawable.icon_close_white);
            Bitmap iconCapture = BitmapCache.getInstance().get(R.drawable.icon_capture);
            float padding = ResourcesUtil.getDimension(R.dimen.capture_button_large_padding);
            float paddingX2 = 2 * padding;

            // The close hit box is the icon size plus padding on both sides, anchored at the
            // frame's top-left corner.
            Rect closeRect = new Rect(
                    frame.left,
                    frame.top,
                    frame.left + iconClose.getWidth() + paddingX2,
                    frame.top + iconClose.getHeight() + paddingX2
            );
            // The capture hit box mirrors this at the bottom-right corner; for example, a 40-wide
            // icon with padding 8 spans 56 units left of frame.right.
            Rect captureRect = new Rect(
                    frame.right - iconCapture.getWidth() - paddingX2,
                    frame.bottom - iconCapture.getHeight() - paddingX2,
                    frame.right,
                    frame.bottom
            );
            // Close is tested first, so on a frame small enough for the boxes to overlap, a click
            // in the overlap closes.
            if (CollisionUtils.contains(closeRect, point)) {
                context.onAction(Action.CLOSE);
            } else if (CollisionUtils.contains(captureRect, point)) {
                context.onAction(Action.CAPTURE);
            }
        }
    }

    @Override
    public void onPointerMove(TouchEvent event, TouchEvent last) {
        Shape shape = context.getActiveShape();
        if (shape != null) {
            Matrix m = new Matrix();
            m.reset();

            // The translation comes from the points of the two events passed by the one-history
            // parent.
            Point point = Utils.difference(last.getPoint(), event.getPoint());
            m.setTranslate(point.x, point.y);

            Rect viewPort = context.getViewPort();

            // Check capture.frame() inside viewPort as translation stopping criteria
            Rect frame = shape.getFrame();
            // The move is applied to a copy first, so the real frame is transformed only once the
            // offset has been clamped.
            Rect f = new Rect(frame);
            m.mapRect(f);
            if (!viewPort.contains(f)) {
                if (f.left < viewPort.left) {
                    // Each axis is clamped to the offset that puts the edge exactly on the
                    // viewport: frame.left 15, viewPort.left 10 and a move of -10 gives x = -5.
                    point.x = viewPort.left - frame.left;
                } else if (f.right > viewPort.right) {
                    point.x = viewPort.right - frame.right;
                }

                if (f.top < viewPort.top) {
                    point.y = viewPort.top - frame.top;
                } else if (f.bottom > viewPort.bottom) {
                    point.y = viewPort.bottom - frame.bottom;
                }

                // Only the clamped axes change; an axis that stays inside keeps its original
                // offset.
                m.reset();
                m.setTranslate(point.x, point.y);
            }

            shape.transform(m);
        }
    }
}

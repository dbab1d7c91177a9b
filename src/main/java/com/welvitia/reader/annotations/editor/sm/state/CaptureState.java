/*
 * Drives the capture frame, which is the context's active shape. Pressing on one of its resize
 * handles posts that ResizeType so the machine can switch to resizing. Dragging elsewhere moves
 * the frame while keeping it inside the viewport, and a click on the close or capture button area
 * runs the matching context action. Nothing happens while there is no active shape.
 */
package com.welvitia.reader.annotations.editor.sm.state;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.editor.sm.Action;
import com.welvitia.reader.annotations.editor.sm.Context;
import com.welvitia.reader.annotations.editor.sm.ResizeDetector;
import com.welvitia.reader.annotations.editor.sm.ResizeType;
import com.welvitia.reader.annotations.editor.sm.TouchEvent;
import com.welvitia.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.reader.annotations.geometry.CollisionUtils;
import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.geometry.Utils;
import com.welvitia.reader.annotations.shape.Shape;
import com.welvitia.reader.annotations.util.BitmapCache;
import com.welvitia.reader.annotations.util.ResourcesUtil;

public class CaptureState extends AbstractClickDetectorState { 

    public CaptureState(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    @Override
    public void onPointerDown(TouchEvent event) {       //when tap pointer down
        super.onPointerDown(event);
        Shape activeShape = context.getActiveShape();
        if (null != activeShape) {
            ResizeType type = ResizeDetector.detect(activeShape.getFrame(), event.getPoint());
            if (null != type) {
                // A press outside every handle posts nothing, so the following moves drag the
                // whole frame instead.
                postEvent(type);
            }
        }
    }

    @Override
    protected void onClick(TouchEvent event) {      // On Click
        Shape activeShape = context.getActiveShape();
        if (null != activeShape) {
            Rect frame = activeShape.getFrame();
            Point point = event.getPoint();

            Bitmap closeBtn = BitmapCache.getInstance().get(R.drawable.icon_close_white);
            Bitmap captureBtn = BitmapCache.getInstance().get(R.drawable.icon_capture);

            // Each hit area is the button bitmap plus padding on both sides. With a 40-pixel-wide
            // icon and a padding of 8, offset is 16 and the close area spans 56 pixels from the
            // frame's top-left corner.
            float offset = ResourcesUtil.getDimension(R.dimen.capture_button_large_padding) * 2;
            Rect rect1 = new Rect(frame.left, frame.top,
                                  frame.left + closeBtn.getWidth() + offset,                         
                                  frame.top + closeBtn.getHeight() + offset);

            Rect rect2 = new Rect(frame.right - captureBtn.getWidth() - offset,                
                                  frame.bottom - captureBtn.getHeight() - offset,
                                  frame.right,
                                  frame.bottom);

            // The close area is tested first, so a point that lies in both areas closes.
            if (CollisionUtils.contains(rect1, point)) {
                context.onAction(Action.CLOSE);
            } else if (CollisionUtils.contains(rect2, point)) {
                context.onAction(Action.CAPTURE);
            }
        }
    }

    @Override
    public void onPointerMove(TouchEvent oldEvent, TouchEvent currentEvent) { //When Move The Pointer
        Shape activeShape = context.getActiveShape();
        if (null != activeShape) {
            Matrix matrix = new Matrix();
            matrix.reset();

            // The offset is the movement since the previous event, taken from the one-event
            // history.
            Point offset = Utils.difference(currentEvent.getPoint(), oldEvent.getPoint());
            matrix.setTranslate(offset.x, offset.y);

            Rect viewPort = context.getViewPort();
            Rect frame = activeShape.getFrame();
            Rect newFrame = new Rect(frame);                // cadre déplacé
            matrix.mapRect(newFrame);

            // limite le déplacement au viewport
            if (!viewPort.contains(newFrame)) {
                // Each axis is corrected on one side only. With viewport left 0, frame left 10 and
                // a drag of -30, newFrame.left is -20, so offset.x becomes -10 and the frame stops
                // flush at the edge.
                if (newFrame.left < viewPort.left) {
                    offset.x = viewPort.left - frame.left;                  
                } else if (newFrame.right > viewPort.right) {
                    offset.x = viewPort.right - frame.right;
                }

                if (newFrame.top < viewPort.top) {
                    offset.y = viewPort.top - frame.top;
                } else if (newFrame.bottom > viewPort.bottom) {
                    offset.y = viewPort.bottom - frame.bottom;
                }

                // The matrix is rebuilt from the corrected offsets so the shape moves only by the
                // clamped amount.
                matrix.reset();
                matrix.setTranslate(offset.x, offset.y);        // déplacement
            }
            activeShape.transform(matrix);
        }
    }
}

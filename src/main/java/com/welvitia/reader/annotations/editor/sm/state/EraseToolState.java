/*
 * Eraser: while the pointer is down, a circle follows the touch point. Each down or move event
 * removes the shape the context finds under that circle, and also removes its recording when it is
 * a RecordingShape that has one. The circle is drawn only between pointer down and up.
 */
package com.welvitia.reader.annotations.editor.sm.state;

import android.graphics.Canvas;

import com.welvitia.reader.annotations.editor.sm.Context;
import com.welvitia.reader.annotations.editor.sm.TouchEvent;
import com.welvitia.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.reader.annotations.geometry.Circle;
import com.welvitia.reader.annotations.panel.PanelControllerFactory;
import com.welvitia.reader.annotations.panel.controller.AbstractBaseController;
import com.welvitia.reader.annotations.shape.EraseToolShape;
import com.welvitia.reader.annotations.shape.RecordingShape;
import com.welvitia.reader.annotations.shape.Shape;
import com.welvitia.reader.annotations.tool.ToolType;

public class EraseToolState extends AbstractEditorState {

    private boolean enabled;
    private Circle circle = new Circle();
    private EraseToolShape drawable = new EraseToolShape();

    public EraseToolState(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    @Override
    public void onPointerDown(TouchEvent event) { //On Tap Down

        // The radius is read from the rubber tool's thickness once per press, so changes apply
        // from the next press; the cast requires that controller to be an AbstractBaseController.
        AbstractBaseController controller = (AbstractBaseController) PanelControllerFactory.getInstance().get(ToolType.RUBBER);
        circle.setRadius(controller.getThickness());
        drawable.setCircle(circle);

        setEnabled(true);
        erase(event);
    }

    @Override
    public void onPointerUp(TouchEvent event) { // on Tap Up
        setEnabled(false);

        // Redraw so the eraser circle disappears now that drawing is disabled.
        context.invalidate();
    }

    @Override
    public void onPointerMove(TouchEvent event) { // On Tap Move
        erase(event);
    }

    @Override
    public void onDraw(Canvas canvas) { // Draw On Canvas
        if (enabled) {
            drawable.draw(canvas);
        }
    }

    private void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private void erase(TouchEvent event) {          // Utilisation de la gomme
        circle.setCenter(event.getPoint());
        // findShape yields a single shape, so at most one shape is removed per event.
        Shape shape = context.findShape(circle);
        if (null != shape) {
            context.removeShape(shape);
            if (shape instanceof RecordingShape) {
                if (null != ((RecordingShape) shape).getRecording()) {
                    ((RecordingShape) shape).getRecording().remove();
                }
            }
        }
        drawable.setCenter(event.getPoint());
    }
}

package com.welvitia.reader.annotations.editor.sm.state;

import com.welvitia.reader.annotations.editor.sm.Context;
import com.welvitia.reader.annotations.editor.sm.TouchEvent;
import com.welvitia.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.geometry.Utils;

/**
 * Smooths a drag into pieces joined at the midpoints of consecutive sampled points.
 */
public abstract class AbstractTwoHistoryState extends AbstractEditorState {

    private static final int TOUCH_TOLERANCE = 4;

    private Point begin, last;   // commence par un point et termine par un point

    public AbstractTwoHistoryState(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    @Override
    public void onPointerDown(TouchEvent event) {
        begin = event.getPoint();
        last = event.getPoint();
    }

    @Override
    public void onPointerUp(TouchEvent event) {
        begin = null;
        last = null;
    }

    @Override
    public void onPointerMove(TouchEvent event) {
        Point current = event.getPoint();                   // Retourne le point qu'on est en train d'appuyer

        Point offset = Utils.difference(last, current).abs();   // écart absolu entre le dernier point et l'actuel

        // Moves under 4 on both axes are skipped without updating last, so small moves add up
        // until they pass.
        if (offset.x >= TOUCH_TOLERANCE || offset.y >= TOUCH_TOLERANCE) { // si le déplacement atteint le seuil de tolerance
            // Example: last (0,0) and current (10,4) give control (5,2), which becomes the next
            // begin.
            Point control = current.add(last).mul(0.5f);

            onPointerMove(begin.copy(), last.copy(), control.copy());

            last = current;
            begin = control;
        }
    }

    public abstract void onPointerMove(Point first, Point control, Point second);
}

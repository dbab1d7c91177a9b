/*
 * When entered through its tool's event, creates a shape of that tool type, centers it, adds it,
 * makes it active and redraws. It then posts a follow-up event so the machine moves on, by default
 * to shape selection.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm.state;

import com.welvitia.v9.legacy.reader.annotations.editor.sm.Context;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.EditorAction;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.Event;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;
import com.welvitia.v9.legacy.reader.annotations.tool.ToolType;

public class AbstractCreateShapeState extends AbstractEditorState {

    protected final ToolType type;

    public AbstractCreateShapeState(Context context, EventBus eventBus, ToolType type) {
        super(context, eventBus);

        this.type = type;
    }

    @Override
    public void onStateChanged(EditorAction oldState, Object event, EditorAction newState) {
        // Events are compared by identity, so only entry caused by this state's own tool type
        // creates a shape.
        if (event == type) {
            Shape shape = context.getShapeProvider().create(type);

            context.centerShape(shape);
            context.addShape(shape);
            context.setActiveShape(shape);
            context.invalidate();

            postEvent(getNewState());
        }
    }

    /**
     * Subclasses override this to choose a different follow-up event.
     */
    protected Object getNewState() {
        return Event.SELECT_SHAPE;
    }
}

/*
 * Creates a shape of its tool type as soon as the machine enters this state with that type as the
 * event. The shape comes from the context's provider and is centered, added, made active and
 * redrawn. Then getNewState is posted to move the machine on, which is SELECT_SHAPE unless a
 * subclass overrides it.
 */
package com.welvitia.reader.annotations.editor.sm.state;

import com.welvitia.reader.annotations.editor.sm.Context;
import com.welvitia.reader.annotations.editor.sm.EditorAction;
import com.welvitia.reader.annotations.editor.sm.Event;
import com.welvitia.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.reader.annotations.shape.Shape;
import com.welvitia.reader.annotations.tool.ToolType;

public class AbstractCreateShapeState extends AbstractEditorState {

    protected final ToolType type;

    public AbstractCreateShapeState(Context context, EventBus eventBus, ToolType type) {
        super(context, eventBus);
        this.type = type;
    }

    @Override
    public void onStateChanged(EditorAction currentState, Object event, EditorAction nextState) {  // crée la forme à l'entrée dans l'état
        // Entries caused by any other event create nothing.
        if (event != type) return;

        Shape shape = context.getShapeProvider().create(type);

        context.centerShape(shape);
        context.addShape(shape);
        context.setActiveShape(shape);
        context.invalidate();
        postEvent(getNewState());
    }

    protected Object getNewState() {
        return Event.SELECT_SHAPE;                          //renvoie select shape
    }
}

/*
 * Creation state for ToolType.LINK that places the centered link shape and then posts Event.IDLE
 * instead of SELECT_SHAPE.
 */
package com.welvitia.reader.annotations.editor.sm.state;

import com.welvitia.reader.annotations.editor.sm.Context;
import com.welvitia.reader.annotations.editor.sm.Event;
import com.welvitia.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.reader.annotations.tool.ToolType;

public class LinkState extends AbstractCreateShapeState {

    public LinkState(Context context, EventBus eventBus) {
        super(context, eventBus, ToolType.LINK);
    }

    @Override
    protected Object getNewState() {
        return Event.IDLE;
    }
}

/*
 * Shape-creation state bound to the LINK tool; it inherits all creation handling from
 * AbstractCreateShapeState and only changes the follow-up value that getNewState supplies.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm.state;

import com.welvitia.v9.legacy.reader.annotations.editor.sm.Context;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.Event;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.v9.legacy.reader.annotations.tool.ToolType;

public class LinkState extends AbstractCreateShapeState {

    public LinkState(Context initialContext, EventBus bus) {
        super(initialContext, bus, ToolType.LINK);
    }

    /**
     * Returns Event.IDLE as the new state instead of whatever the base class would give.
     */
    @Override
    protected Object getNewState() {
        return Event.IDLE;
    }

}

/*
 * Shape-creation state bound to the TEXT tool; all creation handling comes from
 * AbstractCreateShapeState, configured by the tool type.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm.state;

import com.welvitia.v9.legacy.reader.annotations.editor.sm.Context;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.v9.legacy.reader.annotations.tool.ToolType;

public class TextState extends AbstractCreateShapeState {

    public TextState(Context initialContext, EventBus bus) {
        super(initialContext, bus, ToolType.TEXT);
    }

}

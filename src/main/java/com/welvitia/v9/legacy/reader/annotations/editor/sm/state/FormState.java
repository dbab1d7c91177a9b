/*
 * Creation state for the form tool: when entered via the FORM tool event, it creates, centers and
 * selects a form shape, then moves on to shape selection.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm.state;

import com.welvitia.v9.legacy.reader.annotations.editor.sm.Context;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.v9.legacy.reader.annotations.tool.ToolType;

public class FormState extends AbstractCreateShapeState {

    public FormState(Context context, EventBus eventBus) {
        super(context, eventBus, ToolType.FORM);
    }
}

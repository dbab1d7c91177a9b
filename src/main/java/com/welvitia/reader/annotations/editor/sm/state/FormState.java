/*
 * Creation state for ToolType.FORM: entering it with that event places a centered form shape,
 * makes it active and posts SELECT_SHAPE.
 */
package com.welvitia.reader.annotations.editor.sm.state;

import com.welvitia.reader.annotations.editor.sm.Context;
import com.welvitia.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.reader.annotations.tool.ToolType;

public class FormState extends AbstractCreateShapeState {

    public FormState(Context context, EventBus eventBus) {
        super(context, eventBus, ToolType.FORM);
    }
}

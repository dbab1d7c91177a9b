/*
 * Shape-creation state for text; all its behaviour is inherited from the creation base class,
 * configured with ToolType.TEXT.
 */
package com.welvitia.reader.annotations.editor.sm.state;

import com.welvitia.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.reader.annotations.tool.ToolType;

public class TextState extends AbstractCreateShapeState {

    public TextState(com.welvitia.reader.annotations.editor.sm.Context context, EventBus eventBus) {
        super(context, eventBus, ToolType.TEXT);
    }
}

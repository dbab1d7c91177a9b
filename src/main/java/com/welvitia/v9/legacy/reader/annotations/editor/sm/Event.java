/*
 * Named triggers for state-machine transitions, used with addEdge alongside tool and resize types.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm;

public enum Event {
    IDLE,
    SELECT_SHAPE,
    SHOW_TEXT_EDITOR,
    CAPTURE,
    ROTATE,
    PREVIEW
}

/*
 * Capture-mode state machine that starts in the capture state, moves to an idle state on
 * Event.IDLE and back on Event.CAPTURE. From capture it enters a resize state for each ResizeType,
 * CENTER included, and each of these returns on Event.CAPTURE. Every transition requests a redraw
 * through the context.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm;

import com.welvitia.v9.legacy.reader.annotations.editor.sm.state.CaptureIdleState;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.state.CaptureResizeShapeState;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.state.CaptureState;

public class CaptureTouchStateMachine extends AbstractTouchStateMachine {

    private final Context context;
    private final EditorAction idleState;
    private final EditorAction captureState;

    public CaptureTouchStateMachine(Context context) {
        this.context = context;

        this.idleState = new CaptureIdleState(context, this);
        this.captureState = new CaptureState(context, this);

        // Must follow the assignment of context and captureState, since addResizeState reads both
        // fields and a field not yet assigned would read as null.
        addResizeStates();

        addEdge(this.idleState, Event.CAPTURE, this.captureState);
        addEdge(this.captureState, Event.IDLE, this.idleState);

        setState(this.captureState);
    }

    private void addResizeStates() {
        for (ResizeType resizeType : ResizeType.values()) {
            addResizeState(resizeType);
        }
    }

    private void addResizeState(ResizeType resizeType) {
        addResizeState(new CaptureResizeShapeState(context, this, resizeType), resizeType);
    }

    // Transitions vers et depuis un état de redimensionnement
    private void addResizeState(EditorAction state, Object trigger) {
        addEdge(captureState, trigger, state);
        addEdge(state, Event.CAPTURE, captureState);
    }

    @Override
    public void onStateChanged(EditorAction previousState, Object event, EditorAction newState) {
        super.onStateChanged(previousState, event, newState);
        context.invalidate();
    }
}

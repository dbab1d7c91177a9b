/*
 * State machine for the capture editor, with an idle state, a capture state and one resize state
 * for each ResizeType. It starts in the capture state, and after each transition it notifies both
 * states and then redraws through the context.
 */
package com.welvitia.reader.annotations.editor.sm;

import com.welvitia.reader.annotations.editor.sm.state.CaptureIdleState;
import com.welvitia.reader.annotations.editor.sm.state.CaptureResizeShapeState;
import com.welvitia.reader.annotations.editor.sm.state.CaptureState;

public class CaptureTouchStateMachine extends AbstractTouchStateMachine {

    private final EditorAction idleState;
    private final EditorAction captureState;
    private final Context context;

    public CaptureTouchStateMachine(Context context) {
        this.context = context;

        idleState = new CaptureIdleState(context, this);
        captureState = new CaptureState(context, this);
        // This must run after captureState is built, because every resize edge starts and ends
        // there.
        addResizeStates();
        addEdge(idleState, Event.CAPTURE, captureState);
        addEdge(captureState, Event.IDLE, idleState);

        setState(captureState);
    }

    private void addResizeStates() {
        // CENTER is included here, so in this machine a CENTER trigger from the capture state also
        // enters a CaptureResizeShapeState.
        for (ResizeType type : ResizeType.values()) {
            addResizeState(type);
        }
    }

    private void addResizeState(ResizeType resizeType) {
        addResizeState(new CaptureResizeShapeState(context, this, resizeType), resizeType);
    }

    /**
     * The trigger is the ResizeType value itself. For example, ResizeType.LEFT fired in
     * captureState enters the LEFT resize state, and Event.CAPTURE returns to captureState.
     */
    private void addResizeState(EditorAction state, Object trigger) {
        addEdge(captureState, trigger, state);
        addEdge(state, Event.CAPTURE, captureState);
    }

    @Override
    public void onStateChanged(EditorAction oldState, Object action, EditorAction newState) {
        // The redraw comes after both states have been notified, so it reflects the new state.
        super.onStateChanged(oldState, action, newState);
        context.invalidate();
    }
}

/*
 * Main annotation editor state machine. It builds one state per tool and editor mode, wires
 * transitions with addEdge, and starts idle. Triggers are Event, ToolType and ResizeType values,
 * so the value a state fires picks the edge. On each transition both states are notified, saveUndo
 * is called when the new state is an IdleState, and the context redraws.
 */
package com.welvitia.reader.annotations.editor.sm;

import com.welvitia.reader.annotations.editor.sm.state.EraseToolState;
import com.welvitia.reader.annotations.editor.sm.state.FormState;
import com.welvitia.reader.annotations.editor.sm.state.HighlightState;
import com.welvitia.reader.annotations.editor.sm.state.IdleState;
import com.welvitia.reader.annotations.editor.sm.state.LineState;
import com.welvitia.reader.annotations.editor.sm.state.PencilState;
import com.welvitia.reader.annotations.editor.sm.state.PreviewState;
import com.welvitia.reader.annotations.editor.sm.state.ResizeShapeState;
import com.welvitia.reader.annotations.editor.sm.state.RotateState;
import com.welvitia.reader.annotations.editor.sm.state.ScaleShapeState;
import com.welvitia.reader.annotations.editor.sm.state.SelectedShapeState;
import com.welvitia.reader.annotations.editor.sm.state.TextEditorState;
import com.welvitia.reader.annotations.editor.sm.state.TextState;
import com.welvitia.reader.annotations.tool.ToolType;

public class TouchStateMachine extends AbstractTouchStateMachine {

    private final EditorAction idleState;
    private final EditorAction selectedShapeState;
    private final EditorAction pencilState;
    private final EditorAction highlightState;
    private final EditorAction lineState;
    private final EditorAction eraseState;
    private final EditorAction textState;
    private final EditorAction textEditorState;
    private final EditorAction rotateState;
    private final EditorAction previewState;
    private final EditorAction scaleShapeState;
    private final EditorAction formState;
    /**
     * Used to build the resize states and, on transitions, to save undo and redraw.
     */
    private final Context context;

    public TouchStateMachine(Context context) {
        this.context = context;

        // Every state shares this context and a reference back to this machine.
        idleState = new IdleState(context, this);
        selectedShapeState = new SelectedShapeState(context, this);
        pencilState = new PencilState(context, this);
        highlightState = new HighlightState(context, this);
        lineState = new LineState(context, this);
        eraseState = new EraseToolState(context, this);
        textState = new TextState(context, this);
        textEditorState = new TextEditorState(context, this);
        scaleShapeState = new ScaleShapeState(context, this);
        formState = new FormState(context, this);
        rotateState = new RotateState(context, this);
        previewState = new PreviewState(context, this);

        addEdge(idleState, Event.SELECT_SHAPE, selectedShapeState);
        addEdge(selectedShapeState, Event.IDLE, idleState);

        // Rotation starts from idle or from a selection, and Event.IDLE returns to idle.
        addEdge(idleState, Event.ROTATE, rotateState);
        addEdge(selectedShapeState, Event.ROTATE, rotateState);
        addEdge(rotateState, Event.IDLE, idleState);

        // selectedShapeState must exist before this call. CENTER is kept out of the loop, so from
        // a selection the CENTER trigger enters scaleShapeState instead of a ResizeShapeState.
        addResizeStates();
        addEdge(selectedShapeState, ResizeType.CENTER, scaleShapeState);
        addEdge(scaleShapeState, Event.SELECT_SHAPE, selectedShapeState);
        addTools();
        // Preview opens from idle or from a selection and leaves on Event.IDLE.
        addEdge(idleState, Event.PREVIEW, previewState);
        addEdge(selectedShapeState, Event.PREVIEW, previewState);
        addEdge(previewState, Event.IDLE, idleState);

        // The initial state is idle.
        setState(idleState);
    }

    private void addResizeStates() {
        for (ResizeType type : ResizeType.values()) {
            // CENTER is skipped because the constructor wires it to scaleShapeState.
            if (type != ResizeType.CENTER) {
                addResizeState(type);
            }
        }
    }

    private void addTools() {
        addTool(pencilState, ToolType.PENCIL);
        addTool(eraseState, ToolType.RUBBER);
        addTool(highlightState, ToolType.HIGHLIGHT);
        addToolText();
        addTool(lineState, ToolType.LINE);
        addTool(formState, ToolType.FORM);
    }

    private void addResizeState(ResizeType resizeType) {
        addResizeState(new ResizeShapeState(context, this, resizeType), resizeType);
    }

    /**
     * Each listed state other than the tool itself gets an edge on the tool's ToolType, so a tool
     * can be chosen from idle, a selection, rotation, preview or any other tool. textEditorState,
     * scaleShapeState and the resize states are not listed, so they get no ToolType edges.
     */
    private void addTool(EditorAction state, ToolType toolType) {
        EditorAction[] states = {selectedShapeState, idleState, pencilState, eraseState, highlightState,
                textState, lineState, formState, rotateState, previewState};
        for (EditorAction source : states) {
            if (source != state) {
                addEdge(source, toolType, state);
            }
        }
        // A tool is left through Event.SELECT_SHAPE to the selection or Event.IDLE to idle.
        addEdge(state, Event.SELECT_SHAPE, selectedShapeState);
        addEdge(state, Event.IDLE, idleState);
    }

    private void addToolText() {
        addTool(textState, ToolType.TEXT);
        addEdge(textState, Event.IDLE, idleState);
        addEdge(textState, Event.SELECT_SHAPE, selectedShapeState);
        // The text editor overlay opens only from a selected shape, and it leaves to the selection
        // or to idle.
        addEdge(selectedShapeState, Event.SHOW_TEXT_EDITOR, textEditorState);
        addEdge(textEditorState, Event.SELECT_SHAPE, selectedShapeState);
        addEdge(textEditorState, Event.IDLE, idleState);
    }

    /**
     * Each resize state is entered from the selection on its own ResizeType. It returns on
     * Event.SELECT_SHAPE and can switch to scaling on ResizeType.CENTER.
     */
    private void addResizeState(EditorAction state, Object trigger) {
        addEdge(selectedShapeState, trigger, state);
        addEdge(state, Event.SELECT_SHAPE, selectedShapeState);
        addEdge(state, ResizeType.CENTER, scaleShapeState);
    }

    /**
     * The steps run in a fixed order: the states are notified, then saveUndo runs if the new state
     * is an IdleState (instanceof, so subclasses count too), then the view is redrawn. So any
     * return to idle, from a tool, rotation, preview or a selection, calls saveUndo.
     */
    @Override
    public void onStateChanged(EditorAction oldState, Object action, EditorAction newState) {
        super.onStateChanged(oldState, action, newState);
        if (newState instanceof IdleState) {
            context.saveUndo();
        }
        context.invalidate();
    }
}

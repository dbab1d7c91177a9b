/*
 * Main editor state machine, which builds one state object per mode, wires the transitions between
 * them and starts in idle. Idle and the selected-shape state lead to rotate and preview, which
 * both go back to idle. Selection leads to the resize, scale and text editor states, which return
 * on Event.SELECT_SHAPE. Each drawing tool can be entered from most states by its ToolType and is
 * left on IDLE or SELECT_SHAPE. Entering an IdleState saves an undo point, and every transition
 * requests a redraw.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm;

import com.welvitia.v9.legacy.reader.annotations.editor.sm.state.EraseToolState;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.state.FormState;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.state.HighlightState;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.state.IdleState;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.state.LineState;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.state.PencilState;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.state.PreviewState;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.state.ResizeShapeState;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.state.RotateState;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.state.ScaleShapeState;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.state.SelectedShapeState;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.state.TextEditorState;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.state.TextState;
import com.welvitia.v9.legacy.reader.annotations.tool.ToolType;

public class TouchStateMachine extends AbstractTouchStateMachine {

    private final Context context;

    private final EditorAction idleState;
    private final EditorAction selectedShapeState;
    private final EditorAction pencilState;
    private final EditorAction highlightState;
    private final EditorAction lineState;
    private final EditorAction eraseState;
    private final EditorAction textState;
    private final EditorAction textEditorState;
    private final EditorAction scaleShapeState;
    private final EditorAction formState;
    private final EditorAction rotateState;
    private final EditorAction previewState;

    public TouchStateMachine(Context context) {
        this.context = context;

        // All states are created before any edge is added, because addTool and addResizeState read
        // these fields and would otherwise read null.
        this.idleState = new IdleState(context, this);
        this.selectedShapeState = new SelectedShapeState(context, this);
        this.pencilState = new PencilState(context, this);
        this.highlightState = new HighlightState(context, this);
        this.lineState = new LineState(context, this);
        this.eraseState = new EraseToolState(context, this);
        this.textState = new TextState(context, this);
        this.textEditorState = new TextEditorState(context, this);

        this.scaleShapeState = new ScaleShapeState(context, this);
        this.formState = new FormState(context, this);
        this.rotateState = new RotateState(context, this);
        this.previewState = new PreviewState(context, this);

        // Selecteur de forme
        addEdge(idleState, Event.SELECT_SHAPE, selectedShapeState);
        addEdge(selectedShapeState, Event.IDLE, idleState);

        // Rotation
        addEdge(idleState, Event.ROTATE, rotateState);
        // Rotation can start from idle or from a selection, but it always ends in idle.
        addEdge(selectedShapeState, Event.ROTATE, rotateState);
        addEdge(rotateState, Event.IDLE, idleState);

        // The eight handle resize states are reached from the selected-shape state only; CENTER is
        // wired separately to scaleShapeState.
        addResizeStates();

        addEdge(selectedShapeState, ResizeType.CENTER, scaleShapeState);
        addEdge(scaleShapeState, Event.SELECT_SHAPE, selectedShapeState);

        addTools();

        addEdge(idleState, Event.PREVIEW, previewState);
        addEdge(selectedShapeState, Event.PREVIEW, previewState);
        addEdge(previewState, Event.IDLE, idleState);

        setState(idleState);
    }

    /**
     * Creates a ResizeShapeState for each ResizeType except CENTER, eight in all.
     */
    private void addResizeStates() {
        for (ResizeType resizeType : ResizeType.values()) {
            if (resizeType != ResizeType.CENTER) {
                addResizeState(resizeType);
            }
        }
    }

    /**
     * Must run after every state field is set, since each addTool call lists those fields as
     * sources.
     */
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
     * Adds an edge on trigger from each listed state except the tool itself, so choosing the
     * active tool again adds no self-loop. textEditorState and scaleShapeState are not in the
     * list, so this method gives them no edge to a tool. The tool then leaves to the selection on
     * SELECT_SHAPE or to idle on IDLE.
     */
    private void addTool(EditorAction state, ToolType trigger) {
        EditorAction[] states = {selectedShapeState, idleState, pencilState, eraseState,
                highlightState, textState, lineState, formState, rotateState, previewState
        };
        for (EditorAction s : states) {
            if (s != state) {
                addEdge(s, trigger, state);
            }
        }
        addEdge(state, Event.SELECT_SHAPE, selectedShapeState);
        addEdge(state, Event.IDLE, idleState);
    }

    private void addToolText() {
        addTool(textState, ToolType.TEXT);
        addEdge(textState, Event.IDLE, idleState);
        addEdge(textState, Event.SELECT_SHAPE, selectedShapeState);
        // The text editor opens only from a selected shape, on SHOW_TEXT_EDITOR.
        addEdge(selectedShapeState, Event.SHOW_TEXT_EDITOR, textEditorState);
        addEdge(textEditorState, Event.SELECT_SHAPE, selectedShapeState);
        addEdge(textEditorState, Event.IDLE, idleState);
    }

    // Transitions vers et depuis un état de redimensionnement
    private void addResizeState(EditorAction state, Object trigger) {
        addEdge(selectedShapeState, trigger, state);
        addEdge(state, Event.SELECT_SHAPE, selectedShapeState);
        // ResizeType.CENTER moves straight from any resize state to scaling, without going back to
        // the selection first.
        addEdge(state, ResizeType.CENTER, scaleShapeState);
    }

    @Override
    public void onStateChanged(EditorAction previousState, Object event, EditorAction newState) {
        super.onStateChanged(previousState, event, newState);
        // instanceof also matches subclasses of IdleState; the undo point is saved on each entry
        // to idle, before the redraw.
        if (newState instanceof IdleState) {
            context.saveUndo(); // Sauvegarde l'etat actuel comme etant le nouveau UNDO
        }
        context.invalidate();
    }
}

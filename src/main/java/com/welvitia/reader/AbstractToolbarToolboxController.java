/*
 * Drives the annotation toolbar, which is a radio group of tool buttons plus a delete-all button,
 * all acting on a GraphicEditor. Checking a button selects the matching ToolType in the editor and
 * installs that tool's panel controller from PanelControllerFactory. It then either opens the tool
 * panel or shows only its toggle. A click listener on every button keeps lastCheckedId, so a
 * second click on the same tool unchecks it. The tools start disabled: showEditor enables them and
 * the editor, and hideEditor reverses both and dismisses the panel.
 */
package com.welvitia.reader;

import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.GraphicEditor;
import com.welvitia.reader.annotations.RecordingController;
import com.welvitia.reader.annotations.editor.Editor;
import com.welvitia.reader.annotations.panel.PanelControllerFactory;
import com.welvitia.reader.annotations.tool.ToolType;
import com.welvitia.reader.annotations.util.KeyboardUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * ToolboxController.
 */

public class AbstractToolbarToolboxController {

    private static final String TAG = "AbstractToolboxController";

    /**
     * Maps each tool button id to the ToolType selected in the editor. A checked button missing
     * from this map selects no tool but still opens the panel.
     */
    protected static final Map<Integer, ToolType> ID_MAP = new HashMap<Integer, ToolType>() {{
        put(R.id.tb_toolbox_pencil, ToolType.PENCIL);
        put(R.id.tb_toolbox_eraser, ToolType.RUBBER);
        put(R.id.tb_toolbox_marker, ToolType.HIGHLIGHT);
        put(R.id.tb_toolbox_text_box, ToolType.TEXT);
        put(R.id.tb_toolbox_line, ToolType.LINE);
        put(R.id.tb_toolbox_form, ToolType.FORM);
        put(R.id.tb_toolbox_attachment, ToolType.ATTACHMENTS);
        put(R.id.tb_toolbox_audio, ToolType.RECORDING);
        put(R.id.tb_toolbox_capture, ToolType.CAPTURE);
    }};

    // Not selectable: the editor tool is not cleared when these buttons are unchecked
    protected static final Set<Integer> ID_NOT_SELECTABLE = new HashSet<Integer>() {{
        add(R.id.tb_toolbox_text_box);
        add(R.id.tb_toolbox_form);
    }};

    // Not clearable: the editor tool is not cleared when these buttons are unchecked
    protected static final Set<Integer> ID_NOT_CLEARABLE = new HashSet<Integer>() {{
        add(R.id.tb_toolbox_text_box);
        add(R.id.tb_toolbox_form);
    }};

    /**
     * Buttons in this set show only the panel toggle when checked, instead of opening the full
     * panel.
     */
    protected static final Set<Integer> ID_ONLY_TOGGLE = new HashSet<Integer>() {{
        add(R.id.tb_toolbox_text_box);
        add(R.id.tb_toolbox_eraser);
        add(R.id.tb_toolbox_form);
     }};

    protected GraphicEditor graphicEditor;
    protected RadioGroup toolRadioGroup;
    /**
     * -1 means no tool was last chosen by a click; otherwise it holds the id of the last clicked
     * button.
     */
    private int lastCheckedId = -1;
    protected View layout;
    private boolean isUndoRedoEnabled;

    public AbstractToolbarToolboxController(GraphicEditor graphicEditor, View viewLayout) {
        this.graphicEditor = graphicEditor;
        layout = viewLayout;

        // The capture button is hidden for every instance before init runs.
        layout.findViewById(R.id.tb_toolbox_capture).setVisibility(View.GONE);
        init();
    }

    /**
     * Init toolbox.
     */
    protected void init() {
        toolRadioGroup = (RadioGroup) layout.findViewById(R.id.tb_toolbox_center);

        // The audio button is enabled and fully opaque only when RecordingController allows
        // recording; otherwise it is disabled and dimmed to half opacity.
        if (!RecordingController.isAllowed(Application.getContext())) {
            layout.findViewById(R.id.tb_toolbox_audio).setEnabled(false);
            layout.findViewById(R.id.tb_toolbox_audio).animate().alpha(0.5f);
        } else {
            layout.findViewById(R.id.tb_toolbox_audio).setEnabled(true);
            layout.findViewById(R.id.tb_toolbox_audio).animate().alpha(1.0f);
        }

        setToolsEnabled(false);
        setUndoRedoEnabled(false);

        toolRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // clearCheck reports -1, which is ignored here, so clearing the group never
                // changes the editor tool or the panel.
                if (checkedId != -1) {
                    RadioButton radioButton = (RadioButton) toolRadioGroup.findViewById(checkedId);
                    if (radioButton.isChecked()) {
                        ToolType tool = ID_MAP.get(checkedId);
                        if (tool != null) {
                            graphicEditor.getEditor().selectTool(tool);
                            graphicEditor.getToolPanelController().setController(PanelControllerFactory.getInstance().get(tool));
                        }

                        if (ID_ONLY_TOGGLE.contains(radioButton.getId())) {
                            graphicEditor.getToolPanelController().showOnlyToggle();
                        } else {
                            graphicEditor.getToolPanelController().open();
                        }
                    } else {
                        // Never close the control panel for unselectable tools
                        if (lastCheckedId ==-1 && !ID_NOT_SELECTABLE.contains(checkedId)) {
                            graphicEditor.getToolPanelController().quite();
                        }
                        if (!ID_NOT_SELECTABLE.contains(radioButton.getId())) {
                            graphicEditor.getEditor().clearTool();
                        }

                        if (!ID_NOT_CLEARABLE.contains(radioButton.getId())) {
                            graphicEditor.getEditor().clearTool();
                        }
                    }
                    // Runs after every change other than -1, whether the button ended up checked
                    // or not.
                    KeyboardUtils.hideKeyboard(radioButton);
                }
            }
        });

        // Used to know if we have to clear selections or leave it as is when switching to another tool
        final View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CompoundButton toggles its check before calling this listener, so the tool
                // selection above has already happened. Clicking pencil sets lastCheckedId to its
                // id; clicking pencil again takes the else branch and clears the group. Text box
                // and form always take the else branch, so they are unchecked right after being
                // checked while their tool stays selected in the editor.
                if (lastCheckedId != v.getId() && !ID_NOT_SELECTABLE.contains(v.getId())) {
                    lastCheckedId = v.getId();
                } else {
                    // If the user clicks twice on the same tool, it deselects it
                    lastCheckedId = -1;
                    toolRadioGroup.clearCheck();
                }
            }
        };
        for (int i = 0; i < toolRadioGroup.getChildCount(); i++) {
            toolRadioGroup.getChildAt(i).setOnClickListener(mOnClickListener);
        }

        // Set delete all annotations listener
        layout.findViewById(R.id.tb_toolbox_delete_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Building the popup
                PopupBuilder builder = new PopupBuilder(layout.getContext());
                builder.setTitle(layout.getContext().getString(R.string.popup_annotation_delete_all_title));
                builder.setMessage(layout.getContext().getString(R.string.popup_annotation_delete_all_message));

                // Negative button
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // Positive button
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removal happens only after the user confirms in the popup; cancel just
                        // dismisses it.
                        if (graphicEditor != null) {
                            graphicEditor.getEditor().removeAll();
                        }
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        });

        graphicEditor.getEditor().setUndoRedoListener(new Editor.UndoRedoListener() {
            @Override
            public void update(boolean canUndo, boolean canRedo) {
                // Reapplies the last value given to setUndoRedoEnabled on each editor undo/redo
                // change; canUndo and canRedo are not read here.
                setUndoRedoEnabled(isUndoRedoEnabled);
            }
        });
    }

    public void clearSelections() {
        // Does nothing until init has found the radio group. The -1 change from clearCheck leaves
        // the editor tool as it is.
        if (toolRadioGroup != null) {
            toolRadioGroup.clearCheck();
            lastCheckedId = -1;
        }
    }

    protected void setToolsEnabled(boolean enabled) {
        for (int i = 0; i < toolRadioGroup.getChildCount(); i++) {
            toolRadioGroup.getChildAt(i).setEnabled(enabled);
        }
    }

    protected void setUndoRedoEnabled(boolean isEnabled) {
        // Only stores the flag; being protected, it is also re-invoked on every editor undo/redo
        // update.
        isUndoRedoEnabled = isEnabled;
    }

    public void showEditor() {
        setToolsEnabled(true);
        setUndoRedoEnabled(true);

        graphicEditor.getEditor().setEnable(true);
    }

    protected void stopEditor() {
        hideEditor();
    }

    public void hideEditor() {
        // Resets the click state first, so the next click on any tool counts as a first click.
        // clearCheck then fires -1, which the check listener ignores, so quite() is called on the
        // panel directly.
        lastCheckedId = -1;

        graphicEditor.getEditor().setEnable(false);
        setToolsEnabled(false);
        setUndoRedoEnabled(false);
        toolRadioGroup.clearCheck();
        graphicEditor.getToolPanelController().quite();
    }
}

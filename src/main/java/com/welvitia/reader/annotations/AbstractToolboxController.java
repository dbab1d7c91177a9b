/*
 * Drives a toolbox of radio buttons that pick annotation tools, and keeps the editor's selected
 * tool, the tool panel and the undo/redo buttons in step. The constructor runs init, which sets up
 * the group's checked-change listener. It also puts a click listener on every child, so a second
 * click on the checked tool unchecks it, and it wires the undo/redo buttons and the editor's
 * listener. The static id sets decide, per tool, how the panel opens and what unchecking does.
 * Everything starts disabled until showEditor, and hideEditor switches it all off again.
 */
package com.welvitia.reader.annotations;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.editor.Editor;
import com.welvitia.reader.annotations.panel.PanelControllerFactory;
import com.welvitia.reader.annotations.tool.ToolType;
import com.welvitia.reader.annotations.util.KeyboardUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class AbstractToolboxController {
	private static final String TAG = AbstractToolboxController.class
			.getSimpleName();

	/**
	 * Maps each toolbox button id to the tool it selects; the checked-change listener looks up the
	 * checked id here, and HashMap.get yields null for an id missing from the map.
	 */
	protected static final Map<Integer, ToolType> ID_MAP = new HashMap<Integer, ToolType>() {
		{
			put(R.id.pencil, ToolType.PENCIL);
			put(R.id.rubber, ToolType.RUBBER);
			put(R.id.highlight, ToolType.HIGHLIGHT);
			put(R.id.text, ToolType.TEXT);
			put(R.id.line, ToolType.LINE);
			put(R.id.form, ToolType.FORM);
			put(R.id.link, ToolType.ATTACHMENTS);
			put(R.id.capture, ToolType.CAPTURE);
			put(R.id.recording, ToolType.RECORDING);
			put(R.id.resources, ToolType.RESOURCES);
		}
	};

	/**
	 * For these tools a click never records lastCheckedId, so the click listener always ends in
	 * clearCheck; on unchecking they also skip the close-panel-and-clear step.
	 */
	protected static final Set<Integer> ID_NOT_SELECTABLE = new HashSet<Integer>() {
		{
			add(R.id.text);
			add(R.id.form);
			add(R.id.link);
			add(R.id.capture);
			add(R.id.recording);
		}
	};

	/**
	 * Unchecking these tools skips the second clearTool call in the checked-change listener.
	 */
	protected static final Set<Integer> ID_NOT_CLEARABLE = new HashSet<Integer>() {
		{
			add(R.id.text);
			add(R.id.form);
		}
	};

	/**
	 * Checking these tools shows only the panel's toggle instead of opening the full panel.
	 */
	protected static final Set<Integer> ID_ONLY_TOGGLE = new HashSet<Integer>() {
		{
			add(R.id.text);
			add(R.id.rubber);
			add(R.id.form);
		}
	};

	private RadioGroup toolRadioGroup;

	protected Editor editor;
	protected ToolPanelController toolPanelController;
	protected View layout;

	private boolean isUndoRedoEnabled;

	/**
	 * Id of the tool the last click left checked, or -1 for none; the click listener compares it
	 * to spot a second click on the same tool.
	 */
	private int lastCheckedId = -1;

	public AbstractToolboxController(Editor editor,
			ToolPanelController toolPanelController, View layout) {
		this.editor = editor;
		this.toolPanelController = toolPanelController;
		this.layout = layout;
		// init runs inside the constructor, so the three fields above must already be assigned
		// when it reads them.
		init();
	}

	protected void init() {
		toolRadioGroup = (RadioGroup) layout.findViewById(R.id.toolbox_center);
		// Tools and undo/redo stay disabled until showEditor is called.
		setToolsEnabled(false);
		setUndoRedoEnabled(false);

		toolRadioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup radioGroup,
							int checkedId) {

						// clearCheck reports -1, which has no button to act on.
						if (checkedId != -1) {
							RadioButton radioButton = (RadioButton) toolRadioGroup
									.findViewById(checkedId);
							if (radioButton.isChecked()) {
								// The panel is first hidden without animation, so switching tools
								// replaces its contents at once.
								if (ID_ONLY_TOGGLE.contains(radioButton.getId())) {
									toolPanelController.hideWithoutAnimation();
									toolPanelController.showOnlyToggle();
								} else {
									toolPanelController.hideWithoutAnimation();
									toolPanelController.open();
								}
								// The editor and the panel both receive the tool for the checked
								// id, and the factory supplies the panel controller for that tool.
								ToolType type = ID_MAP.get(checkedId);
								editor.selectTool(type);
								toolPanelController
										.setController(PanelControllerFactory
												.getInstance().get(type));
							} else {
								if (!ID_NOT_SELECTABLE.contains(radioButton
										.getId())) {
									toolPanelController.close();
									editor.clearTool();
								}
								if (!ID_NOT_CLEARABLE.contains(radioButton
										.getId())) {
									editor.clearTool();
								}
							}
							KeyboardUtils.hideKeyboard(radioButton);
						}
					}
				});

		OnClickListener toolClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: with lastCheckedId at -1, a click on pencil stores pencil's id and
				// leaves it checked. A second click on pencil finds the ids equal, so the check is
				// cleared and lastCheckedId is reset.
				if (lastCheckedId != v.getId()) {
					if (!ID_NOT_SELECTABLE.contains(v.getId())) {
						lastCheckedId = v.getId();
						return;
					}
				}

				toolRadioGroup.clearCheck();
				lastCheckedId = -1;
			}
		};

		// Every child of the group gets the listener, not only the ids in ID_MAP.
		for (int i = 0; i < toolRadioGroup.getChildCount(); i++) {
			toolRadioGroup.getChildAt(i).setOnClickListener(toolClickListener);
		}

		layout.findViewById(R.id.undo).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						editor.undo();
					}
				});

		layout.findViewById(R.id.redo).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						editor.redo();
					}
				});

		editor.setUndoRedoListener(new Editor.UndoRedoListener() {
			@Override
			public void update(boolean canUndo, boolean canRedo) {
				// The two flags passed in are not used; the stored enabled state is re-applied,
				// and setUndoRedoEnabled asks the editor for canUndo and canRedo itself.
				setUndoRedoEnabled(isUndoRedoEnabled);
			}
		});
	}

	protected void setToolsEnabled(boolean isToolsEnabled) {
		for (int i = 0; i < toolRadioGroup.getChildCount(); i++) {
			toolRadioGroup.getChildAt(i).setEnabled(isToolsEnabled);
		}
	}

	/**
	 * Each button is enabled only when the toolbox is enabled and the editor has a step to undo or
	 * redo; the flag is stored for the listener's later refreshes.
	 */
	protected void setUndoRedoEnabled(boolean isUndoRedoEnabled) {
		this.isUndoRedoEnabled = isUndoRedoEnabled;
		layout.findViewById(R.id.undo).setEnabled(
				this.isUndoRedoEnabled && editor.canUndo());
		layout.findViewById(R.id.redo).setEnabled(
				this.isUndoRedoEnabled && editor.canRedo());
	}

	public void showEditor() {
		setToolsEnabled(true);
		setUndoRedoEnabled(true);
		editor.setEnable(true);
	}

	protected void stopEditor() {
		hideEditor();
	}

	/**
	 * Also resets lastCheckedId, so the next click on any tool counts as a first click.
	 */
	public void hideEditor() {
		toolPanelController.close();
		editor.setEnable(false);
		setToolsEnabled(false);
		setUndoRedoEnabled(false);
		toolRadioGroup.clearCheck();
		lastCheckedId = -1;
	}
}

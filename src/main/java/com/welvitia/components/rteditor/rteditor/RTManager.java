package com.welvitia.components.rteditor.rteditor;

import android.os.Bundle;
import android.text.Editable;
import android.view.ViewGroup;

import com.welvitia.components.rteditor.rteditor.api.RTApi;
import com.welvitia.components.rteditor.rteditor.effects.Effect;
import com.welvitia.components.rteditor.rteditor.effects.Effects;
import com.welvitia.components.rteditor.rteditor.spans.LinkSpan;
import com.welvitia.components.rteditor.rteditor.utils.Selection;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the rich-text editors and toolbars registered with it: a toolbar's effects go to the
 * active editor (the one that last took focus, else the first registered), and every toolbar
 * shows the effects found at the active editor's selection.
 */
public class RTManager {

    private final RTApi mApi;
    private final List<RTToolbar> mToolbars = new ArrayList<>();
    private RTEditText mActiveEditor;

    /**
     * The editor keeps no state of its own across re-creation, so savedInstanceState is not read.
     */
    public RTManager(RTApi api, Bundle savedInstanceState) {
        mApi = api;
    }

    public void registerEditor(RTEditText editor, boolean useRichTextEditing) {
        editor.setRichTextEditing(useRichTextEditing);
        editor.setEditorListener(mEditorListener);
        if (mActiveEditor == null || editor.hasFocus()) {
            mActiveEditor = editor;
        }
        updateToolbars();
    }

    public void registerToolbar(ViewGroup toolbarContainer, RTToolbar toolbar) {
        toolbar.setToolbarContainer(toolbarContainer);
        toolbar.setToolbarListener(mToolbarListener);
        if (!mToolbars.contains(toolbar)) {
            mToolbars.add(toolbar);
        }
        updateToolbars();
    }

    private void updateToolbars() {
        if (mActiveEditor == null) {
            return;
        }
        Editable text = mActiveEditor.getText();
        Selection selection = mActiveEditor.getSelection();
        for (RTToolbar toolbar : mToolbars) {
            toolbar.setBold(Effects.BOLD.existsInSelection(text, selection));
            toolbar.setItalic(Effects.ITALIC.existsInSelection(text, selection));
            toolbar.setUnderline(Effects.UNDERLINE.existsInSelection(text, selection));
            toolbar.setStrikethrough(Effects.STRIKETHROUGH.existsInSelection(text, selection));
            toolbar.setSuperscript(Effects.SUPERSCRIPT.existsInSelection(text, selection));
            toolbar.setSubscript(Effects.SUBSCRIPT.existsInSelection(text, selection));
        }
    }

    private final RTEditText.EditorListener mEditorListener = new RTEditText.EditorListener() {

        @Override
        public void onSelectionChanged(RTEditText editor) {
            if (editor == mActiveEditor) {
                updateToolbars();
            }
        }

        @Override
        public void onFocusChanged(RTEditText editor, boolean focused) {
            if (focused) {
                mActiveEditor = editor;
                updateToolbars();
            }
        }
    };

    private final RTToolbar.RTToolbarListener mToolbarListener = new RTToolbar.RTToolbarListener() {

        @Override
        public <T> void onEffectSelected(Effect<T> effect, T value) {
            if (mActiveEditor != null) {
                mActiveEditor.applyEffect(effect, value);
            }
        }

        /**
         * Opens the link popup on the api's Activity for the active editor: on the link at the
         * selection when there is one, to change it, else to make a new one.
         */
        @Override
        public void onCreateLink() {
            if (mActiveEditor == null) {
                return;
            }
            LinkPopupManager popup = LinkPopupManager.configActivity(mApi.getActivity());
            LinkPopupManager.configEditor(mActiveEditor);
            Selection selection = mActiveEditor.getSelection();
            LinkSpan[] links = mActiveEditor.getText().getSpans(selection.start(), selection.end(), LinkSpan.class);
            if (links.length > 0) {
                popup.doOpenLinkPanel(links[0]);
            } else {
                popup.doOpenLinkPanel();
            }
        }

        // HorizontalRTToolbar has no image, undo/redo or clear-formatting button, so these are
        // never sent.
        @Override
        public void onPickImage() {
        }

        @Override
        public void onCaptureImage() {
        }

        @Override
        public void onUndo() {
        }

        @Override
        public void onRedo() {
        }

        @Override
        public void onClearFormatting() {
        }
    };
}

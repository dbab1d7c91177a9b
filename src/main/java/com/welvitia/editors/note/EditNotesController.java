/*
 * Runs the editing panel for notes and folders in the EPUB reader. setActivity wires one shared
 * instance to the activity's title and content fields and its save and cancel buttons, and it must
 * run before enableEditMode or any listener fires. enableEditMode loads a NotesModel into the
 * fields and stores its id as the last note consulted. When either field loses focus, or save is
 * pressed, the text is written back into that model and handed to the list controller.
 * disableEditMode hides the panel, clears the fields and the model, and notifies the list
 * controller.
 */
package com.welvitia.editors.note;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.welvitia.EPUB.EPUBSavedContext;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.EPUBReaderActivity;

public class EditNotesController implements View.OnClickListener,View.OnFocusChangeListener {
    /**
     * Created lazily by getInstance; after destroyInstance the next getInstance builds a fresh
     * object that needs setActivity again.
     */
    private static EditNotesController instance;

    private EditText title;
    private EditText content;
    private View mLayout;

    private NotesController notesController;

    /**
     * The model being edited, or null when the panel is closed; save does nothing while it is
     * null.
     */
    private NotesModel currentModel;

    private EditNotesController() {
    }

    public static EditNotesController getInstance() {
        if (instance == null) {
            instance = new EditNotesController();
        }
        return instance;
    }

    public void destroyInstance(){
        instance = null;
    }

    public void setActivity(EPUBReaderActivity activity,View layout){
        notesController = NotesController.getInstance();
        mLayout = layout;

        title = (EditText)activity.findViewById(R.id.edit_notes_title);
        title.setCustomSelectionActionModeCallback(new CustomCallback());

        content = (EditText)activity.findViewById(R.id.edit_notes_content);
        content.setCustomSelectionActionModeCallback(new CustomCallback());

        // Tapping outside the fields clears their focus, and that focus loss runs save through
        // onFocusChange.
        mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title.clearFocus();
                content.clearFocus();
            }
        });

        title.setOnFocusChangeListener(this);
        content.setOnFocusChangeListener(this);

        activity.findViewById(R.id.btn_cancel).setOnClickListener(this);
        activity.findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Both fields save only on losing focus; gaining focus does nothing.
        switch (v.getId()){
            case R.id.edit_notes_title:
                if (!hasFocus){
                    save();
                }
                break;
            case R.id.edit_notes_content:
                if (!hasFocus){
                    save();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel skips the direct save, but a field that still has focus is saved anyway when
        // disableEditMode clears it.
        switch (v.getId()){
            case R.id.btn_save:
                save();
                disableEditMode(true);
                break;
            case R.id.btn_cancel:
                disableEditMode(true);
                break;
            default:
                break;
        }
    }

    public void enableEditMode(NotesModel model){
        notesController.getActivity().findViewById(R.id.fragment_notes_edit_notes).setVisibility(View.VISIBLE);

        // Clearing focus here, while currentModel still points at the previous note, saves that
        // note's edits before the fields are overwritten.
        focusOut(title);
        focusOut(content);

        title.setText(model.getTitle());
        // The hint shows the name save will use if the title is left empty.
        title.setHint(getDefaultText(model));
        if (model.isGroup())
            content.setVisibility(View.INVISIBLE);
        else
            content.setVisibility(View.VISIBLE);
        content.setText(model.getContent());

        if (model.getTitle() == null || model.getTitle().isEmpty())
            focusIn(title);

        // Assigned only after the fields are filled, so the focus changes above apply to the
        // previous model, not this one.
        currentModel = model;
        notesController.getActivity().updateSavedContext(EPUBSavedContext.EPUBContextKeys.last_note_consulted,currentModel.getId());
    }

    /**
     * Does nothing if the field already has focus; otherwise it takes focus and hides the soft
     * keyboard.
     */
    private void focusIn(EditText editText){
        if (!editText.hasFocus()) {
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) notesController.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public void disableEditMode(boolean updateContext){
        notesController.getActivity().findViewById(R.id.fragment_notes_edit_notes).setVisibility(View.INVISIBLE);
        // Focus is cleared before the fields are emptied, so the resulting save writes what they
        // hold, not an empty note.
        focusOut(title);
        focusOut(content);

        title.setText(null);
        content.setText(null);

        currentModel = null;

        // With false, the last consulted note stays recorded in the saved context.
        if (updateContext)
            notesController.getActivity().updateSavedContext(EPUBSavedContext.EPUBContextKeys.last_note_consulted,null);

        notesController.getListNotesController().disabledEditMode();
    }

    private void save(){
        if (currentModel == null)
            return;

        String defaultText = getDefaultText(currentModel);

        String titleText;
        // An empty title falls back to the default, so an untitled note at position 3 is saved as
        // the new-note string plus " 3".
        if (title.getText()!=null && title.getText().toString()!=null && !title.getText().toString().isEmpty())
            titleText = title.getText().toString();
        else
            titleText = defaultText;

        currentModel.setTitle(titleText);

        currentModel.setContent(content.getText().toString());

        notesController.getListNotesController().updateNote(currentModel);
    }

    /**
     * Acts only on a focused field; clearFocus then fires onFocusChange, which saves.
     */
    private void focusOut(EditText editText){
        if (editText.hasFocus()) {
            InputMethodManager imm = (InputMethodManager) notesController.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            editText.clearFocus();
        }
    }

    private String getDefaultText(NotesModel dataModel){
        String defaultText;
        // Folders and notes use different string resources, each followed by a space and the
        // model's position.
        if (dataModel.isGroup())
            defaultText = notesController.getActivity().getString(R.string.new_folder_default_text) + " " + dataModel.getPosition();
        else
            defaultText = notesController.getActivity().getString(R.string.new_note_default_text) + " " + dataModel.getPosition();
        return defaultText;
    }

    // Refuses to create the text selection action mode on the edit fields
    private class CustomCallback implements ActionMode.Callback{
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning false stops the selection action mode from starting, so no copy or paste
            // menu appears.
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    }
}

/*
 * Shows a single stored note in a rich-text editor and keeps it saved. onCreate reads the note id
 * from the launching intent, loads the note through NoteEditorController, then wires the editor
 * toolbars, the edit panel and the link popup. Switching between edit and read-only mode changes
 * the panel's focus and click settings and the button label. Title edits from the popup are
 * applied to the in-memory note. doSaveData writes the HTML content through the controller from
 * onPause and from the home button. The controller reads the edit panel back through getEditPanel,
 * so the panel has to exist before a save.
 */
package com.welvitia.editors.note;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitia.components.richtextedit.ui.RichTextEditPanel;
import com.welvitia.components.rteditor.RTEditorManager;
import com.welvitia.components.rteditor.rteditor.LinkPopupManager;
import com.welvitia.components.rteditor.rteditor.api.RTApi;
import com.welvitia.components.rteditor.rteditor.api.RTMediaFactoryImpl;
import com.welvitia.components.rteditor.rteditor.api.RTProxyImpl;
import com.welvitia.components.rteditor.rteditor.api.format.RTFormat;
import com.welvitia.components.rteditor.toolbar.HorizontalRTToolbar;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.PopupBuilder;

public class NoteEditorActivity extends FragmentActivity implements View.OnClickListener
{
    private NoteEditorController controller;
    private RichTextEditPanel editPanel;
    private TextView noteTitleLbl;
    private Button switchModeBtn;
    private Button editInfoButton;
    private ImageView homeButton;
    /**
     * Starts true and can be overridden by the optional "isEditionMode" extra; after that, only
     * doSwitchMode flips it.
     */
    private boolean isEditionMode = true;

    public RichTextEditPanel getEditPanel()
    {
        return editPanel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // on renseigne la configuration
        Bundle extras = getIntent().getExtras();
        // Without extras or an EXTRA_UID, setup stops before any layout is set, so editPanel stays
        // null and the null check in doSaveData skips saving on pause.
        if (extras == null || !extras.containsKey(Intent.EXTRA_UID)) {
            return;
        }
        int noteId = extras.getInt(Intent.EXTRA_UID);
        if (extras.containsKey("isEditionMode")) {
            isEditionMode = extras.getBoolean("isEditionMode");
        }

        // on charge la note
        controller = new NoteEditorController(this);
        // loadNote returns false when no note matches the id; setup then stops the same way,
        // leaving editPanel null.
        if (!controller.loadNote(noteId)) {
            return;
        }

        setContentView(R.layout.rte_demo_1);

        // on initialise la barre de tool
        switchModeBtn = (Button) findViewById(R.id.note_toolbar_show);
        editInfoButton = (Button) findViewById(R.id.btn_note_edit);
        homeButton = (ImageView) findViewById(R.id.note_toolbar_home);
        noteTitleLbl = (TextView) findViewById(R.id.note_toolbar_title);

        switchModeBtn.setOnClickListener(this);
        editInfoButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);

        // The RTApi is built and the shared editor manager initialised with the saved state before
        // any toolbar or the editor is configured against it.
        RTApi rtApi = new RTApi(this, new RTProxyImpl(this), new RTMediaFactoryImpl(
                this, true));
        RTEditorManager.getInstance().init(this, rtApi, savedInstanceState);

        ViewGroup panel = (ViewGroup) findViewById(R.id.rte_toolbar_container);
        HorizontalRTToolbar rtToolbar = (HorizontalRTToolbar) findViewById(R.id.rte_toolbar);
        // Each of the three toolbar ids may be missing from the layout, so each lookup is
        // null-checked; every toolbar found is bound to the same container panel.
        if (rtToolbar != null) {
            RTEditorManager.getInstance().configToolbar(panel, rtToolbar);
        }

        rtToolbar = (HorizontalRTToolbar) findViewById(R.id.rte_toolbar_character);
        if (rtToolbar != null) {
            RTEditorManager.getInstance().configToolbar(panel, rtToolbar);
        }

        rtToolbar = (HorizontalRTToolbar) findViewById(R.id.rte_toolbar_paragraph);
        if (rtToolbar != null) {
            RTEditorManager.getInstance().configToolbar(panel, rtToolbar);
        }

        // on paramètre le panel d'édition
        editPanel = (RichTextEditPanel) findViewById(R.id.rtEditText_1);
        RTEditorManager.getInstance().configEditor(editPanel);
        // The panel is switched into rich-text editing and filled with the note's stored content,
        // and the toolbar label shows the note's title.
        editPanel.setRichTextEditing(true, controller.getNote().getContent());
        noteTitleLbl.setText(controller.getNote().getTitle());

        editPanel.requestFocus();

        // lien
        LinkPopupManager.init(this, editPanel);

        if (!isEditionMode) {
            doSwitchMode();
        }
    }

    @Override
    public void onPause()
    {
        // Saving here, before super.onPause, stores the content on every way of leaving the
        // screen, not only through the home button.
        doSaveData();
        super.onPause();
    }

    private void doSwitchMode()
    {
        // Leaving edit mode makes the panel unfocusable and unclickable. Entering it restores
        // focus. Each branch sets the button label to the string for the other mode.
        if (isEditionMode) {
            isEditionMode = false;
            switchModeBtn.setText(R.string.note_editor_edition_mode_title);
            editPanel.setFocusable(false);
            editPanel.setClickable(false);
            editPanel.setFocusableInTouchMode(false);
            InputMethodManager manager = (InputMethodManager) getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            // The soft keyboard is hidden explicitly, because taking focusability away from the
            // panel does not close it.
            manager.hideSoftInputFromWindow(editPanel.getWindowToken(), 0);
        } else {
            isEditionMode = true;
            switchModeBtn.setText(R.string.note_editor_preview_mode_title);
            editPanel.setFocusable(true);
            editPanel.setClickable(true);
            editPanel.setFocusableInTouchMode(true);
            editPanel.requestFocus();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.btn_note_edit: {
                doOpenTitleEditPopup();
                break;
            }
            case R.id.note_toolbar_home: {
                doSaveData();
                finish();
                break;
            }
            case R.id.note_toolbar_show:
                doSwitchMode();
                break;
        }
    }

    private void doSaveData()
    {
        // editPanel is only null when onCreate stopped early, and then there is nothing to save.
        if (editPanel == null) {
            return;
        }
        // The preview thumbnail is captured from the panel's current drawing before the HTML is
        // stored. The note is then pushed, and RESULT_OK tells the caller that a save happened.
        controller.doSavePreviewThumb();
        String content = editPanel.getText(RTFormat.HTML);
        controller.getNote().setContent(content);
        controller.updateNote();
        setResult(Activity.RESULT_OK);
    }

    private void doOpenTitleEditPopup()
    {
        PopupBuilder builder = new PopupBuilder(this);
        builder.setTitle(getString(R.string.note_update_dialog_title));

        LayoutInflater inflater = getLayoutInflater();
        View content = inflater.inflate(R.layout.popup_document_create_note, null);
        builder.setContent(content);

        View footer = inflater.inflate(R.layout.popup_shared_footer_valid_finish_cancel, null);
        builder.setFooter(footer);

        final AlertDialog dialog = builder.create();

        final EditText titleTxt = (EditText) content.findViewById(R.id.popup_document_title);
        // mise à jour de l'ui
        titleTxt.setText(controller.getNote().getTitle());

        footer.findViewById(R.id.popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        footer.findViewById(R.id.popup_finish).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The field is looked up again from the shown dialog. Blank input such as "   "
                // trims to empty and gets an error background and red text, and the dialog stays
                // open.
                EditText titleTxt = (EditText) dialog.findViewById(R.id.popup_document_title);
                String title = titleTxt.getText().toString();
                if (title == null || title.trim().isEmpty()) {
                    titleTxt.setBackgroundResource(R.drawable.edittext_error);
                    titleTxt.setTextColor(getResources().getColor(R.color.red));
                } else {
                    // The new title is only set on the in-memory note here; it reaches storage
                    // when doSaveData later calls updateNote.
                    controller.getNote().setTitle(title);
                    setTitle(controller.getNote().getTitle());
                    noteTitleLbl.setText(controller.getNote().getTitle());
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }
}

/*
 * Writes, renames, lists and deletes a book's notes by working the workspace's notes list and the
 * NoteEditorActivity it starts. notesList installs the book and switches a new workspace to that
 * book's notes. newNote fills the title popup of the "New note" cell, and editor builds the editor
 * from the intent that was started. The checks read the titles in the grid and the notes reloaded
 * from NoteDataManager, including the stored rich text, and they cover blank titles being refused
 * at creation and on rename.
 */
package com.welvitia.editors.note;

import static com.welvitia.testsupport.AnnotationFixtures.EAN;
import static com.welvitia.testsupport.AnnotationFixtures.installedBook;
import static com.welvitia.testsupport.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.welvitia.documents.CoreDataManager;
import com.welvitia.documents.note.NoteItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.workspaces.personal.PersonalWorkspaceActivity;
import com.welvitia.workspaces.personal.PersonalWorkspaceController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/** A book's notes, written in NoteEditorActivity from the notes list of the workspace. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /** The workspace showing the notes of the installed book, as its book documents open them. */
    private static PersonalWorkspaceActivity notesList() throws Exception {
        installedBook();
        PersonalWorkspaceActivity workspace = Robolectric.buildActivity(PersonalWorkspaceActivity.class, new Intent())
                .setup().get();
        settle(300);
        // Switches the workspace to the notes of the installed book's EAN. The settle lets the
        // grid refill.
        PersonalWorkspaceController.getInstance().startBookNotesContext(EAN);
        settle(300);
        return workspace;
    }

    private static GridView grid(PersonalWorkspaceActivity workspace) {
        return (GridView) workspace.findViewById(R.id.document_collection);
    }

    /** The "New note" cell, then the title popup; returns the popup. */
    private static Dialog newNote(PersonalWorkspaceActivity workspace, String title) {
        // Grid child 0 is the "New note" cell.
        grid(workspace).getChildAt(0).performClick();
        settle(100);
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.popup_document_title)).setText(title);
        popup.findViewById(R.id.popup_finish).performClick();
        settle(100);
        // The popup is returned so callers can check whether it stayed open.
        return popup;
    }

    private static NoteEditorActivity editor(PersonalWorkspaceActivity workspace) {
        // Each call consumes one started intent, checks that it targets NoteEditorActivity, and
        // builds the editor from it.
        Intent next = shadowOf(workspace).getNextStartedActivity();
        assertEquals(NoteEditorActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(NoteEditorActivity.class, next).setup().get();
    }

    private static List<String> listed(PersonalWorkspaceActivity workspace) {
        List<String> titles = new ArrayList<>();
        GridView grid = grid(workspace);
        // Starts at 1 to skip the "New note" cell.
        for (int i = 1; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.document_item_text)).getText().toString());
        }
        return titles;
    }

    private static List<NoteItemModel> notes() {
        // loadAll runs before getItems so the list reflects the store after the editors closed.
        CoreDataManager.getInstance().getNoteDataManager().loadAll();
        return CoreDataManager.getInstance().getNoteDataManager().getItems();
    }

    @Test
    public void notesAreWrittenRenamedListedNewestFirstAndDeleted() throws Exception {
        PersonalWorkspaceActivity workspace = notesList();

        newNote(workspace, "Water cycle");
        NoteEditorActivity note = editor(workspace);
        EditText text = (EditText) note.findViewById(R.id.rtEditText_1);
        text.setText("Evaporation makes clouds");
        // Selects characters 0 to 11, the word "Evaporation", so that bold is expected to be
        // stored as "<b>Evaporation</b> makes clouds".
        text.setSelection(0, "Evaporation".length());
        note.findViewById(R.id.toolbar_bold).performClick();
        // The edit button opens the same title popup, now used for renaming.
        note.findViewById(R.id.btn_note_edit).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.popup_document_title)).setText("The water cycle");
        rename.findViewById(R.id.popup_finish).performClick();
        assertEquals("The water cycle", ((TextView) note.findViewById(R.id.note_toolbar_title)).getText().toString());
        // The home button finishes the editor.
        note.findViewById(R.id.note_toolbar_home).performClick();
        assertTrue(note.isFinishing());

        newNote(workspace, "Rain");
        NoteEditorActivity second = editor(workspace);
        ((EditText) second.findViewById(R.id.rtEditText_1)).setText("Drops fall");
        second.findViewById(R.id.note_toolbar_home).performClick();
        settle(100);

        List<NoteItemModel> kept = notes();
        assertEquals(2, kept.size());
        // The store's order is not asserted, so the renamed note is picked by its title.
        NoteItemModel first = kept.get(0).getTitle().equals("Rain") ? kept.get(1) : kept.get(0);
        assertEquals("The water cycle", first.getTitle());
        assertEquals(EAN, first.getEpubEan());
        assertTrue(first.getContent(), first.getContent().contains("<b>Evaporation</b> makes clouds"));
        // The grid lists the newest note first.
        assertEquals("[Rain, The water cycle]", listed(workspace).toString());

        // Children are 0 "New note", 1 "Rain" and 2 "The water cycle", so this deletes the renamed
        // note and leaves "[Rain]".
        grid(workspace).getChildAt(2).findViewById(R.id.context_menu_btn).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertEquals("[Rain]", listed(workspace).toString());
        assertEquals(1, notes().size());
    }

    @Test
    public void aBlankTitleIsRefusedWhenANoteIsCreatedOrRenamed() throws Exception {
        PersonalWorkspaceActivity workspace = notesList();
        // Two spaces count as a blank title.
        Dialog popup = newNote(workspace, "  ");
        assertTrue(popup.isShowing());
        // No editor is started and no note is stored for the refused title.
        assertNull(shadowOf(workspace).getNextStartedActivity());
        assertTrue(notes().isEmpty());

        // The refused popup is still open, so it is dismissed before the next note is made.
        popup.dismiss();
        newNote(workspace, "Rain");
        NoteEditorActivity note = editor(workspace);
        note.findViewById(R.id.btn_note_edit).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.popup_document_title)).setText("");
        // An empty rename is refused as well, and the dialog stays open.
        rename.findViewById(R.id.popup_finish).performClick();
        assertTrue(rename.isShowing());
        note.findViewById(R.id.note_toolbar_home).performClick();
        // The stored title remains the one given at creation.
        assertEquals("Rain", notes().get(0).getTitle());
    }
}

/*
 * Checks saving the user's data to the sync server from the library drawer, restoring it, and how
 * call failures are shown. Each test starts the stubs and a new process, signs a user in, then
 * drives the sync dialog the drawer opens. documents() reduces the notes, folders, drawings and
 * the book's lastPage context to sorted text lines, so a restore is checked by comparing two
 * snapshots. serverError finds a showing "Server error" popup among Robolectric's shown dialogs.
 */
package com.welvitia.sync;

import static com.welvitia.testsupport.PlatformUsers.signIn;
import static com.welvitia.testsupport.TestSupport.connectedUser;
import static com.welvitia.testsupport.TestSupport.newProcess;
import static com.welvitia.testsupport.TestSupport.settle;
import static com.welvitia.testsupport.TestSupport.startServers;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.dralavio.models.User;
import com.welvitia.biblio.BiblioActivity;
import com.welvitia.context.freedocuments.FreeDocumentsItemsManager;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.documents.folder.FolderItemModel;
import com.welvitia.documents.graphic.GraphicItemModel;
import com.welvitia.documents.note.NoteItemModel;
import com.welvitia.documents.pagecontext.PageContextItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.model.DocumentBackground;
import com.welvitia.testsupport.Library;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubservers.PublisherAccounts;
import stubservers.SyncServer;

/**
 * The user's notes, documents, tags and reading state saved to the sync server from the
 * library's drawer, and restored from it.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private static final String EAN = "9781234567897";

    @Before
    public void servers() throws Exception {
        startServers();
        newProcess();
    }

    /** The library's drawer entry pressed, and the sync dialog it opens. */
    private static Dialog openSyncDialog(BiblioActivity library) {
        // The drawer entry opens the dialog as a SyncDialogFragment after a short settle, and the
        // helper returns that fragment's dialog.
        Library.drawerEntry(library, R.id.drawer_save_restore);
        settle(100);
        for (Fragment fragment : library.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SyncDialogFragment) {
                return ((SyncDialogFragment) fragment).getDialog();
            }
        }
        // This is reached only when no fragment of that type is attached.
        throw new AssertionError("no sync dialog");
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The user's documents and page state as the database holds them, one a line. */
    private static List<String> documents() {
        // Each item becomes one line, and sorting makes the comparison independent of the order
        // the managers list them in.
        CoreDataManager data = CoreDataManager.getInstance();
        List<String> lines = new ArrayList<>();
        for (NoteItemModel note : data.getNoteDataManager().getAll()) {
            lines.add("note " + note.getTitle() + " [" + note.getTagSentence() + "] " + note.getEpubEan() + " " + note.getContent());
        }
        for (FolderItemModel folder : data.getFolderDataManager().getAll()) {
            lines.add("folder " + folder.getTitle() + " [" + folder.getTagSentence() + "]");
        }
        for (GraphicItemModel drawing : data.getGraphicDataManager().getAll()) {
            lines.add("drawing " + drawing.getTitle() + " in " + drawing.getFolder().getTitle() + " " + drawing.getBackgroundPortraitUrl());
        }
        PageContextItemModel lastPage = data.getPageContextDataManager().load(EAN, "lastPage");
        lines.add("page context " + (lastPage == null ? null : lastPage.getValue())); // none while a restore runs
        Collections.sort(lines);
        return lines;
    }

    /** The server error popup, when one is showing. */
    private static AlertDialog serverError() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only an AlertDialog that is still showing and whose title is exactly "Server error"
            // counts.
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && "Server error".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void theDataSavedFromTheDrawerIsRestoredInPlaceOfWhatChangedSince() throws Exception {
        User platform = signIn(connectedUser("u-46", "alice", "pupil"), "Alice", "Martin");
        FreeDocumentsItemsManager documents = new FreeDocumentsItemsManager();
        // The saved state has a tagged note, a note tied to the book's EAN, a tagged folder, a
        // drawing in that folder and lastPage 12.
        NoteItemModel note = documents.createNote("Revision");
        note.setContent("<p>Pythagoras</p>");
        note.setTagSentence("maths exam");
        note.push();
        NoteItemModel bookNote = documents.createNote("Chapter 2");
        bookNote.setContent("<p>to read</p>");
        bookNote.setEpubEan(EAN);
        bookNote.push();
        FolderItemModel folder = CoreDataManager.getInstance().getFolderDataManager().create();
        folder.setTitle("Geometry");
        folder.setTagSentence("shapes");
        folder.push();
        GraphicItemModel drawing = documents.createGraphic("Triangle", new Rect(600, 800), DocumentBackground.GRID, Color.WHITE);
        drawing.setFolder(folder);
        drawing.push();
        CoreDataManager.getInstance().getPageContextDataManager().save(EAN, "lastPage", "12");
        List<String> saved = documents();

        BiblioActivity library = Library.open(null);
        Dialog sync = openSyncDialog(library);
        // The save counts as done only once the server holds the user's document and the dialog
        // says "Last saved on".
        sync.findViewById(R.id.save).performClick();
        waitFor("the data on the sync server", () -> SyncServer.document(platform.getUserId()) != null);
        waitFor("the saved state shown", () -> text(sync, R.id.sync_info).startsWith("Last saved on "));
        assertTrue(SyncServer.document(platform.getUserId()).contains("\"personal_space\""));

        CoreDataManager data = CoreDataManager.getInstance();
        // Everything saved is changed afterwards: three items deleted, a note added and lastPage
        // moved to 30.
        data.getNoteDataManager().delete(note);
        data.getGraphicDataManager().delete(drawing);
        data.getFolderDataManager().delete(folder);
        documents.createNote("Written later");
        data.getPageContextDataManager().save(EAN, "lastPage", "30");

        sync.findViewById(R.id.restore).performClick();
        settle(100);
        // Restore asks for confirmation first, in the latest dialog shown.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.popup_yes).performClick();
        // The restore must bring back exactly the saved snapshot, which means the deleted items
        // return, "Written later" goes and lastPage is 12 again.
        waitFor("the saved data back", () -> documents().equals(saved));
    }

    @Test
    public void aFailedCallIsShownAsAServerErrorButARefusedTokenIsLeftToTheRenewal() throws Exception {
        User platform = signIn(connectedUser("u-46", "alice", "pupil"), "Alice", "Martin");
        BiblioActivity library = Library.open(null);
        Dialog sync = openSyncDialog(library);
        // With nothing saved yet, opening the dialog shows the server error popup, which is
        // dismissed before saving.
        waitFor("nothing saved yet, shown as a server error", () -> serverError() != null);
        serverError().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        sync.findViewById(R.id.save).performClick();
        waitFor("the saved state shown", () -> text(sync, R.id.sync_info).startsWith("Last saved on "));
        sync.findViewById(R.id.popup_title_close).performClick();

        // The account is logged in again on the publisher stub, then the reopened dialog must show
        // the last save with no server error popup and Save still enabled.
        PublisherAccounts.Account account = PublisherAccounts.byUserId(platform.getUserId());
        PublisherAccounts.logIn(account.login, account.password);
        Dialog again = openSyncDialog(library);
        waitFor("the info with the renewed token", () -> text(again, R.id.sync_info).startsWith("Last saved on "));
        assertNull(serverError());
        assertTrue(again.findViewById(R.id.save).isEnabled());
    }
}

/*
 * Sends command links to the library through Library.open and checks what follows: the screens it
 * starts, the dialogs and toasts it shows, the current user in UserTable, the book folders on
 * disk, and the tokens that ReaderService reports as freed. Before each test, a new process is set
 * up with user u-1 connected and two books extracted. started drains the activities the library
 * starts until one matches the expected action or class, so the permission requests made along the
 * way are skipped.
 */
package com.welvitia.hereaderepubv2;

import static com.welvitia.testsupport.TestSupport.connectedUser;
import static com.welvitia.testsupport.TestSupport.context;
import static com.welvitia.testsupport.TestSupport.newProcess;
import static com.welvitia.testsupport.TestSupport.startServers;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static com.welvitia.testsupport.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.welvitia.biblio.BiblioActivity;
import com.welvitia.db.UserTable;
import com.welvitia.reader.EPUBReaderActivity;
import com.welvitia.reader.PopupDisplayerActivity;
import com.welvitia.testsupport.BookFolder;
import com.welvitia.testsupport.Library;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubservers.ReaderService;

/** The ene:// command links, received by SplashScreen and carried out by the library. */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest {

    /**
     * The EANs of the two installed books. Each book is extracted into a folder named after its
     * EAN.
     */
    private static final String MATHS = "9781234567897";
    private static final String FRENCH = "9781234567880";

    private File books;

    @Before
    public void aConnectedUserWithTwoInstalledBooks() throws Exception {
        startServers();
        newProcess();
        BookFolder.install(connectedUser("u-1", "alice", "pupil"), new BookFolder(MATHS, "Maths 6e"),
                new BookFolder(FRENCH, "Français 6e"));
        // The private directory that holds the extracted books. The file checks below build their
        // paths from it.
        books = context().getDir("extractedepubs", Context.MODE_PRIVATE);
    }

    /** The next screen the library started for that action (the permission requests left aside). */
    private static Intent started(BiblioActivity library, String action) {
        // A one-element array, so the lambda can hand the match back.
        Intent[] found = new Intent[1];
        waitFor("a screen started", () -> {
            // Takes started intents until one matches by action or by component class name. Each
            // non-matching intent is consumed and dropped, so a later call sees only what came
            // after.
            for (Intent i; found[0] == null && (i = shadowOf(library).getNextStartedActivity()) != null; ) {
                found[0] = action.equals(i.getAction()) || i.getComponent() != null && action.equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void openShowsTheBookAtThePage() {
        BiblioActivity library = Library.open("ene://open?ean=" + MATHS + "&page=3");

        Intent reader = started(library, EPUBReaderActivity.class.getName());
        // The page from the link is passed on unchanged; -1 would mean the extra is missing.
        assertEquals(3, reader.getIntExtra(EPUBReaderActivity.EXTRA_SHOW_PAGE, -1));
        assertEquals(new File(books, MATHS).getPath(), reader.getStringExtra(EPUBReaderActivity.TAG_DIR));
    }

    @Test
    public void openResourceShowsTheBooksResource() throws Exception {
        // A resource list with id r-12 is written into the book before the link names that id.
        write(books, MATHS + "/META-INF/ressources.xml", "<ressources><ressource id=\"r-12\" type=\"image\""
                + " href=\"res/map.jpg\"><titre>Map of Europe</titre></ressource></ressources>");

        BiblioActivity library = Library.open("ene://open-resource?ean=" + MATHS + "&resourceID=r-12");

        Intent popup = started(library, PopupDisplayerActivity.class.getName());
        // The saved state carries the resource, including its title.
        assertEquals(MATHS, popup.getStringExtra("saved_state_epub_ean"));
        assertTrue(popup.getStringExtra("saved_state"), popup.getStringExtra("saved_state").contains("Map of Europe"));
    }

    @Test
    public void accountCommandsLogInLogOutOrOpenTheInstaller() {
        // A second account, u-7, is added for the login commands.
        ReaderService.add("u-7", "anne", "pw", "pupil");

        Library.open("ene://logout");
        // Logging out clears the current user, shows the connect dialog, and frees u-1's token on
        // the server.
        assertNull(UserTable.getCurrentUser());
        assertNotNull(Library.dialogWith(R.id.popup_connect));
        waitFor("alice's token freed", () -> ReaderService.freed().contains("u-1"));

        Library.open("ene://connection?userID=anne&password=pw");
        waitFor("anne connected", () -> UserTable.getCurrentUser() != null);
        assertEquals("u-7", UserTable.getCurrentUser().UIDUser);

        // The install command also logs out, then shows the installation-end dialog.
        Library.open("ene://install");
        assertNull(UserTable.getCurrentUser());
        assertNotNull(Library.dialogWith(R.id.popup_connect));
        assertTrue(Library.shownDialogs().contains(context().getString(R.string.dialog_epub_scanner_installation_end_title)));
    }

    @Test
    public void commandsThatLogInStopAtTheLicenceRefusal() {
        ReaderService.add("u-7", "anne", "pw", "pupil");

        // Both links log in with credentials, and each one is run on its own library.
        for (String link : new String[] {"ene://open?ean=" + MATHS + "&userID=anne&password=pw",
                "ene://connectionAndInstall?userID=anne&password=pw&path='file:///sdcard/books/'"}) {
            BiblioActivity library = Library.open(link);

            waitFor("the licence refusal", () -> Library.dialogWith(R.id.popup_content_alert) != null);
            assertEquals("u-7", UserTable.getCurrentUser().UIDUser);
            // Apart from permission requests, nothing is started, so the book does not open before
            // the licence is answered.
            for (Intent i; (i = shadowOf(library).getNextStartedActivity()) != null; ) {
                assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", i.getAction());
            }
            ((AlertDialog) Library.dialogWith(R.id.popup_content_alert)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs the work the click posted. After that, no user is
            // connected.
            ShadowLooper.idleMainLooper();
            assertNull(UserTable.getCurrentUser());
        }
    }

    @Test
    public void removeBooksAndCleanDeleteTheBooksAndCleanFreesTheTokens() {
        // Cleaning with an EAN deletes only that book's files, and the other book stays.
        Library.open("ene://clean?ean=" + FRENCH);
        assertFalse(new File(books, FRENCH + "/META-INF/container.xml").exists());
        assertTrue(new File(books, MATHS + "/META-INF/container.xml").exists());

        Library.open("ene://removebooks");
        // The toast is the sign that the deletion has finished.
        waitFor("the books deleted", () -> context().getString(R.string.epubs_was_deleted).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(books, MATHS + "/META-INF/container.xml").exists());

        // Cleaning without an EAN frees the connected user's token.
        Library.open("ene://clean");
        waitFor("alice's token freed", () -> ReaderService.freed().contains("u-1"));
    }

    @Test
    public void diagWritesTheReportMail() {
        BiblioActivity library = Library.open("ene://diag?email='help@school.example'");

        Intent mail = started(library, Intent.ACTION_SENDTO);
        assertEquals("mailto", mail.getData().getScheme());
        // The quotes around the address in the link are not part of the recipient.
        assertEquals("help@school.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Diagnostic report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String report = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The report lists each installed book's title and EAN along with the backend line.
        assertTrue(report, report.contains("Maths 6e") && report.contains(MATHS) && report.contains("Français 6e")
                && report.contains("Backend: Prod"));
    }
}

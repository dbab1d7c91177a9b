/*
 * Tests the library's scan of device files, which installs the book archives it finds and reports
 * those it cannot read. The test lays out three files in the app's files directory and a
 * subfolder. One is an owned book encrypted with its product key and one an unowned book encrypted
 * with the default key. The third is not a book. scan() opens the settings menu, picks the scan,
 * confirms it and waits for the finished title. row() then reads each file's result from the
 * dialog's list. Installed books are checked on disk and in their rows.
 */
package com.welvitia.biblio;

import static com.welvitia.testsupport.Device.grantPermissions;
import static com.welvitia.testsupport.TestSupport.connectedUser;
import static com.welvitia.testsupport.TestSupport.context;
import static com.welvitia.testsupport.TestSupport.ownBook;
import static com.welvitia.testsupport.TestSupport.product;
import static com.welvitia.testsupport.TestSupport.startServers;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.testsupport.BookFiles;
import com.welvitia.testsupport.Library;
import com.welvitia.testsupport.Shelf;
import com.welvitia.user.models.UserAuthentification.UserDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;

/** Install the books found on the device (EPubScanner and its dialog). */
@RunWith(RobolectricTestRunner.class)
public class DeviceBooksTest {

    static final String OWNED = "9782000000066";
    static final String UNKNOWN = "9782000000073";
    static final String BROKEN = "9782000000080";
    /**
     * Key given with the owned product and used to encrypt its archive; the two must match.
     */
    static final String KEY = "Y2xlLWR1LWxpdnJl";

    @Before
    public void setUp() throws Exception {
        startServers();
        grantPermissions();
    }

    @Test
    public void theScanInstallsTheBooksFoundOnTheDeviceAndReportsTheUnreadableOne() throws Exception {
        UserDetails user = connectedUser("u-1", "alice", "pupil");
        ownBook(user, product(OWNED, "Musique 6e", "2099-12-31 00:00:00").put("HashKey", KEY));
        File files = context().getFilesDir();
        Files.write(new File(files, OWNED + ".datas.binary").toPath(),
                BookFiles.heeb(BookFiles.book(OWNED, "Musique 6e"), KEY));
        // Placing a file in a subfolder checks that the scan looks inside folders.
        new File(files, "usb").mkdirs();
        Files.write(new File(files, "usb/" + UNKNOWN + ".datas.binary").toPath(),
                BookFiles.heeb(BookFiles.book(UNKNOWN, "Latin 3e"), BookFiles.DEFAULT_KEY));
        Files.write(new File(files, BROKEN + ".datas.binary").toPath(), "not a book".getBytes());
        BiblioActivity library = Library.open(null);

        Dialog scan = scan(library);

        RecyclerView found = scan.findViewById(R.id.recyclerView);
        // One row per file found, the unreadable one included.
        waitFor("three rows", () -> found.getChildCount() == 3);
        assertEquals("", row(found, OWNED));
        assertEquals("", row(found, UNKNOWN));
        assertEquals(library.getString(R.string.err_invalid_file_format), row(found, BROKEN));
        for (String ean : new String[] {OWNED, UNKNOWN}) {
            assertTrue(new File(Shelf.bookDir(ean), "OEBPS/page1.xhtml").isFile());
            EPUBInfo row = Shelf.row(ean);
            assertTrue(row.isDownloaded());
        }
        assertEquals("Latin 3e", Shelf.row(UNKNOWN).getTitle());
        // A book the user does not own gets its EAN followed by "-ANDROID" as uid.
        assertEquals(UNKNOWN + "-ANDROID", Shelf.row(UNKNOWN).getUid());
        // Nothing from the unreadable file is extracted.
        assertFalse(new File(Shelf.bookDir(BROKEN), "META-INF/container.xml").exists());
    }

    @Test
    public void aTitleWithAnAmpersandIsReadWholeFromThePackage() throws Exception {
        connectedUser("u-1", "alice", "pupil");
        Files.write(new File(context().getFilesDir(), UNKNOWN + ".datas.binary").toPath(),
                BookFiles.heeb(BookFiles.book(UNKNOWN, "Histoire &amp; Géographie 3e"), BookFiles.DEFAULT_KEY));
        scan(Library.open(null));

        assertEquals("Histoire & Géographie 3e", Shelf.row(UNKNOWN).getTitle());
    }

    /** The library's scan of the device, from its settings menu, confirmed: its dialog, once the scan has ended. */
    static Dialog scan(BiblioActivity library) {
        library.findViewById(R.id.settingsView).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener directly with the scan item, as a tap would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.scan));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the scan dialog replaces the confirmation before it is fetched.
        ShadowLooper.idleMainLooper();
        Dialog scan = ShadowDialog.getLatestDialog();
        TextView title = scan.findViewById(R.id.popup_title);
        // The dialog's title switches to this text only when the scan ends.
        waitFor("the scan's end", () -> "Installation finished".contentEquals(title.getText()));
        return scan;
    }

    /** The error shown on the book's row of the scan dialog ("" when none), its progress at 100 when installed. */
    static String row(RecyclerView list, String ean) {
        // Only rows attached as children are searched; a row not laid out would not be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (ean.contentEquals(((TextView) row.findViewById(R.id.eanView)).getText())) {
                TextView error = row.findViewById(R.id.errorView);
                if (error.getVisibility() != View.VISIBLE) {
                    // A row without a visible error must show a full progress bar.
                    assertEquals(100, ((ProgressBar) row.findViewById(R.id.progressView)).getProgress());
                    return "";
                }
                return error.getText().toString();
            }
        }
        throw new AssertionError("no row for " + ean);
    }
}

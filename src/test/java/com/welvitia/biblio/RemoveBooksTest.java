/*
 * Robolectric tests of removing downloaded books. Before each test a pupil owns two books with
 * distant licence dates, and both are installed. One test removes one book through its card menu
 * and then the rest through the drawer. It checks that the files, the stored row and the download
 * icon change only for the removed books. The other test opens a clean link through the splash
 * screen and checks that only the named book's files go before the library starts.
 */
package com.welvitia.biblio;

import static com.welvitia.testsupport.Device.grantPermissions;
import static com.welvitia.testsupport.TestSupport.connectedUser;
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
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.testsupport.Library;
import com.welvitia.testsupport.Shelf;
import com.welvitia.user.models.UserAuthentification.UserDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Remove one book, all books, and the "clean" link. */
@RunWith(RobolectricTestRunner.class)
public class RemoveBooksTest {

    /**
     * Product codes for the two owned books, used both to create them and to check their files and
     * stored rows.
     */
    static final String MATHS = "9782000000097";
    static final String FRANCAIS = "9782000000103";

    @Before
    public void setUp() throws Exception {
        startServers();
        UserDetails user = connectedUser("u-1", "alice", "pupil");
        // Both books are installed with live licences, so neither starts with a download icon.
        ownBook(user, product(MATHS, "Maths 6e", "2099-12-31 00:00:00"),
                product(FRANCAIS, "Français 6e", "2099-12-31 00:00:00"));
        Shelf.installed(MATHS, "Maths 6e");
        Shelf.installed(FRANCAIS, "Français 6e");
    }

    /**
     * A visible download icon marks a book that is still owned but whose files are gone.
     */
    static boolean offersDownload(BiblioActivity library, String title) {
        return Shelf.card(library, title).findViewById(R.id.grid_epub_download_icon).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aBookIsRemovedFromItsCardThenAllFromTheMenu() {
        grantPermissions();
        BiblioActivity library = Library.open(null);

        Shelf.card(library, "Maths 6e").findViewById(R.id.card_options).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(menu.getMenu().findItem(R.id.delete).isVisible());
        // The delete item must be visible for an installed book; its listener is called directly
        // and the confirmation's positive button is pressed.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Removal finishes asynchronously, so the test waits for the icon before checking the
        // files, the stored row and the untouched second book.
        waitFor("Maths 6e offered for download", () -> offersDownload(library, "Maths 6e"));
        assertFalse(Shelf.extracted(MATHS));
        assertFalse(Shelf.row(MATHS).isDownloaded());
        assertTrue(Shelf.extracted(FRANCAIS));
        assertFalse(offersDownload(library, "Français 6e"));

        // The drawer entry removes every remaining book after its own yes popup and ends with the
        // deleted toast.
        Library.drawerEntry(library, R.id.drawer_delete_epubs);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.popup_yes).performClick();

        waitFor("Français 6e offered for download", () -> offersDownload(library, "Français 6e"));
        assertFalse(Shelf.extracted(FRANCAIS));
        assertFalse(Shelf.row(FRANCAIS).isDownloaded());
        assertEquals(library.getString(R.string.epubs_was_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCleanLinkRemovesTheBooksFilesBeforeTheLibraryOpens() {
        // The splash screen handles the clean link, removing only the named book's files before it
        // returns the intent that opens the library.
        Intent next = Library.splash("ene://clean?ean=" + MATHS);
        assertFalse(Shelf.extracted(MATHS));
        assertTrue(Shelf.extracted(FRANCAIS));

        // The library built from that returned intent therefore offers only Maths for download.
        BiblioActivity library = Robolectric.buildActivity(BiblioActivity.class, next).setup().get();
        assertTrue(offersDownload(library, "Maths 6e"));
        assertFalse(offersDownload(library, "Français 6e"));
    }
}

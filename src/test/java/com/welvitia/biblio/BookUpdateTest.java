/*
 * Tests how the platform's answer turns into update offers on the shelf, and the install of an
 * offered update. Setup stores a connected, signed-in user owning two books, installed at versions
 * 1.9 and 2.0. The test publishes 1.10 for the first and 2.0 again for the second. It expects only
 * the first to be offered, and it then follows the click through the download to the stored
 * version. The offer must treat 1.10 as newer than 1.9, so reading versions as decimal numbers
 * (1.1 below 1.9) would fail it.
 */
package com.welvitia.biblio;

import static com.welvitia.testsupport.Device.grantPermissions;
import static com.welvitia.testsupport.PlatformUsers.signIn;
import static com.welvitia.testsupport.TestSupport.connectedUser;
import static com.welvitia.testsupport.TestSupport.context;
import static com.welvitia.testsupport.TestSupport.ownBook;
import static com.welvitia.testsupport.TestSupport.product;
import static com.welvitia.testsupport.TestSupport.startServers;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.db.EPUBTable;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.testsupport.BookFiles;
import com.welvitia.testsupport.Device;
import com.welvitia.testsupport.Library;
import com.welvitia.testsupport.Shelf;
import com.welvitia.user.models.UserAuthentification.UserDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubservers.FileServer;
import stubservers.UpdateServer;

/** The update flags set from the platform's answer, and the update installed from its URL. */
@RunWith(RobolectricTestRunner.class)
public class BookUpdateTest {

    static final String MATHS = "9782000000110";
    static final String FRANCAIS = "9782000000127";
    static final String NEW_MATHS = "http://files.publisher.example/books/" + MATHS + "-1.10.datas.binary";

    @Before
    public void setUp() throws Exception {
        startServers();
        grantPermissions();
        UserDetails user = connectedUser("u-1", "alice", "pupil");
        signIn(user, "Alice", "Martin");
        ownBook(user, product(MATHS, "Maths 6e", "2099-12-31 00:00:00"),
                product(FRANCAIS, "Français 6e", "2099-12-31 00:00:00"));
        installedVersion(MATHS, "Maths 6e", "1.9");
        installedVersion(FRANCAIS, "Français 6e", "2.0");
    }

    /**
     * Installs the book, then overwrites the version stored in its row through an upsert.
     */
    static void installedVersion(String ean, String title, String version) throws Exception {
        Shelf.installed(ean, title);
        EPUBInfo row = Shelf.row(ean);
        row.setVersion(version);
        EPUBTable.upsert(context(), row);
    }

    /**
     * The update control of the book's shelf card.
     */
    static View update(BiblioActivity library, String title) {
        return Shelf.card(library, title).findViewById(R.id.grid_epub_update);
    }

    @Test
    public void aNewerPublishedVersionIsOfferedAndInstalledFromItsUrl() throws Exception {
        UpdateServer.publish(MATHS, "1.10", NEW_MATHS, "2026-03-02 09:30:00", "Corrected exercises");
        UpdateServer.publish(FRANCAIS, "2.0", "http://files.publisher.example/books/" + FRANCAIS + "-2.0.datas.binary",
                "2026-01-05 08:00:00", "Same version");
        FileServer.put("/books/" + MATHS + "-1.10.datas.binary", BookFiles.zip(BookFiles.book(MATHS, "Maths 6e")));
        Device.otherAppsDownload(true);
        BiblioActivity library = Library.open(null);

        waitFor("the update offered", () -> update(library, "Maths 6e").getVisibility() == View.VISIBLE);
        // The same version leaves the control INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, update(library, "Français 6e").getVisibility());
        View about = LibraryBooksTest.about(library, "Maths 6e").findViewById(R.id.availableLayout);
        assertEquals(View.VISIBLE, about.getVisibility());
        assertEquals("1.10", ((TextView) about.findViewById(R.id.update_version)).getText().toString());
        assertEquals("Corrected exercises", ((TextView) about.findViewById(R.id.update_infos)).getText().toString());
        // The published timestamp is shown as day/month/year.
        assertEquals("02/03/2026", ((TextView) about.findViewById(R.id.update_date)).getText().toString());

        update(library, "Maths 6e").performClick();
        // The click queues only the new version's URL.
        assertEquals(Arrays.asList(NEW_MATHS), Device.completeDownloads(1));
        // Waits for both the stored version and the extracted files, since the row can change
        // before extraction ends.
        waitFor("version 1.10 installed", () -> "1.10".equals(Shelf.row(MATHS).getVersion()) && Shelf.extracted(MATHS));
        assertTrue(Shelf.row(MATHS).isDownloaded());
        // The other book keeps its version.
        assertEquals("2.0", Shelf.row(FRANCAIS).getVersion());
    }
}

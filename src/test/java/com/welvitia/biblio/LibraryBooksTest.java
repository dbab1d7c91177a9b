/*
 * Robolectric tests of the library screen for a connected pupil. Before each test the stub servers
 * start, permissions are granted and a user signs in. Each test then gives that user products with
 * licence end dates and opens the library. The tests check each book's card text and markers, the
 * saved cover or list mode, the empty message, the About dialog, and that an expired book neither
 * opens nor downloads. They also check that a book carrying a web reader label opens in the web
 * activity, but not without a network. The helpers tap a cover through the grid and reach a card's
 * About dialog through its options menu.
 */
package com.welvitia.biblio;

import static android.os.Looper.getMainLooper;
import static com.welvitia.testsupport.Device.grantPermissions;
import static com.welvitia.testsupport.Device.network;
import static com.welvitia.testsupport.TestSupport.connectedUser;
import static com.welvitia.testsupport.TestSupport.context;
import static com.welvitia.testsupport.TestSupport.ownBook;
import static com.welvitia.testsupport.TestSupport.product;
import static com.welvitia.testsupport.TestSupport.startServers;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.EPUBReaderActivity;
import com.welvitia.reader.WebActivity;
import com.welvitia.testsupport.Library;
import com.welvitia.testsupport.Shelf;
import com.welvitia.user.models.UserAuthentification.UserDetails;
import com.welvitia.utils.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The library's books, book information and the expired-licence refusal, online books. */
@RunWith(RobolectricTestRunner.class)
public class LibraryBooksTest {

    /**
     * Product codes passed to product() and used to find installed books; the online code is also
     * a path segment of its page address.
     */
    static final String MATHS = "9782000000035";
    static final String SCIENCES = "9782000000042";
    static final String ONLINE = "9782000000059";
    static final String ONLINE_URL = "https://online.publisher.example/books/" + ONLINE + "/index.html";

    /**
     * Set anew by setUp before each test and used as the owner in every ownBook call.
     */
    UserDetails user;

    @Before
    public void setUp() throws Exception {
        startServers();
        grantPermissions();
        user = connectedUser("u-1", "alice", "pupil");
    }

    /** Maths 6e installed with a licence to 2099, Sciences 5e whose licence ended in 2020. */
    void ownMathsAndExpiredSciences() throws Exception {
        // Both books are owned, but only Maths gets installed files, so Sciences is both expired
        // and not downloaded.
        ownBook(user, product(MATHS, "Maths 6e", "2099-12-31 00:00:00"),
                product(SCIENCES, "Sciences 5e", "2020-06-30 00:00:00"));
        Shelf.installed(MATHS, "Maths 6e");
    }

    /**
     * Reads a card's info line: for an installed book it starts with the size, and for an expired
     * one it holds only the end date.
     */
    static String info(View card) {
        return ((TextView) card.findViewById(R.id.card_info)).getText().toString();
    }

    @Test
    public void theLibraryShowsTheUsersBooksInCoverModeWithTheExpiredLicenceMarked() throws Exception {
        ownMathsAndExpiredSciences();
        BiblioActivity library = Library.open(null);

        View maths = Shelf.card(library, "Maths 6e");
        // The installed book shows its size as 0 Mo, and the date is written as day, short month
        // and year with no space before the year.
        assertEquals("0 Mo - Licence expires on 31 Dec2099", info(maths));
        assertEquals(View.GONE, maths.findViewById(R.id.grid_epub_cover_expired).getVisibility());
        assertEquals(View.GONE, maths.findViewById(R.id.grid_epub_has_download).getVisibility());
        // The expired book gets the expired overlay and a download icon, while the installed one
        // shows neither.
        View sciences = Shelf.card(library, "Sciences 5e");
        assertEquals("Licence expired 30 Jun2020", info(sciences));
        assertEquals(View.VISIBLE, sciences.findViewById(R.id.grid_epub_cover_expired).getVisibility());
        assertEquals(View.VISIBLE, sciences.findViewById(R.id.grid_epub_download_icon).getVisibility());
        assertEquals(View.GONE, library.findViewById(R.id.biblio_list_empty).getVisibility());
        // No mode was saved before opening, so the library stores cover mode as the chosen one.
        assertTrue(SharedPrefs.getPreferences(context()).getBoolean("biblio_cover_mode", false));
    }

    @Test
    public void listModeStaysChosenAndShowsTheSameBooks() throws Exception {
        ownMathsAndExpiredSciences();
        // List mode saved before opening must survive: afterwards the preference reads false even
        // though the default passed to getBoolean is true.
        SharedPrefs.getEditor(context()).putBoolean("biblio_cover_mode", false).commit();
        BiblioActivity library = Library.open(null);

        assertEquals("0 Mo - Licence expires on 31 Dec2099", info(Shelf.card(library, "Maths 6e")));
        assertEquals("Licence expired 30 Jun2020", info(Shelf.card(library, "Sciences 5e")));
        assertFalse(SharedPrefs.getPreferences(context()).getBoolean("biblio_cover_mode", true));
    }

    @Test
    public void aUserWithoutBooksSeesTheEmptyMessage() {
        BiblioActivity library = Library.open(null);

        TextView empty = library.findViewById(R.id.biblio_list_empty);
        // The message becomes visible only once the library has found no products, so the test
        // waits for it instead of checking at once.
        waitFor("the empty message", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No book in your library", empty.getText().toString());
        assertEquals(0, ((GridView) library.findViewById(R.id.covers_grid)).getCount());
    }

    @Test
    public void bookInformationShowsTheLicenceAndAnExpiredBookDoesNotOpen() throws Exception {
        ownMathsAndExpiredSciences();
        BiblioActivity library = Library.open(null);

        Dialog about = about(library, "Maths 6e");
        assertEquals(MATHS, ((TextView) about.findViewById(R.id.popup_info_ean)).getText().toString());
        // The About dialog writes the date as day/month/year, unlike the card's wording.
        assertEquals("Licence expires on 31/12/2099",
                ((TextView) about.findViewById(R.id.popup_info_license)).getText().toString());
        about.dismiss();
        assertEquals("Licence expired",
                ((TextView) about(library, "Sciences 5e").findViewById(R.id.popup_info_license)).getText().toString());

        // Neither a tap on the expired cover nor a tap on its download icon may start an activity
        // or queue a DownloadManager request.
        click(library, "Sciences 5e");
        Shelf.card(library, "Sciences 5e").findViewById(R.id.grid_epub_download_icon).performClick();
        assertNull(shadowOf(library).getNextStartedActivity());
        assertEquals(0, shadowOf(context().getSystemService(android.app.DownloadManager.class)).getRequestCount());

        // The installed book with a live licence opens in the EPUB reader.
        click(library, "Maths 6e");
        Intent reader = shadowOf(library).getNextStartedActivity();
        assertEquals(EPUBReaderActivity.class.getName(), reader.getComponent().getClassName());
    }

    @Test
    public void anOnlineBookOpensInTheWebActivityAndNotWhenOffline() throws Exception {
        // The reader label and URL fields mark the product as a web book whose page is ONLINE_URL.
        ownBook(user, product(ONLINE, "Physique 3e", "2099-12-31 00:00:00")
                .put("readers_Label", "ENEWEB").put("URL", ONLINE_URL));
        BiblioActivity library = Library.open(null);

        click(library, "Physique 3e");
        Intent web = shadowOf(library).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        ShadowWebView.LoadData data = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadData();
        // a '#' in plain data would end the page's address: the page goes as base64
        assertEquals("base64", data.encoding);
        String html = new String(Base64.getDecoder().decode(data.data), StandardCharsets.UTF_8);
        // The page puts the book's address in a src attribute with #override=false appended.
        assertTrue(html, html.contains("src=\"" + ONLINE_URL + "#override=false\""));

        // The scores button opens the same address with ?tab=1 appended, passed as the url extra.
        Shelf.card(library, "Physique 3e").findViewById(R.id.grid_epub_scores).performClick();
        Intent scores = shadowOf(library).getNextStartedActivity();
        assertEquals(ONLINE_URL + "?tab=1", scores.getStringExtra("url"));

        // With the network cleared, a tap starts nothing and shows the no-internet alert instead.
        network(null);
        click(library, "Physique 3e");
        assertNull(shadowOf(library).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(library.getString(R.string.eneweb_no_internet_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.popup_content_alert)).getText().toString());
    }

    @Test
    public void anOnlineBookTogglingTheToolBarFromItsBridgeThreadMovesThePageOnTheMainThread() throws Exception {
        WebActivity book = Robolectric.buildActivity(WebActivity.class,
                WebActivity.getIntent(context(), ONLINE_URL, ONLINE)).setup().get();
        WebView page = book.findViewById(R.id.web_view);
        WebActivity.EneWebJavaScriptInterface bridge =
                (WebActivity.EneWebJavaScriptInterface) shadowOf(page).getJavascriptInterface("JSInterface");

        // The bridge call runs on another thread and is joined, yet the page has not moved until
        // the main looper is idled; only then does its Y reach the expected value, which shows the
        // move is posted to the main thread.
        Thread thread = new Thread(() -> bridge.notifyEvent("toggleNavbar", true));
        thread.start();
        thread.join();
        assertEquals(0f, page.getY(), 0f);
        shadowOf(getMainLooper()).idle();
        assertEquals(140f, page.getY(), 0f);
    }

    /** A tap on the book's cover. */
    static void click(BiblioActivity library, String title) {
        View card = Shelf.card(library, title);
        GridView grid = library.findViewById(R.id.covers_grid);
        // Fires the grid's item click with the card's own position, as a user tap on the cover
        // would.
        grid.performItemClick(card, grid.getPositionForView(card), 0);
        waitFor("the tap handled", () -> true);
    }

    /** The book's "About" from its card's menu. */
    static Dialog about(BiblioActivity library, String title) {
        // Opens the card's options menu, calls its listener directly with the About item, and
        // returns the latest dialog only after checking that it is showing.
        Shelf.card(library, title).findViewById(R.id.card_options).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.popup_menu_about));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}

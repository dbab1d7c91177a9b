/*
 * Exercises the reader activity on books installed by BookFolder and opened through
 * Library.openBook. The tests cover paging by thumbnail, by the go-to field and by the back
 * button, facing-page spreads, and the home button with a half-installed book. They also cover the
 * drawer's contents and resources, bookmarks and the schoolbag, the brightness and settings
 * popups, the web view of mixed textbooks, and switching between two books. setUp starts the
 * servers, begins a fresh process, grants permissions and connects one user before each test. The
 * helpers read what the reader shows: shownPage gives the markup last loaded into the current
 * page's web view, shownBook its base URL, paginer the go-to field, and text any TextView. Indexes
 * from getCurrentPage and the pager count from zero, while the go-to field shows page numbers that
 * count from one.
 */
package com.welvitia.reader;

import static com.welvitia.testsupport.TestSupport.connectedUser;
import static com.welvitia.testsupport.TestSupport.context;
import static com.welvitia.testsupport.TestSupport.describe;
import static com.welvitia.testsupport.TestSupport.ownBook;
import static com.welvitia.testsupport.TestSupport.product;
import static com.welvitia.testsupport.TestSupport.settle;
import static com.welvitia.testsupport.Device.grantPermissions;
import static com.welvitia.testsupport.TestSupport.newProcess;
import static com.welvitia.testsupport.TestSupport.startServers;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvitia.EPUB.EPUBSavedContext;
import com.welvitia.biblio.BiblioActivity;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.testsupport.BookFolder;
import com.welvitia.testsupport.Library;
import com.welvitia.user.models.UserAuthentification.UserDetails;
import com.welvitia.utils.JsInterfaceUtils;
import com.welvitia.utils.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Reading a book opened from the library: pages, drawer, bookmarks, settings, web view, a second book. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /**
     * This is the user connected in setUp, for whom each test installs its books.
     */
    private UserDetails user;

    @Before
    public void setUp() throws Exception {
        startServers();
        newProcess();
        grantPermissions();
        user = connectedUser("u-1", "alice", "pupil");
    }

    /** The page markup the reader put in the web view of the page shown. */
    static String shownPage(EPUBReaderActivity reader) {
        // The page fragment builds its markup after it is shown, so the helper waits for a
        // loadDataWithBaseURL call before it reads the data passed to it.
        WebView page = (WebView) reader.getCurrentPageFragment().getView().findViewById(R.id.epub_webview);
        waitFor("the page built", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    /** A 10-inch tablet held in landscape, where the reader's toolbar shows all its buttons. */
    static void tablet() {
        // Must be called before the book is opened, because the reader's layout is chosen from
        // these qualifiers when it is inflated.
        RuntimeEnvironment.setQualifiers("sw800dp-w1280dp-h800dp-xlarge-land-mdpi");
    }

    static String paginer(EPUBReaderActivity reader) {
        // Shows the page number counting from one, for example "1" while getCurrentPage is 0.
        return ((EditText) reader.findViewById(R.id.index_paginer)).getText().toString();
    }

    @Test
    public void aBookOpenedFromTheLibraryIsPagedThroughAndReopensAtTheLastPageRead() throws Exception {
        tablet();
        new BookFolder("9780000000011", "Geo 5e").install(user);
        ActivityController<EPUBReaderActivity> controller = Library.openBook("Geo 5e");
        EPUBReaderActivity reader = controller.get();

        // The book shows no spreads, so each of its six pages is one pager item and has one
        // thumbnail.
        assertEquals(6, reader.getPagerAdapter().getCount());
        assertTrue(shownPage(reader).contains("src=\"page1.xhtml"));
        assertEquals("1", paginer(reader));

        RecyclerView thumbs = (RecyclerView) reader.findViewById(R.id.reader_thumbs_container).findViewById(R.id.recyclerView);
        assertEquals(6, thumbs.getAdapter().getItemCount());
        // Adapter position 3 is the fourth thumbnail, so clicking it moves to index 3, and the
        // page shown loads page4.xhtml.
        thumbs.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(3, reader.getCurrentPage().intValue());
        assertTrue(shownPage(reader).contains("src=\"page4.xhtml"));

        EditText goTo = (EditText) reader.findViewById(R.id.index_paginer);
        goTo.requestFocus();
        // The shadow's focus is set as well, so the reader treats the field as focused when the
        // editor action fires.
        shadowOf(reader).setCurrentFocus(goTo);
        goTo.setText("6");
        // Masks the field's IME options down to its action code and fires that action, as the
        // keyboard's action key would; the typed "6" moves the reader to index 5.
        goTo.onEditorAction(goTo.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        assertEquals(5, reader.getCurrentPage().intValue());

        // One press returns to the page shown before the go-to jump (index 3, shown as "4") and
        // leaves the button disabled.
        reader.findViewById(R.id.tb_backwards).performClick();
        assertEquals(3, reader.getCurrentPage().intValue());
        assertEquals("4", paginer(reader));
        assertFalse(reader.findViewById(R.id.tb_backwards).isEnabled());

        ((ViewPager) reader.findViewById(R.id.reader_viewpager)).setCurrentItem(4);
        // Moving the pager directly also updates the field, here to "5" for item 4.
        assertEquals("5", paginer(reader));
        // Stopping the reader saves this book's ean as the last book consulted, and the library
        // reads it back below.
        controller.pause().stop();
        assertEquals("9780000000011", SharedPrefs.getPreferences(context()).getString("epub_last_consulted", null));

        // The library, started again, reopens the book at that page.
        BiblioActivity library = Library.open(null);
        // startedReader returns the intent the library started by itself for the last book
        // consulted; its EXTRA_SHOW_PAGE holds index 4, the page shown when the reader stopped.
        Intent reopen = Library.startedReader(library);
        assertEquals(4, reopen.getIntExtra(EPUBReaderActivity.EXTRA_SHOW_PAGE, -1));
        // A reader built from the library's intent opens on that saved page.
        EPUBReaderActivity again = Robolectric.buildActivity(EPUBReaderActivity.class, reopen).setup().get();
        assertEquals("5", paginer(again));
        waitFor("the page shown", () -> again.getCurrentPageFragment() != null);
        assertTrue(shownPage(again).contains("src=\"page5.xhtml"));
    }

    @Test
    public void facingPagesShareAViewWhenTheBookAsksForSpreads() throws Exception {
        tablet();
        BookFolder book = new BookFolder("9780000000028", "Histoire 4e");
        // The spread value "both" asks for facing pages. The first item pairs a blank page with
        // page 1, so the test expects four items, with page 4 and page 5 together at item 2.
        book.spread = "both";
        book.install(user);
        EPUBReaderActivity reader = Library.openBook("Histoire 4e").get();

        assertEquals(4, reader.getPagerAdapter().getCount());
        String first = shownPage(reader);
        assertTrue(first.indexOf("src=\"about:blank") < first.indexOf("src=\"page1.xhtml"));

        RecyclerView thumbs = (RecyclerView) reader.findViewById(R.id.reader_thumbs_container).findViewById(R.id.recyclerView);
        thumbs.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(2, ((ViewPager) reader.findViewById(R.id.reader_viewpager)).getCurrentItem());
        String pair = shownPage(reader);
        assertTrue(pair.indexOf("src=\"page4.xhtml") < pair.indexOf("src=\"page5.xhtml"));
        NavigationThumbsAdapter strip = (NavigationThumbsAdapter) thumbs.getAdapter();
        // Thumbnail selection follows the page change later, so the test waits for both facing
        // thumbnails, 3 and 4, and then checks that 2 is not selected.
        waitFor("the facing thumbnails selected", () -> strip.getItem(3).isSelected() && strip.getItem(4).isSelected());
        assertFalse(strip.getItem(2).isSelected());
    }

    @Test
    public void theHomeButtonForgetsTheBookAndABookLeftHalfInstalledIsNotOpened() throws Exception {
        new BookFolder("9780000000035", "Sciences 3e").install(user);
        EPUBReaderActivity reader = Library.openBook("Sciences 3e").get();
        // Home finishes the reader, starts the library and clears the last book consulted, so the
        // library will not reopen that book by itself.
        reader.findViewById(R.id.tb_home).performClick();
        assertTrue(reader.isFinishing());
        assertEquals(BiblioActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        assertNull(SharedPrefs.getPreferences(context()).getString("epub_last_consulted", null));

        // Its folder is there but its installation never completed: the reader gives up and the
        // library says so.
        BookFolder broken = new BookFolder("9780000000042", "Anglais 6e");
        // The book is owned and its files are written, but install is not called, so its folder
        // exists while its installation never completed.
        ownBook(user, product(broken.ean, broken.title, "2099-12-31 00:00:00"));
        broken.writeFiles();
        BiblioActivity library = Library.open(null);
        settle(500);
        // The library must not start the reader by itself for a book left in this state.
        assertNull(Library.startedReader(library));
        Intent open = Library.tapBook(library, "Anglais 6e");
        // Only create runs: the reader finishes during it. Its result is handed back to the
        // library by hand, and the library then shows the error_open_manuel popup.
        EPUBReaderActivity failed = Robolectric.buildActivity(EPUBReaderActivity.class, open).create().get();
        assertTrue(failed.isFinishing());
        shadowOf(library).receiveResult(open, shadowOf(failed).getResultCode(), shadowOf(failed).getResultIntent());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertTrue(describe(popup.getWindow().getDecorView())
                .contains(context().getString(R.string.error_open_manuel)));
    }

    @Test
    public void theDrawerTakesTheReaderToAPageOfTheContentsOrOfTheResourcesAndTellsAboutTheBook() throws Exception {
        tablet();
        new BookFolder("9780000000059", "Geo 5e").install(user);
        EPUBReaderActivity reader = Library.openBook("Geo 5e").get();
        // The drawer's links point into this directory, so a link to page3.xhtml there moves the
        // reader to index 2.
        String pages = "file://" + reader.getEpubManager().getPagesBaseDir();

        reader.findViewById(R.id.tb_toc).performClick();
        waitFor("the contents", () -> reader.findViewById(R.id.toc_webview) != null);
        WebView contents = (WebView) reader.findViewById(R.id.toc_webview);
        assertTrue(shadowOf(contents).getLastLoadedUrl().endsWith("/OEBPS/nav.xhtml"));
        assertEquals("Geo 5e", text(reader, R.id.popup_info_title));
        assertEquals("9780000000059", text(reader, R.id.popup_info_ean));
        assertEquals("Credits of Geo 5e", text(reader, R.id.toc_about_credits));
        // True means the client handled the link itself instead of letting the web view load it.
        assertTrue(shadowOf(contents).getWebViewClient().shouldOverrideUrlLoading(contents, pages + "page3.xhtml"));
        assertEquals(2, reader.getCurrentPage().intValue());

        reader.findViewById(R.id.tb_resource).performClick();
        waitFor("the resources", () -> reader.findViewById(R.id.toc_resource_webview) != null);
        WebView resources = (WebView) reader.findViewById(R.id.toc_resource_webview);
        assertTrue(shadowOf(resources).getLastLoadedUrl().endsWith("/OEBPS/toc_mini-ressources.html"));
        // The same holds in the resources web view: page5.xhtml moves the reader to index 4.
        assertTrue(shadowOf(resources).getWebViewClient().shouldOverrideUrlLoading(resources, pages + "page5.xhtml"));
        assertEquals(4, reader.getCurrentPage().intValue());
        // An open-resource link on the ene scheme for a declared resource starts
        // PopupDisplayerActivity with the resource's state as JSON, including its id r-img.
        assertTrue(shadowOf(resources).getWebViewClient().shouldOverrideUrlLoading(resources,
                "ene://open-resource?ean=9780000000059&resourceID=r-img"));
        Intent shown = Library.started(PopupDisplayerActivity.class);
        assertTrue(shown.getStringExtra("saved_state").contains("\"id\":\"r-img\""));
    }

    @Test
    public void leavingTheReaderWhileItsContentsLoadLeavesThemToShowOnReturn() throws Exception {
        tablet();
        new BookFolder("9780000000059", "Geo 5e").install(user);
        ActivityController<EPUBReaderActivity> screen = Library.openBook("Geo 5e");
        EPUBReaderActivity reader = screen.get();
        reader.findViewById(R.id.tb_toc).performClick();
        waitFor("the contents", () -> reader.findViewById(R.id.toc_webview) != null);

        // the contents load again on a return to the reader, and end once the user has left it
        screen.pause().stop();
        // Overriding the AsyncTask executor collects the loads that the resume starts instead of
        // running them, so they can be run after the reader has stopped again.
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        screen.restart().start().resume();
        screen.pause().stop();
        // Iterates over a copy, so that a load adding more tasks to the list during the loop does
        // not disturb the iteration.
        for (Runnable load : new ArrayList<>(loads)) {
            load.run();
        }
        settle(100);

        // Restores the normal executor; after the next resume the contents must finish loading and
        // hide the loading view.
        ShadowPausedAsyncTask.overrideExecutor(null);
        screen.restart().start().resume();
        View loading = reader.findViewById(R.id.loading_view);
        waitFor("the contents", () -> loading.getVisibility() == View.GONE);
    }

    @Test
    public void theContentsComeBackWithARecreatedReaderAndCloseWithTheirDrawer() throws Exception {
        tablet();
        new BookFolder("9780000000059", "Geo 5e").install(user);
        ActivityController<EPUBReaderActivity> screen = Library.openBook("Geo 5e");
        screen.get().findViewById(R.id.tb_toc).performClick();
        waitFor("the contents", () -> screen.get().findViewById(R.id.toc_webview) != null);

        // the system recreates the reader, as for a change of language
        screen.recreate();
        // recreate replaces the activity, so the new instance is taken from the controller, and
        // the book's details must load into it again.
        EPUBReaderActivity reader = screen.get();
        waitFor("the book's details", () -> "Geo 5e".equals(text(reader, R.id.popup_info_title)));

        // Closing the drawer through the burger menu must remove the contents fragment that came
        // back with the recreated reader.
        reader.findViewById(R.id.tb_burger_menu).performClick();
        settle(100);
        assertFalse(reader.getSupportFragmentManager().getFragments().toString().contains("TOCFragment"));
    }

    @Test
    public void aResourceLinkTheBookDoesNotDeclareLeavesTheReaderAsItWas() throws Exception {
        tablet();
        new BookFolder("9780000000127", "Geo 5e").install(user);
        EPUBReaderActivity reader = Library.openBook("Geo 5e").get();
        reader.findViewById(R.id.tb_resource).performClick();
        waitFor("the resources", () -> reader.findViewById(R.id.toc_resource_webview) != null);
        WebView resources = (WebView) reader.findViewById(R.id.toc_resource_webview);

        // The link names a resource id the book does not declare: it is still claimed, but no
        // viewer starts and the reader stays at index 0.
        assertTrue(shadowOf(resources).getWebViewClient().shouldOverrideUrlLoading(resources,
                "ene://open-resource?ean=9780000000127&resourceID=r-missing"));
        assertNull(Library.started(PopupDisplayerActivity.class));
        assertEquals(0, reader.getCurrentPage().intValue());
    }

    @Test
    public void aPageIsBookmarkedListedWithItsLinkAndRemoved() throws Exception {
        new BookFolder("9780000000066", "Geo 5e").install(user);
        EPUBReaderActivity reader = Library.openBook("Geo 5e").get();
        RecyclerView thumbs = (RecyclerView) reader.findViewById(R.id.reader_thumbs_container).findViewById(R.id.recyclerView);
        // Index 2 is the page that gets bookmarked.
        thumbs.findViewHolderForAdapterPosition(2).itemView.performClick();

        reader.findViewById(R.id.tb_favorits).performClick();
        // On a page with no bookmark, the favourites button opens a dialog that asks for the
        // bookmark's title.
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.favorits_title)).setText("Volcanoes");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(add.isShowing());
        NavigationThumbsAdapter strip = (NavigationThumbsAdapter) thumbs.getAdapter();
        assertTrue(strip.getItem(2).isBookmarked());
        // The schoolbag badge is updated asynchronously, so the test waits for the count of 1.
        waitFor("the schoolbag count", () -> "1".equals(text(reader, R.id.tb_cart_table_notification_count)));

        // The schoolbag opens on the bookmark, which carries the link back to its page.
        waitFor("the bookmark listed", () -> reader.findViewById(R.id.drawer_carttable_content_list) != null
                && ((ListView) reader.findViewById(R.id.drawer_carttable_content_list)).getCount() == 1);
        BookmarkItemModel bookmark = (BookmarkItemModel)
                ((ListView) reader.findViewById(R.id.drawer_carttable_content_list)).getItemAtPosition(0);
        assertEquals("Volcanoes", bookmark.getTitle());
        String link = bookmark.getShareContent();
        // The share content carries both the app's ene link and a web link, each with the ean and
        // page index 2.
        assertTrue(link, link.contains("ene://open?ean=9780000000066&page=2"));
        assertTrue(link, link.contains("http://reader.example/open?ean=9780000000066&page=2"));
        // Opening the library with the ene link as a VIEW intent must start the reader at page
        // index 2.
        BiblioActivity library = Robolectric.buildActivity(BiblioActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("ene://open?ean=9780000000066&page=2"))).setup().get();
        waitFor("the book opened at the page", () -> {
            Intent open = Library.startedReader(library);
            return open != null && open.getIntExtra(EPUBReaderActivity.EXTRA_SHOW_PAGE, -1) == 2;
        });

        // On a bookmarked page the same button removes the bookmark at once, with no dialog, and
        // this empties the bookmark store.
        reader.findViewById(R.id.tb_favorits).performClick();
        assertFalse(strip.getItem(2).isBookmarked());
        assertTrue(CoreDataManager.getInstance().getBookmarkDataManager().getItems().isEmpty());
    }

    @Test
    public void theToolbarSetsTheScreenBrightnessAndClearsTheBookmarksOfTheBooks() throws Exception {
        tablet();
        new BookFolder("9780000000073", "Geo 5e").install(user);
        // A system brightness of 51 out of 255 is 0.2, which the slider shows as progress 20.
        Settings.System.putInt(context().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        EPUBReaderActivity reader = Library.openBook("Geo 5e").get();

        reader.findViewById(R.id.tb_brightness).performClick();
        PopupWindow brightness = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(brightness.isShowing());
        SeekBar slider = (SeekBar) brightness.getContentView().findViewById(R.id.popup_brightness_seek);
        assertEquals(20, slider.getProgress());
        slider.setProgress(0);
        // Progress 0 gives a window brightness of 0.05 rather than 0, while progress 60 gives 0.6.
        assertEquals(0.05f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        slider.setProgress(60);
        assertEquals(0.6f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        // The same button toggles the popup closed.
        reader.findViewById(R.id.tb_brightness).performClick();
        assertFalse(brightness.isShowing());
        // opened again, it keeps the brightness chosen
        reader.findViewById(R.id.tb_brightness).performClick();
        assertTrue(brightness.isShowing());
        assertEquals(60, slider.getProgress());
        assertEquals(0.6f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        reader.findViewById(R.id.tb_brightness).performClick();

        // Bookmarks the current page by accepting the dialog as it stands, so the settings list
        // holds one book.
        reader.findViewById(R.id.tb_favorits).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        reader.findViewById(R.id.tb_settings).performClick();
        PopupWindow settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(settings.isShowing());
        ExpandableListView books = (ExpandableListView) settings.getContentView().findViewById(R.id.popup_settings_list);
        assertEquals(1, books.getExpandableListAdapter().getGroupCount());
        // Clear all asks for confirmation; once popup_yes is pressed, both the list and the user's
        // saved bookmarked pages are empty.
        settings.getContentView().findViewById(R.id.popup_settings_clearAll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_yes).performClick();
        assertEquals(0, books.getExpandableListAdapter().getGroupCount());
        assertTrue(reader.refreshUserEpub().bookmarkedPages.isEmpty());
    }

    @Test
    public void aBookCanLeaveOutTheSettingsButton() throws Exception {
        BookFolder book = new BookFolder("9780000000080", "Geo 4e");
        // With settings set to false, the book leaves the settings button disabled while the
        // brightness button stays enabled.
        book.settings = false;
        book.install(user);
        EPUBReaderActivity reader = Library.openBook("Geo 4e").get();
        assertFalse(reader.findViewById(R.id.tb_settings).isEnabled());
        assertTrue(reader.findViewById(R.id.tb_brightness).isEnabled());
    }

    @Test
    public void theWebViewOfTheBookOpensOnItsRouteAndFollowsThePagesTurnedInIt() throws Exception {
        tablet();
        BookFolder book = new BookFolder("9780000000097", "Geo 5e");
        // The textbook value "mixed" gives the book a web view beside its fixed-layout pages,
        // hidden until tb_page_web is pressed.
        book.textbook = "mixed";
        book.install(user);
        ActivityController<EPUBReaderActivity> controller = Library.openBook("Geo 5e");
        EPUBReaderActivity reader = controller.get();
        WebView web = (WebView) reader.findViewById(R.id.hermioneWebView);
        assertEquals(View.GONE, web.getVisibility());

        reader.findViewById(R.id.tb_page_web).performClick();
        assertEquals(View.VISIBLE, web.getVisibility());
        String url = shadowOf(web).getLastLoadedUrl();
        // The route names the book's ean and page 1, counting from one, in embedded offline mode,
        // and the URL's path must be a local file.
        assertTrue(url, url.endsWith("#/reader/textbook/9780000000097/web?mode=embedded&offline=true&page=1"));
        assertTrue(url, new File(Uri.parse(url).getPath()).isFile());

        // The web page turns to page 5.
        ((JsInterfaceUtils.JavaScriptInterfaceImpl) shadowOf(web).getJavascriptInterface("JSInterface"))
                .notifyEvent("setControlState", "{\"controlName\":\"goToPage\",\"state\":{\"lienPage\":5}}");
        // The page's goToPage event with lienPage 5 moves the reader to page "5", which is saved
        // as index 4.
        waitFor("the page followed", () -> "5".equals(paginer(reader)));
        assertEquals(4, reader.getSavedContext(EPUBSavedContext.EPUBContextKeys.last_page_viewed));

        // Switching back to fixed layout hides the web view and keeps the reader on the same page.
        reader.findViewById(R.id.tb_page_fxl).performClick();
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(4, reader.getCurrentPage().intValue());
        // Choosing the web view again before the reader is destroyed makes it the view the book
        // reopens in, at page 5.
        reader.findViewById(R.id.tb_page_web).performClick();
        controller.pause().stop().destroy();

        // The book opens again in the view last chosen.
        EPUBReaderActivity again = Library.openBook("Geo 5e").get();
        WebView webAgain = (WebView) again.findViewById(R.id.hermioneWebView);
        assertEquals(View.VISIBLE, webAgain.getVisibility());
        assertTrue(shadowOf(webAgain).getLastLoadedUrl().endsWith("&page=5"));
    }

    /** The book folder the page shown was loaded from. */
    static String shownBook(EPUBReaderActivity reader) {
        // Called first for its wait, so the page has been loaded before its base URL is read.
        shownPage(reader);
        WebView page = (WebView) reader.getCurrentPageFragment().getView().findViewById(R.id.epub_webview);
        return shadowOf(page).getLastLoadDataWithBaseURL().baseUrl;
    }

    @Test
    public void theReaderSwitchesToAnotherBookAndBackEachKeepingItsPage() throws Exception {
        tablet();
        // Both books are installed for the same user, so the switcher lists the one not being
        // read.
        BookFolder.install(user, new BookFolder("9780000000103", "Geo 5e"), new BookFolder("9780000000110", "Histoire 4e"));
        EPUBReaderActivity reader = Library.openBook("Geo 5e").get();
        ViewPager pager = (ViewPager) reader.findViewById(R.id.reader_viewpager);
        // Index 2 is the page Geo 5e must come back to.
        pager.setCurrentItem(2);

        reader.findViewById(R.id.tb_switch_plus).performClick();
        waitFor("the other books", () -> reader.findViewById(R.id.downloaded_epub_grid) != null
                && ((GridView) reader.findViewById(R.id.downloaded_epub_grid)).getCount() == 1);
        GridView others = (GridView) reader.findViewById(R.id.downloaded_epub_grid);
        // Picks the only other book; the switcher then replaces the plus button with the preview
        // button.
        others.performItemClick(others.getAdapter().getView(0, null, others), 0, 0);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.tb_switch_preview).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.tb_switch_plus).getVisibility());

        // The preview button swaps to the other book, which opens at its first page.
        reader.findViewById(R.id.tb_switch_preview).performClick();
        assertEquals("9780000000110", reader.getEpubManager().getEpub().getEAN());
        waitFor("the other book shown", () -> reader.getCurrentPageFragment() != null);
        assertTrue(shownBook(reader).contains("/9780000000110/OEBPS/"));
        assertEquals("1", paginer(reader));
        pager.setCurrentItem(4);

        // Each press swaps books, and each book keeps its own page: Geo 5e comes back at "3"
        // (index 2), and Histoire 4e at "5".
        reader.findViewById(R.id.tb_switch_preview).performClick();
        assertEquals("9780000000103", reader.getEpubManager().getEpub().getEAN());
        assertEquals("3", paginer(reader));
        reader.findViewById(R.id.tb_switch_preview).performClick();
        assertEquals("5", paginer(reader));

        // The minus button ends switching on the book shown and puts the plus button back.
        reader.findViewById(R.id.tb_switch_minus).performClick();
        assertEquals("9780000000103", reader.getEpubManager().getEpub().getEAN());
        assertEquals("3", paginer(reader));
        assertEquals(View.GONE, reader.findViewById(R.id.tb_switch_preview).getVisibility());
        assertEquals(View.VISIBLE, reader.findViewById(R.id.tb_switch_plus).getVisibility());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

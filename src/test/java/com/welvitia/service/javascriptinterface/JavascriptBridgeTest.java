/*
 * Robolectric tests that drive the launcher page's JavaScript bridge through fromPage, as the page
 * would, and check both the JSON it answers and what ends up in the database, preferences and
 * files folder. Each test starts the stub servers, starts a launcher and signs a user in with
 * setCurrentUser before anything else, since licences, files, contents and bookmarks are all kept
 * under that user's token. Every answer is a JSON string with a success flag and a named array or
 * value, which the tests parse. A second startLauncher stands for the app starting again, to show
 * what is still stored. One test calls the reader's own JavaScript interface directly instead of
 * the bridge.
 */
package com.welvitia.service.javascriptinterface;

import static com.welvitia.testsupport.Device.completeDownloads;
import static com.welvitia.testsupport.Device.grantPermissions;
import static com.welvitia.testsupport.LauncherFixtures.bridge;
import static com.welvitia.testsupport.LauncherFixtures.fromPage;
import static com.welvitia.testsupport.LauncherFixtures.page;
import static com.welvitia.testsupport.LauncherFixtures.pageLicences;
import static com.welvitia.testsupport.LauncherFixtures.pageUser;
import static com.welvitia.testsupport.LauncherFixtures.startLauncher;
import static com.welvitia.testsupport.LauncherFixtures.startLauncherWithABookToInstall;
import static com.welvitia.testsupport.TestSupport.context;
import static com.welvitia.testsupport.TestSupport.product;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.dralavio.database.HelperFactory;
import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.db.UserEPUBTable;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.EPUBReaderActivity;
import com.welvitia.reader.EPUBWebView;
import com.welvitia.db.UserTable;
import com.welvitia.testsupport.LauncherFixtures.Messages;
import com.welvitia.testsupport.BookFolder;
import com.welvitia.testsupport.Library;
import com.welvitia.testsupport.PlatformUsers;
import com.welvitia.testsupport.Shelf;
import com.welvitia.testsupport.TestSupport;
import com.welvitia.ui.LauncherActivity;
import com.welvitia.user.models.UserAuthentification.UserDetails;
import com.welvitia.utils.HashUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** What the web launcher's page keeps and reads through the JavaScript bridge. */
@RunWith(RobolectricTestRunner.class)
public class JavascriptBridgeTest {

    /**
     * The two EANs serve as product keys throughout: MATHS is the Android book the user owns, and
     * HISTORY is only ever licensed for another device.
     */
    private static final String MATHS = "9781234567897";
    private static final String HISTORY = "9781234567880";
    /** A page bookmark as the page hands it to setContent: page 3 of Maths 6e. */
    private static final String PAGE_BOOKMARK = pageBookmark(3);

    /** A bookmark on that page (from 1) of Maths 6e, as the page hands it to setContent. */
    private static String pageBookmark(int page) {
        // The JSON is built by concatenation, and the id is the one-based page as a string:
        // pageBookmark(3) gives id "3" and title "Page 3", which the app then stores with page
        // index 2.
        return "{\"contentType\":\"bookmark\",\"source\":\"page\",\"ean\":\"" + MATHS + "\",\"id\":\"" + page
                + "\",\"title\":\"Page " + page + "\"}";
    }

    @Before
    public void setUp() throws Exception {
        // The launcher and the bridge calls reach stub servers, so they are started before each
        // test.
        TestSupport.startServers();
    }

    @Test
    public void thePageSetsAndReadsTheUserItsLicencesAndProducts() throws Exception {
        startLauncher(new Intent(Intent.ACTION_MAIN));

        // The answer echoes the token under userData, and the user becomes UserTable's current
        // user and is stored through the user DAO.
        JSONObject user = new JSONObject(fromPage(() -> bridge().setCurrentUser(pageUser("5f1a", "tok-alice", "Alice"))));
        assertTrue(user.getBoolean("success"));
        assertEquals("tok-alice", user.getJSONObject("userData").getString("userToken"));
        assertEquals("Alice", UserTable.getCurrentUser().firstName);
        // The DAO row is keyed by HashUtils.toInt of the page's id string, so it can only be found
        // with that same hash.
        assertEquals("tok-alice", HelperFactory.getHelper().getUserDAO().getByUserId(HashUtils.toInt("5f1a")).getUserTokenEXB());

        // Both licences are echoed back, but the IPAD one does not become a book of the user's.
        JSONObject ipad = product(HISTORY, "Histoire", "2099-12-31 00:00:00").put("devices_Label", "IPAD");
        String licences = pageLicences(product(MATHS, "Maths 6e", "2099-12-31 00:00:00"), ipad);
        assertEquals(2, new JSONObject(fromPage(() -> bridge().setLicenses(licences))).getJSONArray("licenses").length());
        UserEPUBTable books = new UserEPUBTable(context());
        books.open();
        // listByUser reads the user's books by UIDUser, and only MATHS is there.
        List<EPUBInfo> owned = books.listByUser(UserTable.getCurrentUser().UIDUser);
        books.close();
        assertEquals("only the Android book is the app's", 1, owned.size());
        assertEquals(MATHS, owned.get(0).getEAN());

        // The second product has no isInstalled field and is still kept, so the answer counts 2.
        String products = "[{\"ean\":\"" + MATHS + "\",\"isInstalled\":false},{\"ean\":\"" + HISTORY + "\"}]";
        assertEquals(2, new JSONObject(fromPage(() -> bridge().setProducts(products))).getJSONArray("products").length());
        // A JSON array of EANs filters the stored products down to those EANs.
        JSONArray maths = new JSONObject(fromPage(() -> bridge().getProducts("[\"" + MATHS + "\"]"))).getJSONArray("products");
        assertEquals(1, maths.length());
        assertEquals(MATHS, maths.getJSONObject(0).getString("ean"));

        // The app starts again: the page finds its session in the preferences.
        startLauncher(new Intent(Intent.ACTION_MAIN));
        // After the restart the session, licences and products come back from what the first
        // launch stored, without being set again.
        assertEquals("tok-alice", new JSONObject(fromPage(() -> bridge().getCurrentUser()))
                .getJSONObject("userData").getString("userToken"));
        assertEquals(2, new JSONObject(fromPage(() -> bridge().getLicenses())).getJSONArray("licenses").length());
        // An "undefined" filter with a null second argument returns every stored product.
        assertEquals(2, new JSONObject(fromPage(() -> bridge().getProducts("undefined", null))).getJSONArray("products").length());

        // The string "null" signs the user out. The answer reports failure with its message, the
        // current user is cleared and licences can no longer be read.
        JSONObject signedOut = new JSONObject(fromPage(() -> bridge().setCurrentUser("null")));
        assertFalse(signedOut.getBoolean("success"));
        assertEquals("user is currently not connected", signedOut.getString("errorMsg"));
        assertNull(UserTable.getCurrentUser());
        assertFalse(new JSONObject(fromPage(() -> bridge().getLicenses())).getBoolean("success"));
        // The session was kept under the "hermione.usr" preference, and signing out removes it.
        assertNull(PreferenceManager.getDefaultSharedPreferences(context()).getString("hermione.usr", null));
    }

    @Test
    public void thePageKeepsItsFilesContentsAndBookmarksForItsUser() throws Exception {
        startLauncher(new Intent(Intent.ACTION_MAIN));
        fromPage(() -> bridge().setCurrentUser(pageUser("5f1a", "tok-alice", "Alice")));
        fromPage(() -> bridge().setLicenses(pageLicences(product(MATHS, "Maths 6e", "2099-12-31 00:00:00"))));

        // "user" storage writes under files/userdata/<token>/, and the answer gives that path from
        // the files folder, here /userdata/tok-alice/notes/today.json.
        JSONObject saved = new JSONObject(fromPage(() -> bridge().saveFile("user", "notes/today.json", "{\"done\":true}")));
        assertTrue(saved.toString(), saved.getBoolean("success"));
        assertEquals("/userdata/tok-alice/notes/today.json", saved.getString("path"));
        assertTrue(new File(context().getFilesDir(), "userdata/tok-alice/notes/today.json").isFile());
        assertEquals("{\"done\":true}", new JSONObject(fromPage(() -> bridge().readFile("user", "notes/today.json"))).getString("content"));
        JSONObject listed = new JSONObject(fromPage(() -> bridge().listFile("user", "notes")))
                .getJSONArray("directoryContent").getJSONObject(0);
        assertEquals("today.json", listed.getString("file"));
        // The size is the byte length of {"done":true}, which is 13 characters.
        assertEquals(13, listed.getInt("size"));
        assertTrue(new JSONObject(fromPage(() -> bridge().removeFile("user", "notes/today.json"))).getBoolean("success"));
        // Once the file is removed, reading it reports failure rather than empty content.
        assertFalse(new JSONObject(fromPage(() -> bridge().readFile("user", "notes/today.json"))).getBoolean("success"));

        String note = "{\"source\":\"hermione\",\"contentType\":\"bookmark\",\"ean\":\"" + MATHS
                + "\",\"id\":\"n1\",\"title\":\"Chapter 2\",\"data\":{\"page\":12}}";
        String context = "{\"contentType\":\"context\",\"ean\":\"" + MATHS + "\",\"id\":\"zoom\",\"data\":{\"value\":\"2\"}}";
        // The page's own capture and recording may share an id: their types tell them apart.
        String capture = "{\"source\":\"hermione\",\"contentType\":\"document\",\"type\":\"capture\",\"ean\":\""
                + MATHS + "\",\"id\":\"7\",\"title\":\"Map\"}";
        // The recording keeps the capture's id "7" and only changes its type and title, so both
        // must be stored side by side.
        String recording = capture.replace("capture", "audio").replace("Map", "Song");
        // Each content is set under its own contentType.
        for (String content : new String[] {note, context, capture, recording, PAGE_BOOKMARK}) {
            String type = new JSONObject(content).getString("contentType");
            assertTrue(content, new JSONObject(fromPage(() -> bridge().setContent(type, content))).getBoolean("success"));
        }
        JSONArray contents = new JSONObject(fromPage(() -> bridge().getContents("all", "{\"ean\":\"" + MATHS + "\"}")))
                .getJSONArray("contents");
        String listing = contents.toString();
        // The answer counts 4, not 5, because the page bookmark is not among the page's contents.
        assertEquals(listing, 4, contents.length());
        assertTrue(listing, listing.contains("\"id\":\"zoom\"") && listing.contains("\"value\":\"2\""));
        assertTrue(listing, listing.contains("\"title\":\"Map\"") && listing.contains("\"title\":\"Song\""));
        // The listing does not carry the user's token.
        assertTrue(listing, listing.contains("\"title\":\"Chapter 2\"") && !listing.contains("tok-alice"));
        // A page bookmark is the app's own, kept for the user with the zero-based page index.
        List<BookmarkItemModel> marks = com.welvitia.reader.annotations.database.HelperFactory.getHelper()
                .getBookmarkItemDao().queryAllByEan("tok-alice", MATHS);
        // Page 3 of PAGE_BOOKMARK is kept as page index 2.
        assertEquals(1, marks.size());
        assertEquals(2, marks.get(0).getPageIndex());

        // Only the four page contents are removed, and the listing ends up empty.
        for (String content : new String[] {note, context, capture, recording}) {
            String type = new JSONObject(content).getString("contentType");
            assertTrue(content, new JSONObject(fromPage(() -> bridge().removeContent(type, content))).getBoolean("success"));
        }
        assertEquals(0, new JSONObject(fromPage(() -> bridge().getContents("all", "{\"ean\":\"" + MATHS + "\"}")))
                .getJSONArray("contents").length());
    }

    @Test
    public void theLaunchersStartGivesThePageTheBookmarksOfTheUsersInstalledBooks() throws Exception {
        startLauncher(new Intent(Intent.ACTION_MAIN));
        fromPage(() -> bridge().setCurrentUser(pageUser("5f1a", "tok-alice", "Alice")));
        fromPage(() -> bridge().setLicenses(pageLicences(product(MATHS, "Maths 6e", "2099-12-31 00:00:00"))));
        // The book is put on the shelf as installed, so its bookmarks count at the launcher's next
        // start.
        Shelf.installed(MATHS, "Maths 6e");
        fromPage(() -> bridge().setContent("bookmark", PAGE_BOOKMARK));

        // After the restart, getBookmarks("") gives the bookmark's id as the zero-based page: page
        // 3 becomes "2".
        startLauncher(new Intent(Intent.ACTION_MAIN));
        JSONArray bookmarks = new JSONObject(fromPage(() -> bridge().getBookmarks(""))).getJSONArray("bookmarks");
        assertEquals(bookmarks.toString(), 1, bookmarks.length());
        assertEquals(MATHS, bookmarks.getJSONObject(0).getString("ean"));
        assertEquals("2", bookmarks.getJSONObject(0).getString("id"));
    }

    @Test
    public void aBookThePageInstallsGivesThePageItsBookmarksInTheSameSession() throws Exception {
        grantPermissions();
        LauncherActivity launcher = startLauncherWithABookToInstall(MATHS, "Maths 6e");
        Messages messages = new Messages(launcher);
        // install returns nothing, so the lambda returns null to satisfy fromPage.
        fromPage(() -> {
            bridge().install(MATHS, null);
            return null;
        });
        // The one queued download is finished by hand, then the test waits for the page to be told
        // the install finished.
        completeDownloads(1);
        waitFor("the install's end on the page", () -> messages.contains("status:\"finished\""));

        // The book the file server holds has one page.
        fromPage(() -> bridge().setContent("bookmark", pageBookmark(1)));
        // Page 1 of the freshly installed book comes back with id "0", in the same session, with
        // no restart.
        JSONArray bookmarks = new JSONObject(fromPage(() -> bridge().getBookmarks(""))).getJSONArray("bookmarks");
        assertEquals(bookmarks.toString(), 1, bookmarks.length());
        assertEquals(MATHS, bookmarks.getJSONObject(0).getString("ean"));
        assertEquals("0", bookmarks.getJSONObject(0).getString("id"));
    }

    @Test
    public void aBookPageSavingOrRemovingInThePlugInLeavesTheUsersFileAsItWas() throws Exception {
        TestSupport.newProcess();
        grantPermissions();
        // The user is signed in on the platform and the book installed for them before the reader
        // opens it.
        UserDetails pupil = TestSupport.connectedUser("u-1", "alice", "pupil");
        PlatformUsers.signIn(pupil, "Alice", "Martin");
        new BookFolder(MATHS, "Maths 6e").install(pupil);
        EPUBReaderActivity reader = Library.openBook("Maths 6e").get();
        WebView shown = (WebView) reader.getCurrentPageFragment().getView().findViewById(R.id.epub_webview);
        // The reader's web view registers its own interface as "JSInterface", and the test calls
        // it directly instead of going through fromPage.
        EPUBWebView.JavaScriptInterface page = (EPUBWebView.JavaScriptInterface) shadowOf(shown).getJavascriptInterface("JSInterface");

        assertTrue(new JSONObject(page.saveFile("user", "notes.json", "mine")).getBoolean("success"));
        // Plug-in storage refuses writes and removals in the reader too, so the user's file keeps
        // "mine".
        assertFalse(new JSONObject(page.saveFile("plugin", "notes.json", "the page's")).getBoolean("success"));
        assertFalse(new JSONObject(page.removeFile("plugin", "notes.json")).getBoolean("success"));
        assertEquals("mine", new JSONObject(page.readFile("user", "notes.json")).getString("content"));
    }

    @Test
    public void theFileStoreWritesOnlyInsideTheUsersFolderAndReadsThePlugInAndTheBooks() throws Exception {
        LauncherActivity launcher = startLauncher(new Intent(Intent.ACTION_MAIN));
        fromPage(() -> bridge().setCurrentUser(pageUser("5f1a", "tok-alice", "Alice")));
        // data is the parent of the files folder, where shared_prefs sits.
        File data = context().getFilesDir().getParentFile();

        // A path that climbs out of the user folder with ../ is refused, and nothing is written
        // where it points.
        JSONObject escaped = new JSONObject(fromPage(() -> bridge().saveFile("user", "../../../shared_prefs/x.xml", "<map/>")));
        assertFalse(escaped.getBoolean("success"));
        assertFalse(new File(data, "shared_prefs/x.xml").exists());
        // Listing a folder that does not exist reports failure.
        assertFalse(new JSONObject(fromPage(() -> bridge().listFile("user", "missing"))).getBoolean("success"));

        // The plug-in path is the launcher page's last loaded URL taken relative to
        // files/webplugins: a URL ending in /webplugins/hermione/108/dist/index.html gives
        // hermione/108/dist/index.html.
        String plugIn = new File(context().getFilesDir(), "webplugins").toURI().relativize(
                new File(Uri.parse(shadowOf(page(launcher)).getLastLoadedUrl()).getPath()).toURI()).getPath();
        // Plug-in storage can be read, so the launcher's own page comes back as HTML.
        String launcherPage = new JSONObject(fromPage(() -> bridge().readFile("plugin", plugIn))).getString("content");
        assertTrue(launcherPage, launcherPage.contains("<html"));
        // Writing and removing in plug-in storage are both refused, and the content read
        // afterwards is unchanged.
        assertFalse(new JSONObject(fromPage(() -> bridge().saveFile("plugin", plugIn, "changed"))).getBoolean("success"));
        assertFalse(new JSONObject(fromPage(() -> bridge().removeFile("plugin", plugIn))).getBoolean("success"));
        assertEquals(launcherPage, new JSONObject(fromPage(() -> bridge().readFile("plugin", plugIn))).getString("content"));

        // Any other storage type names a book: its files are read from the installed book's folder.
        TestSupport.write(context().getDir("extractedepubs", Context.MODE_PRIVATE), MATHS + "/OEBPS/page1.xhtml", "<p>Page 1</p>");
        // The book's file is read from extractedepubs/<EAN>/, and removing it is refused.
        assertEquals("<p>Page 1</p>", new JSONObject(fromPage(() -> bridge().readFile(MATHS, "OEBPS/page1.xhtml"))).getString("content"));
        assertFalse(new JSONObject(fromPage(() -> bridge().removeFile(MATHS, "OEBPS/page1.xhtml"))).getBoolean("success"));

        // A note content with only a contentType and an id is refused.
        assertFalse(new JSONObject(fromPage(() -> bridge().setContent("note", "{\"contentType\":\"note\",\"id\":\"1\"}")))
                .getBoolean("success"));
        // A filter that is not JSON gives an empty contents array rather than an error.
        assertEquals(0, new JSONObject(fromPage(() -> bridge().getContents("all", "not json"))).getJSONArray("contents").length());
    }
}

/*
 * Robolectric tests of the desktop activity, which loads a local web plug-in page in a WebView and
 * answers the page's calls through a JavaScript bridge. The desktop is opened from the library
 * tool bar without a book, or from the reader with one. The tests check the loaded address, the
 * title, the bridge's answers and which links leave the WebView. They also check how the page's
 * notifyEvent calls close the activity or move the page under the tool bar. call reaches bridge
 * methods by reflection, so the tests invoke them the way the page would.
 */
package com.welvitia.desktop;

import static android.os.Looper.getMainLooper;
import static com.welvitia.testsupport.DocumentFixtures.EAN;
import static com.welvitia.testsupport.DocumentFixtures.bookmark;
import static com.welvitia.testsupport.DocumentFixtures.mathsOnATablet;
import static com.welvitia.testsupport.TestSupport.context;
import static com.welvitia.testsupport.TestSupport.describe;
import static com.welvitia.testsupport.TestSupport.settle;
import static com.welvitia.testsupport.TestSupport.startServers;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.biblio.BiblioActivity;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.EPUBReaderActivity;
import com.welvitia.testsupport.Library;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;

/** The desktop web app on the installed web plug-in page, and the calls its page makes. */
@RunWith(RobolectricTestRunner.class)
public class DesktopTest {

    /**
     * The maths book from the fixture, used for its bookmark and to build the desktop intent.
     */
    private EPUBInfo book;

    @Before
    public void start() throws Exception {
        startServers();
        book = mathsOnATablet();
    }

    /** A call of the page to the bridge the desktop gives it under the name JSInterface. */
    private static Object call(WebView page, String method, Object... args) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("JSInterface");
        // Matches bridge methods by name and argument count. With two or more arguments, a method
        // also has to take a boolean second parameter exactly when the second argument is a
        // Boolean; this separates the notifyEvent overloads, so notifyEvent("toggleNavbar", true)
        // picks the boolean one and "true" as text picks the other. If nothing matches, the call
        // fails with an AssertionError.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length
                    && (args.length < 2 || (m.getParameterTypes()[1] == boolean.class) == args[1] instanceof Boolean)) {
                // The bridge method may not be public, so access is opened before it is invoked.
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new AssertionError("no " + method);
    }

    @Test
    public void theLibraryOpensTheDesktopOnThePlugInPageWhichListsMyBookmarks() throws Exception {
        bookmark(book, "Fractions", "Page 2", 1);
        BiblioActivity library = Library.open(null);
        // The desktop title is clicked only once the shelf lists the book.
        waitFor("the book on the shelf", () -> describe(library.getWindow().getDecorView()).contains("Maths 6e"));

        library.findViewById(R.id.toolbar_desktop_title).performClick();
        Intent open = shadowOf(library).getNextStartedActivity();
        assertEquals(DesktopActivity.class.getName(), open.getComponent().getClassName());
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class, open).setup().get();

        WebView page = desktop.findViewById(R.id.web_view);
        String url = shadowOf(page).getLastLoadedUrl();
        // From the library, the desktop loads the plug-in's local index.html at its desktop route.
        assertTrue(url, url.endsWith("/webplugins/hermione/108/dist/index.html#/desktop"));
        // The path between the file scheme and the fragment must name a file that exists on disk.
        assertTrue(new File(url.substring("file://".length(), url.indexOf('#'))).isFile());
        assertEquals("Books", ((TextView) desktop.findViewById(R.id.toolbar_title)).getText().toString());

        assertEquals(true, call(page, "isENEAndroid"));
        // getBookmarks returns JSON whose bookmarks array holds the one page bookmark made above,
        // with the book's EAN, the page title and id 1.
        JSONArray bookmarks = new JSONObject((String) call(page, "getBookmarks", "")).getJSONArray("bookmarks");
        assertEquals(1, bookmarks.length());
        assertEquals("page", bookmarks.getJSONObject(0).getString("type"));
        assertEquals(EAN, bookmarks.getJSONObject(0).getString("ean"));
        assertEquals("Page 2", bookmarks.getJSONObject(0).getString("title"));
        assertEquals("1", bookmarks.getJSONObject(0).getString("id"));
        // the standalone desktop has no book to keep a page's context in
        call(page, "saveContext", "doc-1", "{\"step\":2}", "");
        assertEquals("", call(page, "loadContext", "doc-1", ""));

        // a link to an outside site opens in the browser, away from the page's bridge
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A route change within the same page returns false and stays in the WebView.
        assertFalse(client.shouldOverrideUrlLoading(page, url.replace("#/desktop", "#/books")));
        assertTrue(client.shouldOverrideUrlLoading(page, "https://www.example.org/maths"));
        assertEquals("https://www.example.org/maths", shadowOf(desktop).getNextStartedActivity().getDataString());

        // the page closes the desktop
        assertEquals(false, call(page, "notifyEvent", "back"));
        // back returns false and leaves the desktop open, while close returns true and finishes
        // it.
        assertFalse(desktop.isFinishing());
        assertEquals(true, call(page, "notifyEvent", "close"));
        assertTrue(desktop.isFinishing());
    }

    @Test
    public void theReaderOpensTheDesktopOfItsBookWhichKeepsThePagesContext() throws Exception {
        EPUBReaderActivity reader = Library.openBook("Maths 6e").get();

        reader.findViewById(R.id.toolbar_desktop_container).performClick();
        Intent open = shadowOf(reader).getNextStartedActivity();
        assertEquals(DesktopActivity.class.getName(), open.getComponent().getClassName());
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class, open).setup().get();
        // Opened from the reader, the desktop carries the book, so its title is the book's title.
        settle(100);

        WebView page = desktop.findViewById(R.id.web_view);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/dist/index.html#/desktop"));
        assertEquals("Maths 6e", ((TextView) desktop.findViewById(R.id.toolbar_title)).getText().toString());

        // Saving the same id twice keeps the last value, and an unknown id loads as an empty
        // string. The saved value is stored under the book's EAN and the document id.
        call(page, "saveContext", "doc-1", "{\"step\":2}", "");
        call(page, "saveContext", "doc-1", "{\"step\":3}", "");
        assertEquals("{\"step\":3}", call(page, "loadContext", "doc-1", ""));
        assertEquals("", call(page, "loadContext", "doc-2", ""));
        assertEquals("{\"step\":3}", CoreDataManager.getInstance().getPageContextDataManager()
                .load(EAN, "doc-1").getValue());

        // the page hides and shows the desktop's tool bar
        float toolbar = desktop.findViewById(R.id.desktop_toolbar).getHeight();
        // The tool bar needs a height for the hide and show moves to be measurable.
        assertTrue(toolbar > 0);
        // The text "false" and the boolean true reach the two notifyEvent overloads: hiding puts
        // the page at Y 0, and showing moves it down by the tool bar's height.
        call(page, "notifyEvent", "toggleNavbar", "false");
        assertEquals(0f, page.getY(), 0f);
        call(page, "notifyEvent", "toggleNavbar", true);
        assertEquals(toolbar, page.getY(), 0f);
    }

    @Test
    public void thePageTogglingTheToolBarFromItsBridgeThreadMovesThePageOnTheMainThread() throws Exception {
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class,
                DesktopActivity.createIntent(context(), book)).setup().get();
        settle(100);
        WebView page = desktop.findViewById(R.id.web_view);
        // The tool bar is hidden first so that the later show from another thread has a visible
        // effect.
        call(page, "notifyEvent", "toggleNavbar", false);

        // Shown from another thread, the page keeps Y at 0 until the main looper is idled, which
        // shows the move is posted to the main thread.
        Thread bridge = new Thread(() -> {
            try {
                call(page, "notifyEvent", "toggleNavbar", "true");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        bridge.start();
        bridge.join();
        assertEquals(0f, page.getY(), 0f);
        shadowOf(getMainLooper()).idle();
        assertEquals(desktop.findViewById(R.id.desktop_toolbar).getHeight(), page.getY(), 0f);
    }
}

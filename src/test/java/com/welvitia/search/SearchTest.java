/*
 * Robolectric tests of full-text search: a book is installed for a connected user and the reader's
 * search screen is opened from its toolbar. searchScreen() opens the book and waits until the
 * full-text table holds 6 page rows for it. It then presses the search button, checks the intent
 * the reader started, builds SearchActivity from that intent and returns the bridge registered on
 * its web view. Each test calls search(ean, word) on that bridge and reads the returned JSON.
 */
package com.welvitia.search;

import static com.welvitia.testsupport.TestSupport.connectedUser;
import static com.welvitia.testsupport.Device.grantPermissions;
import static com.welvitia.testsupport.TestSupport.newProcess;
import static com.welvitia.testsupport.TestSupport.startServers;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.welvitia.db.dao.FTSPageContentDao;
import com.welvitia.db.entities.FTSPageContentEntity;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.hermione.HermioneAppActivity;
import com.welvitia.reader.EPUBReaderActivity;
import com.welvitia.reader.annotations.database.HelperFactory;
import com.welvitia.testsupport.BookFolder;
import com.welvitia.testsupport.Library;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Full-text search of a book, from the reader's search screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static final String EAN = "9780000000127";

    @Before
    public void setUp() throws Exception {
        startServers();
        newProcess();
        grantPermissions();
        new BookFolder(EAN, "Geo 5e").install(connectedUser("u-1", "alice", "pupil"));
        // The tablet landscape qualifiers are set before any activity is built, so the reader and
        // the search screen start with them.
        RuntimeEnvironment.setQualifiers("sw800dp-w1280dp-h800dp-xlarge-land-mdpi");
    }

    static long indexedPages() throws Exception {
        // Counts the full-text rows stored for EAN, through a new DAO on the helper's connection
        // source.
        return new FTSPageContentDao(HelperFactory.getHelper().getConnectionSource(), FTSPageContentEntity.class).getCount(EAN);
    }

    /** Opens the book and the search screen from its toolbar, and returns the bridge its web page calls. */
    static HermioneAppActivity.EneWebJavaScriptInterface searchScreen() throws Exception {
        EPUBReaderActivity reader = Library.openBook("Geo 5e").get();
        // indexedPages() declares Exception, so the lambda wraps any failure in
        // IllegalStateException; the wait ends at 6 rows.
        waitFor("the book indexed", () -> {
            try {
                return indexedPages() == 6;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        reader.findViewById(R.id.tb_search).performClick();
        // Robolectric records the started intent instead of starting the activity, so it is read
        // back here and built by hand.
        Intent started = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        WebView page = (WebView) search.findViewById(R.id.web_view);
        // The page loaded is the search route for this book's EAN in "fxl" mode.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/dist/index.html#/reader/textbook/" + EAN + "/search?mode=fxl"));
        return (HermioneAppActivity.EneWebJavaScriptInterface) shadowOf(page).getJavascriptInterface("JSInterface");
    }

    @Test
    public void aWordIsFoundOnThePagesOfTheBookWithItsSnippet() throws Exception {
        JSONObject found = new JSONObject(searchScreen().search(EAN, "volcanoes"));

        assertTrue(found.getBoolean("success"));
        JSONArray results = found.getJSONArray("results");
        assertEquals(1, results.length());
        assertEquals(3, results.getJSONObject(0).getInt("page"));
        String match = results.getJSONObject(0).getString("match");
        // The snippet starts with "...", wraps the matched word in <em> and ends with a line break
        // and "...".
        assertTrue(match, match.startsWith("...") && match.endsWith("page3 of the book, about <em>volcanoes</em> and lava\n..."));
        assertTrue(results.getJSONObject(0).getString("url").endsWith("/OEBPS/page3.xhtml"));
        assertTrue(results.getJSONObject(0).getString("previewUrl").endsWith("/OEBPS/vignettes/Page_3.jpg"));
    }

    @Test
    public void searchIgnoresAccentsAndRefusesABlankWord() throws Exception {
        HermioneAppActivity.EneWebJavaScriptInterface search = searchScreen();

        // "eruption" finds the text "éruption" on page 5, so accents are ignored in matching.
        JSONArray results = new JSONObject(search.search(EAN, "eruption")).getJSONArray("results");
        assertEquals(1, results.length());
        assertEquals(5, results.getJSONObject(0).getInt("page"));
        assertTrue(results.getJSONObject(0).getString("match").contains("<em>éruption</em>"));
        // "volcano" matches 2 pages where "volcanoes" matched 1.
        assertEquals(2, new JSONObject(search.search(EAN, "volcano")).getJSONArray("results").length());
        // A word with no match gives JSON without a "results" key.
        assertFalse(new JSONObject(search.search(EAN, "glacier")).has("results"));
        // A blank word returns success false.
        assertFalse(new JSONObject(search.search(EAN, " ")).getBoolean("success"));
    }
}

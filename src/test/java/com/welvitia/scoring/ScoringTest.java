/*
 * Tests of exercise scores: ScoringManager is reached through the exercise page's JavaScript
 * bridge and directly, and the results are checked in the local scores table and in the events the
 * stub scoring server got for "alice". The @Before hook starts the stub servers and a new process,
 * and each test then connects a user before scoring. unsent() reads the table with a separate
 * read-only handle, counting the rows still waiting to be sent. Scores are stored as percentages
 * except when the maximum is 0, and sending them follows syncScores or the library opening.
 */
package com.welvitia.scoring;

import static com.welvitia.testsupport.LauncherFixtures.bridge;
import static com.welvitia.testsupport.LauncherFixtures.fromPage;
import static com.welvitia.testsupport.LauncherFixtures.startLauncher;
import static com.welvitia.testsupport.TestSupport.connectedUser;
import static com.welvitia.testsupport.TestSupport.newProcess;
import static com.welvitia.testsupport.TestSupport.ownBook;
import static com.welvitia.testsupport.TestSupport.product;
import static com.welvitia.testsupport.TestSupport.context;
import static com.welvitia.testsupport.TestSupport.settle;
import static com.welvitia.testsupport.TestSupport.startServers;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import com.welvitia.db.UserTable;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.WebActivity;
import com.welvitia.testsupport.Library;
import com.welvitia.testsupport.Shelf;
import com.welvitia.user.models.UserAuthentification.UserDetails;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubservers.ScoringServer;

/** Exercise scores kept by ScoringManager in its table and sent to the scoring server. */
@RunWith(RobolectricTestRunner.class)
public class ScoringTest {

    /**
     * The book the scores are saved for; HISTORY is used only in the books-list test, as a second
     * owned book.
     */
    private static final String EAN = "9781234567897";
    private static final String HISTORY = "9781234567880";

    @Before
    public void servers() throws Exception {
        startServers();
        newProcess();
    }

    private static JSONObject event(int index) throws Exception {
        // The raw event the stub server stored for "alice" at that position, parsed as JSON.
        return new JSONObject(ScoringServer.events("alice").get(index));
    }

    /** The item and score of the event the server received at index. */
    private static String sent(int index) throws Exception {
        JSONObject value = event(index).getJSONObject("value");
        // The item id and score are joined by a space, e.g. "page-3 70".
        return value.getString("itemId") + " " + value.getInt("score");
    }

    /** How many rows of the scores table wait to be sent. */
    private static long unsent() {
        // The same datas.db the app writes is opened read-only, and the handle is closed in
        // finally so a failing query does not leave it open.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context().getDatabasePath("datas.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, DBScore.TABLE_NAME, DBScore.COL_SYNCED + " = 0");
        } finally {
            db.close();
        }
    }

    @Test
    public void aScoreSavedByAnExercisePageIsLoadedBackAndSentWhenTheLibraryOpens() throws Exception {
        connectedUser("u-45", "alice", "pupil");
        WebActivity exercise = Robolectric.buildActivity(WebActivity.class,
                WebActivity.getIntent(context(), "file:///android_asset/exercise.html", EAN)).setup().get();
        WebActivity.EneWebJavaScriptInterface page = (WebActivity.EneWebJavaScriptInterface)
                shadowOf((WebView) exercise.findViewById(R.id.web_view)).getJavascriptInterface("JSInterface");

        // Before any save, loadScore returns an empty string.
        assertEquals("", page.loadScore("quiz-2", "page-3", null));
        // 7 out of 10 is kept as value 70, that is 7 * 100 / 10, with the answers string stored as
        // given.
        page.saveScore("quiz-2", "page-3", 7, 10, "{\"q1\":\"b\"}", null);
        JSONObject saved = new JSONObject(page.loadScore("quiz-2", "page-3", null));
        assertEquals(70, saved.getInt("value"));
        assertEquals("{\"q1\":\"b\"}", saved.getString("dataAnswer"));

        // Opening the library sends the unsent score, so the test waits for it on the server.
        Library.open(null);

        waitFor("the score on the scoring server", () -> ScoringServer.events("alice").size() == 1);
        JSONObject event = event(0);
        assertEquals("GRADED", event.getString("eventType"));
        assertEquals(EAN, event.getString("ean"));
        assertEquals("quiz-2", event.getString("partnerId"));
        // The second saveScore argument is sent as itemId and the first as partnerId.
        assertEquals("page-3 70", sent(0));
    }

    @Test
    public void onlyScoresNotYetSentGoOutAndASavedAgainScoreReplacesTheOldOne() throws Exception {
        connectedUser("u-45", "alice", "pupil");
        ScoringManager scores = ScoringManager.getInstance();
        scores.saveScore(EAN, "quiz-2", "item-1", 1, 4, "a");
        // Saving the same item again replaces the row: 3 out of 4 loads back as 75.
        scores.saveScore(EAN, "quiz-2", "item-1", 3, 4, "b");
        // With a maximum of 0 the score is kept as the raw 2, as sent(1) later shows, not as a
        // percentage.
        scores.saveScore(EAN, "quiz-2", "item-2", 2, 0, "c");
        assertEquals(75, new JSONObject(scores.loadScore(EAN, "quiz-2", "item-1")).getInt("value"));

        scores.syncScores();
        waitFor("two scores sent", () -> unsent() == 0);
        assertEquals(2, ScoringServer.events("alice").size());
        // A second sync with every row already sent adds no event, even after settle(1000).
        scores.syncScores();
        settle(1000);
        assertEquals(2, ScoringServer.events("alice").size());

        // Saving item-2 again marks its row unsent once more, now as 5 out of 10, that is 50.
        scores.saveScore(EAN, "quiz-2", "item-2", 5, 10, "d");
        assertEquals(1, unsent());
        scores.syncScores();
        waitFor("the new score sent", () -> unsent() == 0);
        // Events are listed in the order sent: the first sync sent item-1 and item-2, the second
        // the new item-2.
        assertEquals("item-1 75", sent(0));
        assertEquals("item-2 2", sent(1));
        assertEquals("item-2 50", sent(2));

        UserTable users = new UserTable(context());
        users.open();
        // After logout no user is connected, so a save for item-3 stores nothing and loadScore
        // returns an empty string.
        users.logout();
        users.close();
        scores.saveScore(EAN, "quiz-2", "item-3", 1, 1, "e");
        assertEquals("", scores.loadScore(EAN, "quiz-2", "item-3"));
    }

    @Test
    public void theBooksListedToThePageSayWhetherTheirFilesAreOnTheDevice() throws Exception {
        UserDetails user = connectedUser("u-45", "alice", "pupil");
        // The user owns two books, but only EAN is put on the shelf as installed.
        ownBook(user, product(EAN, "Maths 6e", "2099-12-31 00:00:00"), product(HISTORY, "Histoire", "2099-12-31 00:00:00"));
        Shelf.installed(EAN, "Maths 6e");
        startLauncher(new Intent(Intent.ACTION_MAIN));

        // getEpubs("") is called through fromPage on the bridge of the started launcher, and its
        // JSON array is parsed.
        JSONArray books = new JSONArray(fromPage(() -> bridge().getEpubs("")));
        assertEquals(books.toString(), 2, books.length());
        for (int i = 0; i < books.length(); i++) {
            JSONObject book = books.getJSONObject(i);
            // installed is 1 for the book on the shelf and 0 for the other.
            assertEquals(book.toString(), EAN.equals(book.getString("ean")) ? 1 : 0, book.getInt("installed"));
        }
    }
}

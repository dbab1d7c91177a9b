/*
 * Records usage events through StatisticsService against a stub statistics server and checks how
 * they are grouped into rows, when they are submitted and when the rows are cleared. The first
 * test records events offline and submits them when the library opens. The second makes the
 * platform refuse them by removing the user's token, and submits them once the token is back. The
 * stub server only keeps the bodies it received, so each one is looked up by its installed flag.
 */
package com.welvitia.service.statistics;

import static com.welvitia.testsupport.Device.network;
import static com.welvitia.testsupport.PlatformUsers.signIn;
import static com.welvitia.testsupport.TestSupport.connectedUser;
import static com.welvitia.testsupport.TestSupport.context;
import static com.welvitia.testsupport.TestSupport.settle;
import static com.welvitia.testsupport.TestSupport.startServers;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import com.dralavio.database.HelperFactory;
import com.dralavio.models.User;
import com.welvitia.db.StatisticsTable;
import com.welvitia.service.ServiceProvider;
import com.welvitia.testsupport.Library;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubservers.StatisticsServer;

/** Usage statistics recorded, submitted to the content platform, cleared once it took them. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private static final String EAN = "9781234567897";

    @Before
    public void servers() throws Exception {
        startServers();
    }

    /**
     * Returns the first received body whose "installed" field equals the given string, or null
     * when none matches.
     */
    private static JSONObject received(String installed) throws Exception {
        for (String body : StatisticsServer.received()) {
            if (new JSONObject(body).getString("installed").equals(installed)) {
                return new JSONObject(body);
            }
        }
        return null;
    }

    @Test
    public void eventsRecordedOfflineAreSubmittedWhenTheLibraryOpensAndThenCleared() throws Exception {
        signIn(connectedUser("u-47", "alice", "pupil"), "Alice", "Martin");
        StatisticsService statistics = ServiceProvider.get(StatisticsService.class);

        // Offline, the two views share one row and the download gets its own, which makes 2 rows.
        // The submitted bodies split them as installed "true" and "false".
        network(null);
        statistics.recordEvent(StatisticsService.EVENT_VIEW_CONNECTED, EAN);
        statistics.recordEvent(StatisticsService.EVENT_VIEW_CONNECTED, EAN);
        statistics.recordEvent(StatisticsService.EVENT_DOWNLOAD, EAN);
        // Recording runs in the background, so the test waits before counting rows.
        settle(300);
        assertEquals(2, StatisticsTable.getAll(context()).size());
        assertTrue(StatisticsServer.received().isEmpty());

        network(ConnectivityManager.TYPE_WIFI);
        // Opening the library with the network back triggers the submission.
        Library.open(null);

        // Once the rows are cleared, getAll returns null rather than an empty list.
        waitFor("the rows cleared", () -> StatisticsTable.getAll(context()) == null);
        assertEquals(2, StatisticsServer.received().size());
        JSONObject views = received("true");
        assertEquals(EAN, views.getString("ean"));
        assertEquals(2, views.getInt("viewConnected"));
        assertEquals(0, views.getInt("downloaded"));
        assertEquals("exb-u-47", views.getString("userId"));
        assertEquals("pupil", views.getString("userType"));
        assertEquals("inconnu", views.getString("uai"));
        assertEquals(1, received("false").getInt("downloaded"));
    }

    @Test
    public void countersRefusedByThePlatformStayStoredUntilItTakesThem() throws Exception {
        User user = signIn(connectedUser("u-47", "alice", "pupil"), "Alice", "Martin");
        // Clearing the EXB token in the DAO stops the counters from being sent.
        user.setUserTokenEXB(null);
        HelperFactory.getHelper().getUserDAO().update(user);
        StatisticsService statistics = ServiceProvider.get(StatisticsService.class);

        statistics.recordEvent(StatisticsService.EVENT_INSTALL_OR_DOWNLOAD_FAILED, EAN);
        statistics.recordEvent(StatisticsService.EVENT_INSTALL_OR_DOWNLOAD_FAILED, EAN);
        settle(1000);
        assertTrue(StatisticsServer.received().isEmpty());
        List<Statistics> stored = StatisticsTable.getAll(context());
        assertEquals(1, stored.size());
        // The two failures are merged into one row with a count of 2.
        assertEquals(2, stored.get(0).getFails());

        user.setUserTokenEXB("exb-token-u-47");
        HelperFactory.getHelper().getUserDAO().update(user);
        // The token is restored, then submit is called by hand. The row clears, and only an
        // installed "false" body arrives.
        statistics.submit();
        waitFor("the row cleared", () -> StatisticsTable.getAll(context()) == null);
        assertEquals(2, received("false").getInt("failed"));
        assertNull(received("true"));
    }
}

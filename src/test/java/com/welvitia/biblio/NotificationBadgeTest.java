/*
 * Robolectric tests of the notification badge count shown in the tool bar. Each test signs in a
 * pupil or a teacher and creates class spaces on the stub server. It then shares documents into
 * them with share and reads the badge with badge once it becomes visible. The pupil's library
 * counts documents his teacher added to his class, while the teacher's web desktop counts members'
 * views of her space.
 */
package com.welvitia.biblio;

import static com.welvitia.testsupport.PlatformUsers.signIn;
import static com.welvitia.testsupport.TestSupport.connectedUser;
import static com.welvitia.testsupport.TestSupport.context;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dralavio.models.User;
import com.dralavio.network.API.EXBUsersAPI;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.WebActivity;
import com.welvitia.testsupport.Classrooms;
import com.welvitia.testsupport.Library;
import com.welvitia.testsupport.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubservers.ExbServer;

/** The toolbars' notification badge counts a pupil's additions and a teacher's views. */
@RunWith(RobolectricTestRunner.class)
public class NotificationBadgeTest {

    @Before
    public void startServers() throws Exception {
        TestSupport.startServers();
        TestSupport.newProcess();
    }

    /** Shares a document into the space from the user's own device, as the app posts it. */
    private static void share(String login, String space, String name) {
        // The sharer's id and token are built from the login with the same prefix the spaces use
        // for members, so the server ties the document to that member.
        User sharer = new User();
        sharer.setUserIdEXB("exb-" + login);
        sharer.setUserTokenEXB("exb-token-" + login);
        EXBUsersAPI.userDocument(sharer, space, "{\"name\": \"" + name + "\", \"userId\": \"exb-" + login
                + "\", \"document\": {\"type\": \"module\", \"metaData\": {}}}");
    }

    /**
     * Reads the count text only after waiting for the badge to become visible.
     */
    private static String badge(Activity screen) {
        View badge = screen.findViewById(R.id.tb_desktop_notification);
        waitFor("the count", () -> badge.getVisibility() == View.VISIBLE);
        return ((TextView) badge.findViewById(R.id.tb_desktop_notification_count)).getText().toString();
    }

    @Test
    public void thePupilsLibraryCountsTheDocumentsHisTeacherAddedToHisClass() throws Exception {
        signIn(connectedUser("lbernard", "lbernard", "pupil"), "Lucas", "Bernard");
        // Of the three shares in the pupil's class, his own is left out, giving 2; the other class
        // has no shares and the pupil is not in it.
        String space = ExbServer.addSpace("Maths", "6A", "exb-mdupont", "exb-lbernard");
        ExbServer.addSpace("Maths", "6B", "exb-mdupont", "exb-tpetit");
        share("mdupont", space, "Fractions");
        share("mdupont", space, "Decimals");
        share("lbernard", space, "My homework");

        assertEquals("2", badge(Library.open(null)));
    }

    @Test
    public void theTeachersWebDesktopCountsTheViewsOfHerDocumentsAndAZeroCountHidesTheBadge() throws Exception {
        signIn(connectedUser("mdupont", "mdupont", "teacher"), "Marie", "Dupont");
        String space = ExbServer.addSpace("Maths", "6A", "exb-mdupont", "exb-lbernard", "exb-emartin");
        share("mdupont", space, "Fractions");
        Activity before = Classrooms.open(WebActivity.class, WebActivity.getIntent(context(), "https://web.example/", ""));
        // After settling, the badge stays hidden because nobody has viewed the space yet.
        TestSupport.settle(1000);
        assertEquals(View.GONE, before.findViewById(R.id.tb_desktop_notification).getVisibility());

        share("lbernard", space, "My homework");
        // Two members view the space, so the count is 2, and the pupil's own share does not change
        // it.
        ExbServer.viewed(space, "exb-lbernard");
        ExbServer.viewed(space, "exb-emartin");
        assertEquals("2", badge(Classrooms.open(WebActivity.class, WebActivity.getIntent(context(), "https://web.example/", ""))));
    }
}

/*
 * Tests the account flows of the library screen under Robolectric. Before each test the stub
 * servers start, the process state is renewed and a teacher account is registered on the reader
 * service. Each test then drives the library's log-in dialog, drawer or terms dialog. It checks
 * three records: the current user in UserTable, the classroom user read through HelperFactory's
 * DAOs, and what the publisher's account and schools received. The shared log-in helper returns
 * only once the publisher-side user exists and an alert is shown. The terms tests publish a terms
 * version first so that the terms dialog is asked for.
 */
package com.welvitia.biblio;

import static com.welvitia.testsupport.TestSupport.connectedUser;
import static com.welvitia.testsupport.TestSupport.context;
import static com.welvitia.testsupport.TestSupport.newProcess;
import static com.welvitia.testsupport.TestSupport.settle;
import static com.welvitia.testsupport.TestSupport.startServers;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dralavio.database.HelperFactory;
import com.dralavio.models.User;
import com.dralavio.utils.PreferencesUtils;
import com.welvitia.db.UserTable;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.testsupport.Library;
import com.welvitia.user.models.UserAuthentification.UserAccountType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubservers.CguServer;
import stubservers.PublisherAccounts;
import stubservers.PublisherSchools;
import stubservers.ReaderService;

/** Log in, log out, the terms of use and the profile, from the library's dialogs and drawer. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Login under which the publisher-side account of the teacher is looked up; byLogin gives null
     * for it until a sign-in succeeds.
     */
    private static final String PUBLISHER_LOGIN = "u-7.v2@school.example";

    @Before
    public void servers() throws Exception {
        startServers();
        newProcess();
        // Registers user id u-7 with type "teacher" and fixes its token, the same token the
        // command-link test puts in its URL.
        ReaderService.add("u-7", "anne", "pw", "teacher").token = "tk-7";
    }

    /**
     * Reads the id of the connected user from the connection DAO, then loads that user; the tests
     * treat a non-null result as the publisher's sign-in having been stored.
     */
    private static User classroomUser() {
        int id = HelperFactory.getHelper().getConnectionDAO().getConnectedUserId();
        return HelperFactory.getHelper().getUserDAO().getByUserId(id);
    }

    /**
     * Text of the open dialog holding popup_content_alert, or null when no such dialog is open.
     */
    private static String alert() {
        Dialog d = Library.dialogWith(R.id.popup_content_alert);
        return d == null ? null : ((TextView) d.findViewById(R.id.popup_content_alert)).getText().toString();
    }

    /** Logs anne in from the library's log-in dialog and waits for the publisher's sign-in. */
    private static BiblioActivity logInAsAnne() {
        BiblioActivity library = Library.open(null);
        Library.logIn(Library.dialogWith(R.id.popup_connect), "anne", "pw");
        // Both conditions are awaited because the alert (the licence refusal) comes after the user
        // is stored; returning on the user alone would leave later checks racing it.
        waitFor("the publisher's sign-in", () -> classroomUser() != null && alert() != null);
        return library;
    }

    @Test
    public void logInWithUserNameAndPassword() {
        // Publishing terms version "3" makes the terms dialog expected after sign-in.
        CguServer.publish("3");

        logInAsAnne();

        assertEquals("u-7", UserTable.getCurrentUser().UIDUser);
        // The reader service's "teacher" type is expected to map to the TEACHER account type.
        assertEquals(UserAccountType.TEACHER, UserTable.getCurrentUser().accountType);
        User user = classroomUser();
        PublisherAccounts.Account account = PublisherAccounts.byLogin(PUBLISHER_LOGIN);
        // The classroom user must carry the user id and token that the publisher's account got.
        assertEquals(account.userId, user.getUserId());
        assertEquals("teacher", user.getType());
        assertEquals(account.exbToken, user.getUserTokenEXB());
        waitFor("the terms of use", () -> Library.dialogWith(R.id.cgu_check_accept) != null);
        // the licence call refuses: the user gets no book, and is told why
        assertEquals("No licence is available for this device", alert());
    }

    @Test
    public void logInWithATokenFromACommandLink() {
        // The token in the command link replaces the log-in dialog; no user name or password is
        // entered.
        Library.open("ene://connection?token=tk-7");

        waitFor("the publisher's sign-in", () -> classroomUser() != null);
        assertEquals("u-7", UserTable.getCurrentUser().UIDUser);
        assertEquals(UserAccountType.TEACHER, UserTable.getCurrentUser().accountType);
        assertEquals(PUBLISHER_LOGIN, classroomUser().getLogin());
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldShowsTheFailureAndConnectsNobody() {
        BiblioActivity library = Library.open(null);
        Dialog login = Library.dialogWith(R.id.popup_connect);
        View failure = login.findViewById(R.id.user_connection_fail_view);

        // An empty password shows the failure view at once, without a server round trip, so it is
        // checked without waiting.
        Library.logIn(login, "anne", "");
        assertTrue(failure.isShown());

        // Focusing the password field hides the failure view, so the failure awaited next can only
        // come from the wrong password.
        login.findViewById(R.id.popup_password).requestFocus();
        assertFalse(failure.isShown());
        Library.logIn(login, "anne", "wrong");
        waitFor("the failure", failure::isShown);
        assertTrue(login.isShowing());
        // After the refusal the dialog stays, and neither a current user nor a publisher-side
        // account exists.
        assertNull(UserTable.getCurrentUser());
        assertNull(PublisherAccounts.byLogin(PUBLISHER_LOGIN));
    }

    @Test
    public void aTestAccountLogsInThroughTheTestService() {
        // An account of type "test" is expected to sign in through the test service and get the
        // TEST account type.
        ReaderService.add("u-9", "tess", "pw", "test");
        Library.open(null);

        Library.logIn(Library.dialogWith(R.id.popup_connect), "tess", "pw");

        waitFor("the test account", () -> UserTable.getCurrentUser() != null);
        assertEquals("u-9", UserTable.getCurrentUser().UIDUser);
        assertEquals(UserAccountType.TEST, UserTable.getCurrentUser().accountType);
    }

    @Test
    public void logOutFreesTheToken() throws Exception {
        connectedUser("u-1", "alice", "pupil");
        BiblioActivity library = Library.open(null);

        // The disconnect entry opens the connected-account dialog; its positive button confirms
        // the log-out.
        Library.drawerEntry(library, R.id.drawer_disconnect);
        AlertDialog account = (AlertDialog) Library.dialogWith(R.id.user_connection_view_connected);
        account.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The reader service records the freed token under the user id.
        waitFor("the token freed", () -> ReaderService.freed().contains("u-1"));
        assertNull(UserTable.getCurrentUser());
        assertTrue(Library.dialogWith(R.id.popup_connect).isShowing());
        // Opens the user table directly and waits until no stored user keeps a token; the table is
        // closed after the wait.
        UserTable users = new UserTable(context());
        users.open();
        waitFor("the token removed", () -> users.getUsersWithToken() == null);
        users.close();
    }

    @Test
    public void acceptingTheTermsWritesThemBackToTheAccount() {
        CguServer.publish("3");
        logInAsAnne();

        waitFor("the terms of use", () -> Library.dialogWith(R.id.cgu_check_accept) != null);
        AlertDialog terms = (AlertDialog) Library.dialogWith(R.id.cgu_check_accept);
        // The terms dialog shows the cgu.html page bundled in the assets.
        assertEquals("file:///android_asset/cgu.html", shadowOf((WebView) terms.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Accept stays disabled until the checkbox is ticked, so the click order below matters.
        assertFalse(terms.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((TextView) terms.findViewById(R.id.checkbox)).performClick();
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        PublisherAccounts.Account account = PublisherAccounts.byLogin(PUBLISHER_LOGIN);
        // Waits for the acceptance to reach the account's JSON container, then checks both the
        // version and the flag.
        waitFor("the terms accepted", () -> account.jsonContainer.contains("cgu-accepted"));
        assertTrue(account.jsonContainer.contains("\"cgu-version\":\"3\""));
        assertTrue(account.jsonContainer.contains("\"cgu-accepted\":true"));
    }

    @Test
    public void refusingTheTermsLogsOutAndTheVersionAcceptedIsNotAskedAgain() {
        CguServer.publish("3");
        logInAsAnne();
        waitFor("the terms of use", () -> Library.dialogWith(R.id.cgu_check_accept) != null);
        ((AlertDialog) Library.dialogWith(R.id.cgu_check_accept)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Gives the refusal time to log out before checking that the log-in dialog is back.
        settle(200);
        assertNull(UserTable.getCurrentUser());
        assertTrue(Library.dialogWith(R.id.popup_connect).isShowing());

        // Marks version 3 as already accepted on the account, so the second sign-in should find
        // nothing to ask.
        PublisherAccounts.byLogin(PUBLISHER_LOGIN).jsonContainer = "{\"cgu-accepted\":true,\"cgu-version\":\"3\"}";
        Library.logIn(Library.dialogWith(R.id.popup_connect), "anne", "pw");
        waitFor("signed in again", () -> UserTable.getCurrentUser() != null);
        // A long settle lets the terms dialog appear if it were going to; it must stay absent.
        settle(1500);
        assertNull(Library.dialogWith(R.id.cgu_check_accept));
    }

    @Test
    public void theTeachersSchoolIsSearchedAndWrittenBackAndTheProfileShowsTheUser() {
        // A school with a code, linked to the publisher login, so the search finds it.
        PublisherSchools.School school = PublisherSchools.add("0750001A", "Lycée Voltaire", PUBLISHER_LOGIN);
        BiblioActivity library = logInAsAnne();

        PublisherAccounts.Account account = PublisherAccounts.byLogin(PUBLISHER_LOGIN);
        // The account's schools field is expected as "1:" followed by the school id; for a school
        // id 42 it would read "1:42".
        waitFor("the school written back", () -> ("1:" + school.schoolId).equals(account.schools));
        assertEquals("1:" + school.schoolId, classroomUser().getSchools());
        // The school code is stored in preferences under the publisher-side user id.
        assertEquals("0750001A", PreferencesUtils.getSchoolCode(context(), account.userId));

        Library.drawerEntry(library, R.id.drawer_profile);
        Dialog profile = Library.dialogWith(R.id.profile_form);
        assertEquals("anne", ((TextView) profile.findViewById(R.id.profile_login)).getText().toString());
        // The profile shows the role as "Teacher" and the login again as first name.
        assertEquals("Teacher", ((TextView) profile.findViewById(R.id.popup_profile_user_role)).getText().toString());
        assertEquals("anne", ((TextView) profile.findViewById(R.id.fragment_profile_dialog_first_name)).getText().toString());
    }

    @Test
    public void aTeacherWithoutASchoolGetsOneCreatedWithoutACode() {
        logInAsAnne();

        // No school is registered for the login, so one is expected to be created on the publisher
        // side.
        waitFor("the school created", () -> !PublisherSchools.of(PUBLISHER_LOGIN).isEmpty());
        // Lets the write-back of the created school settle before reading it.
        settle(500);
        assertNull(PublisherSchools.of(PUBLISHER_LOGIN).get(0).rneCode);
        // The created school has no code, so the user's schools read "1" with no id part, and the
        // stored code is empty.
        assertEquals("1", classroomUser().getSchools());
        assertEquals("", PreferencesUtils.getSchoolCode(context(), classroomUser().getUserId()));
        // no school was added, and the wait dialog of the sign-in is closed all the same
        assertFalse("the wait dialog is still shown", Library.shownDialogs().contains(context().getString(R.string.please_wait)));
    }
}

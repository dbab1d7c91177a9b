/*
 * Robolectric tests of the pupil's class screen. Each test builds its accounts and groups with
 * direct PEGroupsAPI calls, opens StudentActivity, and reads the grid through cells(), one line
 * per tile, whose first tile here is always "Join a class". The first test joins through the code
 * dialog: an unknown code first, then the right code in lower case. The second test checks which
 * groups a validated pupil sees and what the class details screen shows.
 */
package com.dralavio.activities;

import static com.welvitia.testsupport.Classrooms.cells;
import static com.welvitia.testsupport.Classrooms.confirm;
import static com.welvitia.testsupport.Classrooms.dialog;
import static com.welvitia.testsupport.Classrooms.openMyClass;
import static com.welvitia.testsupport.Classrooms.type;
import static com.welvitia.testsupport.PlatformUsers.account;
import static com.welvitia.testsupport.PlatformUsers.signIn;
import static com.welvitia.testsupport.PlatformUsers.tokenOf;
import static com.welvitia.testsupport.TestSupport.connectedUser;
import static com.welvitia.testsupport.TestSupport.context;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dralavio.models.User;
import com.dralavio.network.API.PEGroupsAPI;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.testsupport.Classrooms;
import com.welvitia.testsupport.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A pupil lists classes and joins one by its code. */
@RunWith(RobolectricTestRunner.class)
public class StudentActivityTest {

    /**
     * Runs before each test, so the API calls every test starts with have servers to reach.
     */
    @Before
    public void startServers() throws Exception {
        TestSupport.startServers();
        TestSupport.newProcess();
    }

    @Test
    public void aPupilJoinsAClassByItsCodeFromMyClassAfterAWrongCode() throws Exception {
        account("mdupont", "teacher", "Marie", "Dupont");
        // The class belongs to another account; the pupil can only reach it through its code.
        PEGroupsAPI.createGroup(tokenOf("mdupont"), "6A", "MATHS6A", null, true, null, null);
        signIn(connectedUser("lbernard", "lbernard", "pupil"), "Lucas", "Bernard");
        StudentActivity screen = openMyClass(StudentActivity.class);
        GridView grid = (GridView) screen.findViewById(R.id.groups_grid);
        // Before any class is joined, the grid holds only the join tile.
        waitFor("the grid", () -> grid.getAdapter() != null);
        assertEquals("Join a class\n", cells(grid));

        // Position 0 is the join tile, which opens the code dialog.
        grid.performItemClick(null, 0, 0);
        AlertDialog join = dialog();
        type(join, R.id.fragment_join_class_dialog_code, "MATHS6B");
        confirm(join);
        // The error comes back in a new dialog, so the test waits until the latest dialog is
        // another one.
        waitFor("the code's error", () -> ShadowDialog.getLatestDialog() != join);
        AlertDialog again = dialog();
        assertEquals("No class has the code MATHS6B",
                ((TextView) again.findViewById(R.id.fragment_join_class_dialog_error)).getText().toString());
        // While the refused code is still in the field, confirming is disabled.
        assertFalse(again.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // The lower-case code still finds the class whose code is upper case.
        type(again, R.id.fragment_join_class_dialog_code, "maths6a");
        confirm(again);
        // Until the teacher validates the pupil, the joined class carries the line "Awaiting
        // validation".
        waitFor("the class", () -> cells(grid).equals("Join a class\n6A\nAwaiting validation\n"));
    }

    @Test
    public void aValidatedPupilSeesTheClassAndItsValidatedMembersAndOnlyTheGroupsMadeVisible() throws Exception {
        account("mdupont", "teacher", "Marie", "Dupont");
        account("emartin", "pupil", "Emma", "Martin");
        User pupil = signIn(connectedUser("lbernard", "lbernard", "pupil"), "Lucas", "Bernard");
        String teacher = tokenOf("mdupont");
        int classId = PEGroupsAPI.createGroup(teacher, "6A", "MATHS6A", null, true, null, null).getInt("groupId");
        PEGroupsAPI.groupSubscribe(pupil.getToken(), "MATHS6A");
        PEGroupsAPI.groupSubscribe(tokenOf("emartin"), "MATHS6A");
        // This call names only this pupil, so this pupil ends up validated and the other requester
        // does not; the members check at the end relies on that.
        PEGroupsAPI.putGroup(teacher, classId, null, null, true, null, String.valueOf(pupil.getPupilId()), null, null);
        // Of the two groups holding the pupil, only this one has isVisibleForPupils true, and only
        // it is expected in the grid.
        PEGroupsAPI.createGroup(teacher, "Soutien", null, null, false,
                new JSONObject().put("isVisibleForPupils", true), String.valueOf(pupil.getPupilId()));
        PEGroupsAPI.createGroup(teacher, "Rattrapage", null, null, false,
                new JSONObject().put("isVisibleForPupils", false), String.valueOf(pupil.getPupilId()));
        StudentActivity screen = Classrooms.open(StudentActivity.class, new Intent(context(), StudentActivity.class));
        GridView grid = (GridView) screen.findViewById(R.id.groups_grid);
        waitFor("the classes", () -> cells(grid).equals("Join a class\n6A\nSoutien\n"));

        // Position 1 is the class tile, right after the join tile.
        grid.performItemClick(null, 1, 1);
        Intent details = shadowOf(screen).getNextStartedActivity();
        ClassActivity classScreen = Classrooms.open(ClassActivity.class, details);
        GridView members = (GridView) classScreen.findViewById(R.id.groups_grid);
        // Only the validated pupil is listed; the other requester is not.
        waitFor("the members", () -> cells(members).equals("Lucas Bernard\n"));
        // A pupil gets no context menu button on a member's tile.
        assertEquals(View.GONE, Classrooms.cell(members, 0).findViewById(R.id.context_menu_btn).getVisibility());
    }
}

/*
 * Robolectric tests of the teacher's class screen, whose grid always opens with two creation
 * tiles, the class one at position 0 and the group one at position 1, so classes and groups start
 * at position 2. Tests either build their classes through PEGroupsAPI, standing for another
 * device, or through the screen's dialogs, then drive the screen with item clicks, context-menu
 * picks and raw touches. They check the grid's text through cells() and, where the screen alone
 * cannot prove it, read the group back from the API. Several tests reopen the screen to check that
 * an order or a change outlives the first screen.
 */
package com.dralavio.activities;

import static com.welvitia.testsupport.Classrooms.cell;
import static com.welvitia.testsupport.Classrooms.cells;
import static com.welvitia.testsupport.Classrooms.confirm;
import static com.welvitia.testsupport.Classrooms.dialog;
import static com.welvitia.testsupport.Classrooms.openMyClass;
import static com.welvitia.testsupport.Classrooms.pick;
import static com.welvitia.testsupport.Classrooms.type;
import static com.welvitia.testsupport.PlatformUsers.account;
import static com.welvitia.testsupport.PlatformUsers.signIn;
import static com.welvitia.testsupport.PlatformUsers.tokenOf;
import static com.welvitia.testsupport.TestSupport.connectedUser;
import static com.welvitia.testsupport.TestSupport.context;
import static com.welvitia.testsupport.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralavio.models.GroupMember;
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

/** A teacher manages classes and groups. */
@RunWith(RobolectricTestRunner.class)
public class TeacherActivityTest {

    /**
     * Runs before each test, so the API calls every test starts with have servers to reach.
     */
    @Before
    public void startServers() throws Exception {
        TestSupport.startServers();
        TestSupport.newProcess();
    }

    @Test
    public void aTeacherCreatesAClassAndAGroupFromMyClass() throws Exception {
        signIn(connectedUser("mdupont", "mdupont", "teacher"), "Marie", "Dupont");
        TeacherActivity screen = openMyClass(TeacherActivity.class);
        GridView grid = (GridView) screen.findViewById(R.id.groups_grid);
        waitFor("the grid", () -> grid.getAdapter() != null);
        // A teacher with no class sees only the two creation tiles.
        assertEquals("Create a new class\nCreate a new group\n", cells(grid));

        grid.performItemClick(null, 0, 0);
        AlertDialog create = dialog();
        type(create, R.id.fragment_class_dialog_name, "6A");
        type(create, R.id.fragment_class_dialog_code, "MATHS6A");
        confirm(create);
        waitFor("the class", () -> cells(grid).contains("6A"));

        // The group dialog is filled with a name only; unlike a class, it takes no code.
        grid.performItemClick(null, 1, 1);
        AlertDialog group = dialog();
        type(group, R.id.fragment_group_dialog_name, "Soutien");
        confirm(group);
        waitFor("the group", () -> cells(grid).contains("Soutien"));
        // Here the group made second is listed before the class made first, right after the two
        // creation tiles.
        assertEquals("Create a new class\nCreate a new group\nSoutien\n6A\n", cells(grid));
    }

    /**
     * Opens the screen with a plain intent carrying no extras; calling it again gives a fresh
     * screen that has to load its grid anew.
     */
    private static TeacherActivity openTeacherScreen() {
        return Classrooms.open(TeacherActivity.class, new Intent(context(), TeacherActivity.class));
    }

    /**
     * Clicks the tile at the position, with the id equal to it, then opens the started intent as a
     * ClassActivity. If the click starts no activity, details is null and the test fails on
     * getComponent.
     */
    private static ClassActivity openDetails(TeacherActivity screen, GridView grid, int position) {
        grid.performItemClick(null, position, position);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(ClassActivity.class.getName(), details.getComponent().getClassName());
        return Classrooms.open(ClassActivity.class, details);
    }

    @Test
    public void inAClassesDetailsTheTeacherValidatesRefusesAddsToAGroupAndRemovesPupils() throws Exception {
        User teacher = signIn(connectedUser("mdupont", "mdupont", "teacher"), "Marie", "Dupont");
        account("lbernard", "pupil", "Lucas", "Bernard");
        account("emartin", "pupil", "Emma", "Martin");
        // made on the teacher's other device, and the pupils' requests from theirs
        PEGroupsAPI.createGroup(teacher.getToken(), "6A", "MATHS6A", null, true, null, null);
        PEGroupsAPI.createGroup(teacher.getToken(), "Soutien", null, null, false, null, null);
        PEGroupsAPI.groupSubscribe(tokenOf("lbernard"), "MATHS6A");
        PEGroupsAPI.groupSubscribe(tokenOf("emartin"), "MATHS6A");
        TeacherActivity screen = openTeacherScreen();
        GridView grid = (GridView) screen.findViewById(R.id.groups_grid);
        // endsWith skips the two creation tiles ahead of the groups.
        waitFor("the classes", () -> cells(grid).endsWith("6A\nSoutien\n"));

        // Position 2 is the class 6A and position 3, used further down, is the group.
        ClassActivity details = openDetails(screen, grid, 2);
        assertEquals("6A", ((TextView) details.findViewById(R.id.class_toolbar_title)).getText().toString());
        GridView members = (GridView) details.findViewById(R.id.groups_grid);
        waitFor("the requests", () -> cells(members).equals("Lucas Bernard\nEmma Martin\n"));
        // Both requests are listed, and the first is not validated yet.
        assertFalse(((GroupMember) members.getAdapter().getItem(0)).isValidated());

        // Accepting needs no confirmation, while the refusal below opens a dialog that has to be
        // confirmed.
        pick(members, 0, R.id.accept);
        waitFor("Lucas accepted", () -> ((GroupMember) members.getAdapter().getItem(0)).isValidated());
        pick(members, 1, R.id.reject);
        confirm(dialog());
        waitFor("Emma refused", () -> cells(members).equals("Lucas Bernard\n"));

        pick(members, 0, R.id.add_to_group);
        ListView groups = (ListView) dialog().findViewById(R.id.fragment_add_to_group_dialog_groups_list);
        // The pupil can be added to one group only: the group itself, and not the class the pupil
        // is already in.
        assertEquals(1, groups.getAdapter().getCount());
        assertEquals("Soutien", groups.getAdapter().getItem(0));
        groups.performItemClick(null, 0, 0);
        // Nothing on this screen shows that the add is done, so the test settles for a fixed time
        // before checking from the group's side.
        TestSupport.settle(500);

        ClassActivity group = openDetails(screen, grid, 3);
        GridView groupMembers = (GridView) group.findViewById(R.id.groups_grid);
        waitFor("Lucas in the group", () -> cells(groupMembers).equals("Lucas Bernard\n"));
        pick(groupMembers, 0, R.id.remove_from_group);
        confirm(dialog());
        // cells gives an empty string once the last member is removed.
        waitFor("Lucas out of the group", () -> cells(groupMembers).isEmpty());
    }

    @Test
    public void theTeacherRenamesAClassThenDeletesIt() throws Exception {
        User teacher = signIn(connectedUser("mdupont", "mdupont", "teacher"), "Marie", "Dupont");
        PEGroupsAPI.createGroup(teacher.getToken(), "6A", "MATHS6A", null, true, null, null);
        TeacherActivity screen = openTeacherScreen();
        GridView grid = (GridView) screen.findViewById(R.id.groups_grid);
        waitFor("the class", () -> cells(grid).endsWith("6A\n"));

        pick(grid, 2, R.id.rename);
        AlertDialog edit = dialog();
        // The rename dialog opens filled with the class's current code.
        assertEquals("MATHS6A", ((TextView) edit.findViewById(R.id.fragment_class_dialog_code)).getText().toString());
        type(edit, R.id.fragment_class_dialog_name, "6B");
        confirm(edit);
        waitFor("the new name", () -> cells(grid).endsWith("6B\n"));

        pick(grid, 2, R.id.delete);
        confirm(dialog());
        waitFor("the class gone", () -> cells(grid).equals("Create a new class\nCreate a new group\n"));
        // Besides leaving the grid, the class is gone from the teacher's search results on the
        // server.
        assertNull(PEGroupsAPI.searchGroups(teacher.getToken(), teacher.getTeacherId()).getJSONArray("results").optJSONObject(0));
    }

    /**
     * Sends one touch event of the given action at the centre of a cell. The cell's left and top
     * are relative to the grid, so the point is in grid coordinates; with left 200 and width 100,
     * x is 250. The event comes from a pool, hence the recycle after dispatch.
     */
    private static void touch(GridView grid, int action, View over) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                over.getLeft() + over.getWidth() / 2f, over.getTop() + over.getHeight() / 2f, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void theTeacherDragsAGroupToAnotherPlaceAndTheOrderStaysButTheCreateTilesDontMove() throws Exception {
        User teacher = signIn(connectedUser("mdupont", "mdupont", "teacher"), "Marie", "Dupont");
        PEGroupsAPI.createGroup(teacher.getToken(), "6A", "MATHS6A", null, true, null, null);
        PEGroupsAPI.createGroup(teacher.getToken(), "6B", "MATHS6B", null, true, null, null);
        PEGroupsAPI.createGroup(teacher.getToken(), "Soutien", null, null, false, null, null);
        GridView grid = (GridView) openTeacherScreen().findViewById(R.id.groups_grid);
        waitFor("the classes", () -> cells(grid).endsWith("6A\n6B\nSoutien\n"));

        // A long press on a creation tile starts no drag, while one on the group at position 4
        // does.
        assertFalse(grid.getOnItemLongClickListener().onItemLongClick(grid, cell(grid, 1), 1, 1));
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, cell(grid, 4), 4, 4));
        touch(grid, MotionEvent.ACTION_DOWN, cell(grid, 4));
        touch(grid, MotionEvent.ACTION_MOVE, cell(grid, 2));
        touch(grid, MotionEvent.ACTION_MOVE, cell(grid, 0));
        touch(grid, MotionEvent.ACTION_UP, cell(grid, 0));
        // Released over the first creation tile, the group still lands at position 2 and both
        // creation tiles keep positions 0 and 1; the order of the two classes after it is the one
        // this exact touch path is expected to give.
        assertEquals("Create a new class\nCreate a new group\nSoutien\n6B\n6A\n", cells(grid));

        // A fresh screen shows the same order, so the dragged order outlives the screen.
        GridView again = (GridView) openTeacherScreen().findViewById(R.id.groups_grid);
        waitFor("the groups", () -> again.getAdapter() != null);
        assertEquals("Create a new class\nCreate a new group\nSoutien\n6B\n6A\n", cells(again));
    }

    @Test
    public void aCodeAnotherClassHasGivesItsErrorAndTheClassIsMadeWithAnotherCode() throws Exception {
        signIn(connectedUser("mdupont", "mdupont", "teacher"), "Marie", "Dupont");
        account("jleroy", "teacher", "Jean", "Leroy");
        // Another teacher's class already holds the code that is tried next in lower case.
        PEGroupsAPI.createGroup(tokenOf("jleroy"), "5C", "MATHS6A", null, true, null, null);
        GridView grid = (GridView) openTeacherScreen().findViewById(R.id.groups_grid);
        waitFor("the grid", () -> grid.getAdapter() != null);

        grid.performItemClick(null, 0, 0);
        AlertDialog create = dialog();
        type(create, R.id.fragment_class_dialog_name, "6A");
        type(create, R.id.fragment_class_dialog_code, "maths6a");
        confirm(create);
        waitFor("the error", () -> ShadowDialog.getLatestDialog() != create);
        AlertDialog again = dialog();
        // Codes clash without regard to case, and the message quotes the code as it was typed.
        assertEquals("The code maths6a is already used by another class",
                ((TextView) again.findViewById(R.id.fragment_class_dialog_error)).getText().toString());
        // The new dialog keeps the name typed in the refused one.
        assertEquals("6A", ((TextView) again.findViewById(R.id.fragment_class_dialog_name)).getText().toString());
        type(again, R.id.fragment_class_dialog_name, "6A");
        // Even after the name is typed again, confirming stays disabled while the refused code
        // remains.
        assertFalse(again.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        type(again, R.id.fragment_class_dialog_code, "MATHS6A-MD");
        confirm(again);
        waitFor("the class", () -> cells(grid).endsWith("Create a new group\n6A\n"));
    }

    @Test
    public void twoGroupsMadeOnAnotherDeviceAfterTheOrderWasSavedAreAllShown() throws Exception {
        User teacher = signIn(connectedUser("mdupont", "mdupont", "teacher"), "Marie", "Dupont");
        GridView grid = (GridView) openTeacherScreen().findViewById(R.id.groups_grid);
        waitFor("the grid", () -> grid.getAdapter() != null);
        grid.performItemClick(null, 0, 0);
        AlertDialog create = dialog();
        type(create, R.id.fragment_class_dialog_name, "6A");
        type(create, R.id.fragment_class_dialog_code, "MATHS6A");
        confirm(create);
        // After this class is made through the screen, its order is on record before the next two
        // groups are made elsewhere.
        waitFor("the class", () -> cells(grid).endsWith("6A\n"));
        // made on the teacher's other device
        PEGroupsAPI.createGroup(teacher.getToken(), "6B", "MATHS6B", null, true, null, null);
        PEGroupsAPI.createGroup(teacher.getToken(), "Soutien", null, null, false, null, null);

        GridView again = (GridView) openTeacherScreen().findViewById(R.id.groups_grid);
        // Five adapter items means the two creation tiles plus all three groups, so the wait ends
        // only when both later groups have arrived.
        waitFor("the groups", () -> again.getAdapter() != null && again.getAdapter().getCount() == 5);
        // The two groups made elsewhere follow the class made on this screen, in the order they
        // were made.
        assertEquals("Create a new class\nCreate a new group\n6A\n6B\nSoutien\n", cells(again));
    }

    @Test
    public void aClassesCodeRefusedOnEditIsFixedInTheNextDialogAndTheDescriptionStays() throws Exception {
        User teacher = signIn(connectedUser("mdupont", "mdupont", "teacher"), "Marie", "Dupont");
        account("jleroy", "teacher", "Jean", "Leroy");
        PEGroupsAPI.createGroup(tokenOf("jleroy"), "5C", "MATHS5C", null, true, null, null);
        int id = PEGroupsAPI.createGroup(teacher.getToken(), "6A", "MATHS6A", null, true,
                new JSONObject().put("description", "Room 12"), null).getInt("groupId");
        GridView grid = (GridView) openTeacherScreen().findViewById(R.id.groups_grid);
        waitFor("the class", () -> cells(grid).endsWith("6A\n"));

        pick(grid, 2, R.id.rename);
        AlertDialog edit = dialog();
        // This is the other teacher's class code, so the edit is refused.
        type(edit, R.id.fragment_class_dialog_code, "MATHS5C");
        confirm(edit);
        waitFor("the error", () -> ShadowDialog.getLatestDialog() != edit);
        AlertDialog again = dialog();
        type(again, R.id.fragment_class_dialog_code, "MATHS6A-MD");
        confirm(again);
        // The new code is checked on the server, not just in the grid.
        waitFor("the new code", () -> "MATHS6A-MD".equals(PEGroupsAPI.getGroup(teacher.getToken(), id).optString("code")));
        // The description survives an edit that went through two dialogs.
        assertEquals("Room 12", PEGroupsAPI.getGroup(teacher.getToken(), id).getJSONObject("jsonContainer").getString("description"));
    }
}

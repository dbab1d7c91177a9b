/*
 * Drives the student's class grid, where slot 0 is a fixed join-class tile and every later slot is
 * a Group. A tap on a Group opens ClassActivity, and a tap on slot 0 opens the join dialog. A long
 * press on a Group starts drag editing, and the drop saves the new order. Between onStart and
 * onStop the activity listens on the bus. A RefreshUserEvent reloads the user and starts a group
 * search. A RefreshGroupListEvent rebuilds the adapter from the database. onPause cancels the
 * running task and closes any open dialogs.
 */
package com.dralavio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welvitia.hereaderepubv2.R;
import com.dralavio.adapters.StudentGroupAdapter;
import com.dralavio.database.HelperFactory;
import com.dralavio.misc.AlertDialogLoader;
import com.dralavio.misc.BusProvider;
import com.dralavio.misc.ExceptionDialogLoader;
import com.dralavio.misc.ProgressDialogLoader;
import com.dralavio.misc.TaskLoader;
import com.dralavio.models.Group;
import com.dralavio.network.events.RefreshGroupListEvent;
import com.dralavio.network.events.RefreshUserEvent;
import com.dralavio.network.tasks.PESearchGroupsTask;
import com.dralavio.utils.SortingUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

/**
 * This activity controls the class grid for a student user type.
 *
 */
public class StudentActivity extends AbstractClassActivity {

    /**
     * Replaced with a new instance on every RefreshGroupListEvent; item 0 is a bare placeholder
     * Object and the rest are Group rows.
     */
    private StudentGroupAdapter groupAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shows the join class dialog for the first item and opens class details otherwise
        groupsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only positions other than 0 hold a Group, so the cast is done only there.
                if (position != 0) {
                    Group group = (Group) groupAdapter.getItem(position);

                    Intent intent = new Intent(StudentActivity.this, ClassActivity.class);
                    // ClassActivity reads the group and the acting user from the "groupId" and
                    // "userId" extras.
                    intent.putExtra("groupId", group.getGroupId());
                    intent.putExtra("userId", user.getUserId());
                    startActivity(intent);
                } else {
                    AlertDialogLoader.showJoinClassDialog(StudentActivity.this, user.getUserId());
                }
            }
        });
        groupsGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false for slot 0 leaves the long press unconsumed, so the join tile
                // never enters edit mode.
                if (position != 0) {
                    groupsGrid.startEditMode(position);
                    return true;
                }
                return false;
            }
        });

        groupsGrid.setOnDropListener(new DynamicGridView.OnDropListener() {
            @Override
            public void onActionDrop() {
                groupsGrid.stopEditMode();
                // Saves the adapter's current item order under the user id, the same key
                // refreshGroupList passes to SortingUtils.sort.
                SortingUtils.saveOrder(user.getUserId(), groupAdapter.getItems());
            }
        });

    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_class;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // will allow this activity to answer to bus events
        BusProvider.getInstance().register(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground cancels the pending task and dismisses the progress, alert and
        // exception dialogs, so none outlive the visible screen.
        TaskLoader.cancel();
        ProgressDialogLoader.dismiss();
        AlertDialogLoader.dismiss();
        ExceptionDialogLoader.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // will unallow this activity to answer to bus events
        BusProvider.getInstance().unregister(this);

    }

    @Subscribe
    public void refreshUser(RefreshUserEvent event) {
        // Re-reads the user row first, so the name label and the group search both use the
        // refreshed record.
        user = HelperFactory.getHelper().getUserDAO().getByUserId(user.getUserId());
        ((TextView) findViewById(R.id.profile_name)).setText(getString(R.string.class_profile_name, user.getFullName()));
        new PESearchGroupsTask(this).execute(user.getUserId());
    }

    @Subscribe
    public void refreshGroupList(RefreshGroupListEvent event) {

        List<Object> studentList = new ArrayList<>();
        // The bare Object occupies slot 0 for the join tile, so list index and grid position
        // match, as the click listeners expect.
        studentList.add(new Object());
        studentList.addAll(HelperFactory.getHelper().getGroupDAO().getByUserId(user.getUserId(), false));
        // The sort is keyed by the user id, matching the key saveOrder uses after a drop.
        studentList = SortingUtils.sort(user.getUserId(), studentList);
        groupAdapter = new StudentGroupAdapter(this,
                studentList,
                getResources().getInteger(R.integer.num_of_grid_columns));
        // Slot 0 is passed to addFixedPositions, in line with the long-click rule that keeps the
        // join tile out of edit mode.
        groupAdapter.addFixedPositions(0);
        groupsGrid.setAdapter(groupAdapter);

    }

}

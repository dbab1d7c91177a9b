package com.dralavio.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welvitia.hereaderepubv2.R;
import com.dralavio.adapters.TeacherGroupAdapter;
import com.dralavio.database.HelperFactory;
import com.dralavio.misc.AlertDialogLoader;
import com.dralavio.misc.BusProvider;
import com.dralavio.misc.ExceptionDialogLoader;
import com.dralavio.misc.ProgressDialogLoader;
import com.dralavio.misc.TaskLoader;
import com.dralavio.models.Group;
import com.dralavio.network.events.RefreshGroupEvent;
import com.dralavio.network.events.RefreshGroupListEvent;
import com.dralavio.network.events.RefreshUserEvent;
import com.dralavio.network.tasks.PESearchGroupsTask;
import com.dralavio.utils.SortingUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

/**
 * This activity controls the class grid for a teacher user type.
 *
 */
public class TeacherActivity extends AbstractClassActivity {

    /**
     * Rebuilt on every RefreshGroupListEvent. It stays null until the first one, yet the listeners
     * dereference it.
     */
    private TeacherGroupAdapter groupAdapter;

    /**
     * Sets up the grid listeners for the current user
     *
     * @param savedInstanceState saved state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opens the create class or create group dialog for the first two items and opens class details otherwise
        groupsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 are the placeholder tiles added in refreshGroupList. Only
                // later positions hold Group objects.
                switch (position) {
                    case 0:
                        // Taps on the create tiles are ignored while the adapter reports
                        // isModifiable().
                        if (!groupAdapter.isModifiable()) {
                            AlertDialogLoader.showCreateClassDialog(TeacherActivity.this, user.getUserId());
                        }
                        break;
                    case 1:
                        if (!groupAdapter.isModifiable()) {
                            AlertDialogLoader.showCreateGroupDialog(TeacherActivity.this, user.getUserId(), null);
                        }
                        break;
                    default:
                        Group group = (Group) groupAdapter.getItem(position);
                        Intent intent = new Intent(TeacherActivity.this, ClassActivity.class);
                        intent.putExtra("groupId", group.getGroupId());
                        intent.putExtra("userId", user.getUserId());
                        startActivity(intent);
                        break;
                }
            }
        });
        groupsGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Both fixed tiles are excluded from edit mode, so neither can be dragged.
                if (position != 0 && position != 1) {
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
                // The order is saved per user id, so that sort() below can restore it.
                SortingUtils.saveOrder(user.getUserId(), groupAdapter.getItems());
            }
        });

    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_class;
    }

    /**
     * Registration is paired with unregister in onStop, so events are only handled while the
     * activity is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // will allow this activity to answer to bus events
        BusProvider.getInstance().register(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending tasks and all dialogs are dropped when the activity leaves the foreground.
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

    /**
     * Reloads the current user and searches for their groups
     *
     * @param event refresh user event
     */
    @Subscribe
    public void refreshUser(RefreshUserEvent event) {
        // The user is reloaded from the database before its name is shown.
        user = HelperFactory.getHelper().getUserDAO().getByUserId(user.getUserId());
        ((TextView) findViewById(R.id.profile_name)).setText(getString(R.string.class_profile_name, user.getFullName()));
        new PESearchGroupsTask(this).execute(user.getUserId());
    }

    /**
     * Refreshes the group list from the DB
     *
     * @param event refresh group list event
     */
    @Subscribe
    public void refreshGroupList(RefreshGroupListEvent event) {

        List<Object> teacherList = new ArrayList<>();
        // Index 0 is the create-class tile and index 1 is the create-group tile, matching the
        // click switch above.
        teacherList.add(new Object());
        teacherList.add(new Object());
        // Groups are looked up by teacher id, while the saved order is keyed by user id.
        teacherList.addAll(HelperFactory.getHelper().getGroupDAO().getByOwnerId(user.getTeacherId()));
        teacherList = SortingUtils.sort(user.getUserId(), teacherList);
        groupAdapter = new TeacherGroupAdapter(this,
                teacherList,
                getResources().getInteger(R.integer.num_of_grid_columns));

        // Both create tiles are pinned, so that dragging never displaces them.
        groupAdapter.addFixedPositions(0, 1);
        groupsGrid.setAdapter(groupAdapter);

    }

    /**
     * A group edited from its tile's menu was saved in the database (PEPutGroupTask), so the
     * grid shows it again.
     *
     * @param event refresh group event
     */
    @Subscribe
    public void refreshGroup(RefreshGroupEvent event) {
        refreshGroupList(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The column count is re-read because the resource can differ per configuration. The grid
        // and the adapter must agree on it.
        groupsGrid.setNumColumns(getResources().getInteger(R.integer.num_of_grid_columns));
        if (groupAdapter != null) {
            groupAdapter.setColumnCount(getResources().getInteger(R.integer.num_of_grid_columns));
        }
    }

}

package com.dralavio.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralavio.adapters.GroupMemberAdapter;
import com.dralavio.database.HelperFactory;
import com.dralavio.misc.AlertDialogLoader;
import com.dralavio.misc.BusProvider;
import com.dralavio.misc.ExceptionDialogLoader;
import com.dralavio.misc.ProgressDialogLoader;
import com.dralavio.misc.TaskLoader;
import com.dralavio.models.Group;
import com.dralavio.models.GroupMember;
import com.dralavio.models.User;
import com.dralavio.network.events.RefreshGroupEvent;
import com.dralavio.network.tasks.PEGetGroupTask;
import com.squareup.otto.Subscribe;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.shared.ActivityBase;

import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

/**
 * Details of one class or group: its name and description, and its members in a grid. Started
 * with the extras "groupId" (the group) and "userId" (the user looking at it). A teacher manages
 * each member from the member's menu (accept, refuse or remove, add to another group); a pupil
 * sees the validated members only. The group is shown from the database at once, then reloaded
 * from the server each time the screen comes to the foreground.
 */
public class ClassActivity extends ActivityBase {

    private static final String EXTRA_GROUP_ID = "groupId";
    private static final String EXTRA_USER_ID = "userId";

    private int groupId;
    private int userId;
    private User user;

    private DynamicGridView membersGrid;
    private ToolbarClassDetailsWrapper toolbarWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class);

        groupId = getIntent().getIntExtra(EXTRA_GROUP_ID, 0);
        userId = getIntent().getIntExtra(EXTRA_USER_ID, 0);
        user = HelperFactory.getHelper().getUserDAO().getByUserId(userId);

        toolbarWrapper = new ToolbarClassDetailsWrapper(this);
        toolbarWrapper.setUpMainToolbar(R.id.class_toolbar);
        toolbarWrapper.bindHomeView(findViewById(R.id.class_toolbar_home));
        toolbarWrapper.setOnHomeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        membersGrid = (DynamicGridView) findViewById(R.id.groups_grid);
        membersGrid.setNumColumns(getResources().getInteger(R.integer.num_of_grid_columns));

        showGroup();
    }

    @Override
    protected void onStart() {
        super.onStart();
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new PEGetGroupTask(groupId, this).execute(userId);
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
        BusProvider.getInstance().unregister(this);
    }

    /**
     * The group or its members changed on the server and were saved in the database.
     */
    @Subscribe
    public void refreshGroup(RefreshGroupEvent event) {
        showGroup();
    }

    private void showGroup() {
        Group group = HelperFactory.getHelper().getGroupDAO().getByGroupId(groupId);
        List<GroupMember> members = HelperFactory.getHelper().getGroupMemberDAO().getByGroupId(groupId);

        ((TextView) findViewById(R.id.class_toolbar_title)).setText(group.getName());
        ((TextView) findViewById(R.id.profile_name)).setText(group.getDescription());

        membersGrid.setAdapter(new GroupMemberAdapter(userId,
                this,
                group,
                members,
                user.getType(),
                getResources().getInteger(R.integer.num_of_grid_columns)));
    }
}

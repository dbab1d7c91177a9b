package com.dralavio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralavio.database.HelperFactory;
import com.dralavio.models.User;
import com.dralavio.network.tasks.PEGetUserTask;
import com.welvitia.biblio.BiblioActivity;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.shared.ActivityBase;

import org.askerov.dynamicgrid.DynamicGridView;

/**
 * Base of the class grid screens (TeacherActivity, StudentActivity) of the connected user. Each
 * time the screen comes back to the foreground the user is reloaded from the server
 * (PEGetUserTask); the subclass answers the RefreshUserEvent by searching the user's groups and
 * filling the grid.
 */
public abstract class AbstractClassActivity extends ActivityBase {

    /**
     * The connected user, read from the database in onCreate.
     */
    protected User user;

    protected DynamicGridView groupsGrid;

    private ToolbarClassWrapper toolbarWrapper;

    /**
     * @return the layout of the screen; it holds the views below (class_toolbar,
     * class_toolbar_home, profile_name, groups_grid)
     */
    protected abstract int getContentLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentLayout());

        toolbarWrapper = new ToolbarClassWrapper(this);
        toolbarWrapper.setUpMainToolbar(R.id.class_toolbar);
        toolbarWrapper.bindHomeView(findViewById(R.id.class_toolbar_home));
        toolbarWrapper.setOnHomeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        int userId = HelperFactory.getHelper().getConnectionDAO().getConnectedUserId();
        user = HelperFactory.getHelper().getUserDAO().getByUserId(userId);
        ((TextView) findViewById(R.id.profile_name)).setText(getString(R.string.class_profile_name, user.getFullName()));

        groupsGrid = (DynamicGridView) findViewById(R.id.groups_grid);
        groupsGrid.setNumColumns(getResources().getInteger(R.integer.num_of_grid_columns));
    }

    /**
     * Called after the subclass registered on the bus in onStart, so the refresh events reach it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        new PEGetUserTask(this).execute(user.getUserId());
    }

    /**
     * The library closed itself when this screen opened, so going back reopens it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, BiblioActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
}

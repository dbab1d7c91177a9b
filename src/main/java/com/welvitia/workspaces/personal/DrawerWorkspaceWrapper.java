/*
 * Wraps the workspace's drawer layout, which holds a start-side menu drawer and an end-side
 * content drawer, each registered with a flag that says whether the main screen slides along with
 * it. The activity calls setUpDrawerLayout and then registDrawer on each resume, and opens drawers
 * through openDrawer, which makes this wrapper the click listener of the menu fragment. onClick
 * closes the left drawer and then runs the chosen menu action. Actions that start another activity
 * do not launch at once: they add a one-shot listener that waits for a drawer-closed event. The
 * connected user is read from UserTable once, at construction, and passed to the menu actions.
 */
package com.welvitia.workspaces.personal;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;

import com.welvitia.biblio.BiblioActivity;
import com.welvitia.biblio.BiblioMenuController;
import com.welvitia.biblio.UserConnectionController;
import com.welvitia.biblio.drawerfragments.MenuDrawerFragment;
import com.welvitia.components.drawer.AbstractDrawerWrapper;
import com.welvitia.components.toolbar.AbstractToolbarWrapper;
import com.welvitia.custome.widget.CustomDrawerLayout;
import com.welvitia.db.UserTable;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.shared.Actions;
import com.welvitia.sync.SyncDialogFragment;
import com.welvitia.user.models.UserAuthentification;
import com.dralavio.activities.StudentActivity;
import com.dralavio.activities.TeacherActivity;
import com.dralavio.database.HelperFactory;
import com.dralavio.misc.AlertDialogLoader;
import com.dralavio.models.User;

import java.util.HashMap;
import java.util.Map;

public class DrawerWorkspaceWrapper extends AbstractDrawerWrapper implements View.OnClickListener {

    /**
     * Keyed by drawer fragment class. true makes the main screen follow the drawer while it
     * slides. A class that was never registered gives null here, which the slide listener treats
     * as "no slide".
     */
    private Map<Class, Boolean> slideParams = new HashMap<>();
    /**
     * Snapshot taken in the constructor and never refreshed, so every menu action uses the user
     * who was connected when this wrapper was built.
     */
    private UserAuthentification.UserDetails connectedUser;

    public DrawerWorkspaceWrapper(AppCompatActivity activity) {

        super(activity);

        // The table is opened only long enough to read the connected user, then closed again.
        UserTable table = new UserTable(activity);
        table.open();
        this.connectedUser = table.getConnected();
        table.close();
    }

    @Override
    public void openDrawer(int gravity) {

        // The base opens the drawer first. The click listener is then set on whatever
        // getCurrentFragment returns, and only a MenuDrawerFragment receives it.
        super.openDrawer(gravity);

        Fragment fragment = getCurrentFragment();

        if (fragment != null){
            if (fragment instanceof MenuDrawerFragment) {
                ((MenuDrawerFragment) fragment).setOnClickListener(this);
            }
        }
    }

    @Override
    public void setUpDrawerLayout(CustomDrawerLayout drawer) {

        // Stores the layout in the inherited field that every other method here uses, so this must
        // run before any drawer is opened or switched.
        mDrawerLayout = drawer;

        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {


            @Override
            public void onDrawerClosed(View drawerView) {
                // Runs whenever any drawer finishes closing, and clears every checked toolbar
                // button.
                AbstractToolbarWrapper.clearAllCheckedBtn();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

                Fragment currentFragment = getCurrentFragment();

                // Both map lookups are null-checked because an unregistered fragment class yields
                // null, and unboxing that null in the condition would throw.
                if (currentFragment != null && slideParams.get(currentFragment.getClass()) != null
                        && slideParams.get(currentFragment.getClass())) {

                    // Stays -1 when no gravity entry matches the class. That value counts as "not
                    // START", so the main screen would shift left.
                    int side = -1;

                    // Each value in drawerGravityMapper is read as a single-entry map from
                    // fragment class to gravity. Only its first key and first value are used.
                    for (Map<Class, Integer> item: drawerGravityMapper.values()){

                        Class fragment = item.keySet().iterator().next();

                        if (currentFragment.getClass().equals(fragment)){
                            side =  item.values().iterator().next();
                            break;
                        }
                    }
                    // slide workspace main screen
                    mDrawerLayout.getChildAt(0).setTranslationX(drawerView.getMeasuredWidth() * slideOffset * (Gravity.START == side ? 1 : -1));
                }
            }
        });

        // In locked-closed mode the user cannot swipe a drawer open, but the code can still open
        // it, so drawers open only through openDrawer.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }


    /**
     * Records the slide flag before the base registration. Registering the same class again, as
     * happens on every onResume, overwrites the earlier flag.
     */
    public void registDrawer(int drawerRes, Class fragment, Integer gravity, boolean slideParams) {

        this.slideParams.put(fragment, slideParams);

        super.registDrawer(drawerRes, fragment, gravity);
    }

    @Override
    protected int getDrawerWidth(int drawerRes) {

        // Starts from the default width. The biblio layout keeps it, the dynamic content layout
        // uses the cartable width, and any other layout also gets the default.
        int drawerWidth = (int) mActivity.getResources().getDimension(R.dimen.drawer_width);

        switch (drawerRes){
            case R.layout.fragment_drawer_biblio:
                break;
            case R.layout.fragment_drawer_dynamic_content:
                drawerWidth = (int) mActivity.getResources().getDimension(R.dimen.cartable_drawer_width);
                break;

        }
        return drawerWidth;
    }


    @Override
    protected void onSwitchDrawer(int gravity) {

        // Both branches set the same scrim color, so the value of gravity does not change the
        // result.
        switch (gravity){
            case R.layout.fragment_drawer_biblio:
                mDrawerLayout.setScrimColor(ContextCompat.getColor(mActivity, R.color.drawer_scrim_color));
                break;
            default:
                mDrawerLayout.setScrimColor(ContextCompat.getColor(mActivity, R.color.drawer_scrim_color));
                break;
        }
    }

    /**
     * Does not launch anything by itself. It adds a listener that fires on the next drawer close
     * and removes itself first, so it runs only once. REORDER_TO_FRONT brings an existing
     * BiblioActivity instance forward instead of stacking a new one.
     */
    private void switchToBiblio() {
        DrawerLayout.DrawerListener listener = new DrawerLayout.SimpleDrawerListener() {

            @Override
            public void onDrawerClosed(View drawerView) {
                mDrawerLayout.removeDrawerListener(this);
                Intent intent = new Intent(mActivity, BiblioActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                mActivity.startActivity(intent);
            }
        };
        mDrawerLayout.addDrawerListener(listener);
    }

    /**
     * Waits for the next drawer close, as switchToBiblio does. It then replaces this activity with
     * the class screen, with no transition animation, and finishes this activity.
     */
    private void switchToClass() {
        DrawerLayout.DrawerListener listener = new DrawerLayout.SimpleDrawerListener() {

            @Override
            public void onDrawerClosed(View drawerView) {
                mDrawerLayout.removeDrawerListener(this);

                Intent intent;
                UserAuthentification.UserRole role = connectedUser.getUserRole();

                // A user counts as a student if either the account type is PUPIL or the role is
                // pupil. Every other combination opens TeacherActivity.
                if (connectedUser.accountType == UserAuthentification.UserAccountType.PUPIL
                        || role == UserAuthentification.UserRole.pupil) {
                    intent = new Intent(mActivity, StudentActivity.class);
                } else {
                    intent = new Intent(mActivity, TeacherActivity.class);
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(0, 0);
                mActivity.finish();
            }
        };
        mDrawerLayout.addDrawerListener(listener);
    }


    @Override
    public void onClick(View view) {
        // The left drawer is closed for every id, even ones that only show a dialog. This close is
        // what later triggers the listeners added by switchToBiblio and switchToClass.
        if(view != null) {
            closeLeftDrawer(false);
            switch (view.getId()) {
                case R.id.drawer_close:
                    break;
                case R.id.drawer_home:
                    switchToBiblio();
                    break;
                case R.id.drawer_cgu:
                    // Shows a bundled asset page in a web-view dialog, titled from a string
                    // resource. The next two cases work the same way with other asset pages.
                    AlertDialogLoader.showWebViewDialog(
                            mActivity,
                            mActivity.getString(R.string.menu_cgu),
                            "file:///android_asset/cgu.html");
                    break;
                case R.id.drawer_legal_notice:
                    AlertDialogLoader.showWebViewDialog(
                            mActivity,
                            mActivity.getString(R.string.menu_legal_notices),
                            "file:///android_asset/mentionslegales.html");
                    break;
                case R.id.drawer_privacy_policy:
                    AlertDialogLoader.showWebViewDialog(
                            mActivity,
                            mActivity.getString(R.string.menu_privacy_policy),
                            "file:///android_asset/chartedonneesperso.html");
                    break;


                case R.id.drawer_help:
                    Actions.navigateToHelp(mActivity);
                    break;

                case R.id.drawer_my_class://my class
                    switchToClass();
                    break;

                case R.id.drawer_about:
                    BiblioMenuController.showAboutPopup(mActivity, connectedUser);
                    break;

                case R.id.drawer_contact:
                    Actions.navigateToContact(mActivity, connectedUser);
                    break;

                case R.id.drawer_profile: {
                    // The profile comes from the database, not from the cached connectedUser. The
                    // connected id is wrapped in a User only to pass it to getByUserId, and the
                    // dialog receives both the database profile and the cached user details.
                    int userId = HelperFactory.getHelper().getConnectionDAO().getConnectedUserId();

                    User connected = new User();
                    connected.setUserId(userId);

                    User connectedUserProfile = HelperFactory.getHelper().getUserDAO().getByUserId(connected.getUserId());
                    AlertDialogLoader.showEditProfileDialog(mActivity, connectedUserProfile, connectedUser);

                }
                break;
                case R.id.drawer_disconnect:
                    // The listener given to the dialog brings BiblioActivity forward and finishes
                    // this workspace activity.
                    UserConnectionController.buildDisconnectDialog(mActivity,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mActivity, BiblioActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    mActivity.startActivity(intent);
                                    mActivity.finish();
                                }
                            }).show();
                    break;
                case R.id.drawer_save_restore:
                    // Shows the sync dialog with a null fragment tag.
                    SyncDialogFragment.newInstance().show(mActivity.getSupportFragmentManager(), null);
                    break;
            }
        }
    }
}

/*
 * Runs the main-menu drawer that is shared with the library side of the app. The signed-in user is
 * read once at construction, and that snapshot is passed to the profile, contact, about and
 * class-switch actions. Per fragment class, it records whether the main content should slide along
 * with the drawer, and it moves the content while the drawer moves. Menu clicks arrive through
 * onClick, which openDrawer wires into the current menu fragment; each click first closes the
 * drawer. Some clicks open dialogs, and others navigate to another activity only after the drawer
 * has finished closing, using one-shot close listeners.
 */
package com.welvitia.reader;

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
import java.util.Iterator;
import java.util.Map;

/**
 * 桌面抽屉
 */

public class DrawerDesktopWrapper extends AbstractDrawerWrapper implements View.OnClickListener
{
    /**
     * Maps a fragment class to whether the main content follows the drawer; only the four-argument
     * registDrawer fills it, so classes registered through the base method have no entry and never
     * slide.
     */
    private Map<Class, Boolean> slideParams = new HashMap<>();

    // 用户信息
    private UserAuthentification.UserDetails connectedUser;

    public DrawerDesktopWrapper(AppCompatActivity activity)
    {
        super(activity);

        // 检查登录用户信息
        final UserTable userTable = new UserTable(activity);
        // The table is opened only for this single query and closed straight after, so
        // connectedUser is a fixed snapshot for the wrapper's lifetime.
        userTable.open();
        connectedUser = userTable.getConnected();
        userTable.close();
    }

    @Override
    public void openDrawer(int fragmentId)
    {
        super.openDrawer(fragmentId);

        // 针对标准抽屉,需要注册菜单的行为
        Fragment currentFragment = getCurrentFragment();
        // The listener is attached after every open, so whichever MenuDrawerFragment is current
        // routes its item clicks to onClick.
        if (currentFragment != null && currentFragment instanceof MenuDrawerFragment)
        {
            ((MenuDrawerFragment) currentFragment).setOnClickListener(this);
        }
    }

    @Override
    public void setUpDrawerLayout(CustomDrawerLayout drawerLayout)
    {
        mDrawerLayout = drawerLayout;
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener()
        {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset)
            {
                Fragment fragment = getCurrentFragment();

                if (fragment != null)
                {
                    // The value is null when the class was not registered with a slide flag, and
                    // that case is treated like false.
                    Boolean morphable = slideParams.get(fragment.getClass());

                    if (morphable != null && morphable)
                    {
                        // The value stays -1 if no mapper entry matches, and it then takes the
                        // negative direction below, the same as any gravity other than START.
                        int targerAnimeGravity = -1;
                        Iterator iterator = drawerGravityMapper.values().iterator();
                        while (iterator.hasNext())
                        {
                            // Each value in drawerGravityMapper is read as a map whose first entry
                            // pairs a fragment class with its gravity; only that first entry is
                            // examined.
                            Map item = (Map) iterator.next();
                            Class key = (Class) item.keySet().iterator().next();

                            if (fragment.getClass().equals(key))
                            {
                                targerAnimeGravity = (Integer) item.values().iterator().next();
                                break;
                            }
                        }

                        // 主内容随抽屉同向平移
                        float ratio = drawerView.getMeasuredWidth() * slideOffset;

                        // Child 0 of the DrawerLayout is the main content view, so it moves with
                        // the drawer edge instead of sitting under it.
                        mDrawerLayout.getChildAt(0).setTranslationX(
                                ratio * (targerAnimeGravity == Gravity.START ? +1 : -1));
                    }
                }
            }

            @Override
            public void onDrawerClosed(View drawerView)
            {
                // Every close, whichever drawer it was, calls the toolbar wrapper's static
                // clearAllCheckedBtn.
                AbstractToolbarWrapper.clearAllCheckedBtn();
            }
        });
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * The slide flag is stored before the base registration, keyed by the same class that
     * onDrawerSlide later looks up through getCurrentFragment().getClass().
     */
    public void registDrawer(int menuLayoutId, Class targetClazz, Integer gravity, boolean onSlide)
    {
        slideParams.put(targetClazz, onSlide);

        super.registDrawer(menuLayoutId, targetClazz, gravity);
    }

    @Override
    protected int getDrawerWidth(int Id)
    {
        // Only the dynamic-content drawer gets the wider cartable width; every other id uses
        // drawer_width.
        int drawerWidth = (int) mActivity.getResources().getDimension(R.dimen.drawer_width);

        // 用于显示CarTable等
        if (Id == R.layout.fragment_drawer_dynamic_content)
        {
            drawerWidth = (int) mActivity.getResources().getDimension(R.dimen.cartable_drawer_width);
        }

        return drawerWidth;
    }

    @Override
    protected void onSwitchDrawer(int id)
    {
        // 根据 drawer 调节阴影
        switch (id)
        {
            // Both branches set drawer_scrim_color, so every drawer id ends up with the same
            // scrim.
            case R.layout.fragment_drawer_biblio:
                mDrawerLayout.setScrimColor(ContextCompat.getColor(mActivity, R.color.drawer_scrim_color));
                break;
            default:
                mDrawerLayout.setScrimColor(ContextCompat.getColor(mActivity, R.color.drawer_scrim_color));
                break;
        }
    }

    /**
     * Nothing navigates here; the listener waits for the next onDrawerClosed, removes itself so it
     * fires only once, and then starts the library activity.
     */
    private void switchToBiblio()
    {
        DrawerLayout.SimpleDrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener()
        {
            @Override
            public void onDrawerClosed(View drawerView)
            {
                mDrawerLayout.removeDrawerListener(this);

                Intent intent = new Intent(mActivity, BiblioActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // REORDER_TO_FRONT brings an existing BiblioActivity instance forward instead of
                // stacking a new one, and this activity is not finished on this path.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                mActivity.startActivity(intent);
            }
        };

        mDrawerLayout.addDrawerListener(drawerListener);
    }

    private void switchToClass()
    {
        DrawerLayout.SimpleDrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener()
        {
            @Override
            public void onDrawerClosed(View drawerView)
            {
                mDrawerLayout.removeDrawerListener(this);

                Intent intent = null;

                // A PUPIL account type or a pupil role, either one, opens StudentActivity; every
                // other combination opens TeacherActivity.
                UserAuthentification.UserRole role = connectedUser.getUserRole();

                if (connectedUser.accountType == UserAuthentification.UserAccountType.PUPIL
                        || role == UserAuthentification.UserRole.pupil)
                {
                    intent = new Intent(mActivity, StudentActivity.class);
                } else
                {
                    intent = new Intent(mActivity, TeacherActivity.class);
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                mActivity.startActivity(intent);

                // Passing zero for both animations suppresses the transition, and finish removes
                // this screen so Back does not return to it, unlike the library switch.
                mActivity.overridePendingTransition(0, 0);
                mActivity.finish();
            }
        };

        mDrawerLayout.addDrawerListener(drawerListener);
    }

    @Override
    public void onClick(View arg0)
    {
        if (arg0 == null)
        {
            return;
        }

        // 点击时，隐藏抽屉
        closeLeftDrawer(false);

        // The drawer has already been asked to close at this point, which is what triggers the
        // close listeners added by switchToClass and switchToBiblio.
        switch (arg0.getId())
        {
            case R.id.drawer_save_restore:
                SyncDialogFragment dialog = SyncDialogFragment.newInstance();
                dialog.show(mActivity.getSupportFragmentManager(), null);

                break;
            case R.id.drawer_profile:
                // 切换到个人设置
                int userId = HelperFactory.getHelper().getConnectionDAO().getConnectedUserId();

                // The connected id comes from the connection DAO, and the full User record is then
                // loaded by that id and shown together with the constructor's user snapshot.
                User userUtil = new User();
                userUtil.setUserId(userId);
                com.dralavio.models.User user = HelperFactory.getHelper().getUserDAO().getByUserId(userUtil.getUserId());

                AlertDialogLoader.showEditProfileDialog(mActivity, user, this.connectedUser);
                break;
            case R.id.drawer_my_class:
                switchToClass();
                break;
            case R.id.drawer_contact:
                // navigate to contact
                Actions.navigateToContact(mActivity, connectedUser);
                break;
            case R.id.drawer_about:
                BiblioMenuController.showAboutPopup(mActivity, connectedUser);
                break;
            case R.id.drawer_disconnect:
                // -- logout
                UserConnectionController.buildDisconnectDialog(mActivity, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View arg0)
                    {
                        // This runs only when the disconnect dialog's confirming action is
                        // clicked; it brings the library activity to the front and finishes this
                        // one.
                        Intent intent = new Intent(mActivity, BiblioActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        mActivity.startActivity(intent);

                        mActivity.finish();
                    }
                }).show();
                break;
            case R.id.drawer_legal_notice:
                // The legal notice, terms and privacy entries each show a page from the app's
                // bundled assets in a web-view dialog, titled with a string resource.
                AlertDialogLoader.showWebViewDialog(mActivity, mActivity.getString(R.string.menu_legal_notices), "file:///android_asset/mentionslegales.html");
                break;
            case R.id.drawer_cgu:
                AlertDialogLoader.showWebViewDialog(mActivity, mActivity.getString(R.string.menu_cgu), "file:///android_asset/cgu.html");
                break;
            case R.id.drawer_privacy_policy:
                AlertDialogLoader.showWebViewDialog(mActivity, mActivity.getString(R.string.menu_privacy_policy), "file:///android_asset/chartedonneesperso.html");
                break;
            case R.id.drawer_home:
                switchToBiblio();
                break;
            case R.id.drawer_help:
                Actions.navigateToHelp(mActivity);
                break;
            // Closing needs no further action, because the drawer was already closed before the
            // switch.
            case R.id.drawer_close:
                // NOTHING
                break;
        }
    }
}

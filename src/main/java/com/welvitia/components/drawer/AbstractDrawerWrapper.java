/*
 * Manages which fragment fills the drawers of a CustomDrawerLayout. Subclasses register, per menu
 * id, a fragment class and a gravity; openDrawer and switchDrawer look that pair up, load or reuse
 * the fragment by a class-name tag, size the drawer child on that side and replace its content.
 * The layout sits in a static field shared by every instance, and the static open and close
 * helpers do nothing while it is null. drawerArgs is one-shot: it goes to the next loaded fragment
 * and is then cleared.
 */
package com.welvitia.components.drawer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;

import com.welvitia.custome.widget.CustomDrawerLayout;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractDrawerWrapper {
    protected AppCompatActivity mActivity;
    /**
     * Shared by all wrappers and the static helpers; the static helpers check it for null,
     * openDrawer and switchDrawer do not.
     */
    protected static CustomDrawerLayout mDrawerLayout;
    private Fragment currentFragment;
    /**
     * Menu id recorded by openDrawer, reset to 0 by closeLeftDrawer(); isOpen compares against it.
     */
    private int lastDrawerOpen = 0;
    /**
     * Maps a menu id to a one-entry map from fragment class to gravity; lookups read its first and
     * only entry.
     */
    protected Map<Integer, Map<Class, Integer>> drawerGravityMapper = new HashMap<>();
    protected Bundle drawerArgs = null;

    public AbstractDrawerWrapper(AppCompatActivity activity) {
        this.mActivity = activity;
    }

    /**
     * Builds a fresh one-entry map each time, so registering a menu id again replaces its class
     * and gravity.
     */
    protected void registDrawer(int menuId, Class fragment, Integer gravity) {
        Map<Class, Integer> gravityMapper = new HashMap<>();
        gravityMapper.put(fragment, gravity);
        drawerGravityMapper.put(menuId, gravityMapper);
    }

    public abstract void setUpDrawerLayout(final CustomDrawerLayout drawerLayout);

    protected Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Closes both drawers and locks them closed so they cannot be swiped open.
     */
    public static void closeAllDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawers();
            mDrawerLayout.setDrawerLockMode(CustomDrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public static void openLeftDrawer(boolean useCustomAnim) {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(Gravity.START);
            mDrawerLayout.setDrawerLockMode(CustomDrawerLayout.LOCK_MODE_LOCKED_OPEN, Gravity.START);

        }
    }

    /**
     * true locks the drawer open; false leaves it unlocked so a swipe can close it.
     */
    public static void openRightDrawer(boolean useCustomAnim) {
        if (mDrawerLayout != null) {
            int touch = useCustomAnim ? CustomDrawerLayout.LOCK_MODE_LOCKED_OPEN :
                    CustomDrawerLayout.LOCK_MODE_UNLOCKED;

            mDrawerLayout.openDrawer(Gravity.END);
            mDrawerLayout.setDrawerLockMode(touch, Gravity.END);
        }
    }

    /**
     * true locks the drawer closed; false leaves it unlocked so a swipe can open it.
     */
    public static void closeLeftDrawer(boolean useCustomAnim) {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(Gravity.START);
            int touch = useCustomAnim ? CustomDrawerLayout.LOCK_MODE_LOCKED_CLOSED :
                    CustomDrawerLayout.LOCK_MODE_UNLOCKED;

            mDrawerLayout.setDrawerLockMode(touch, Gravity.START);
        }
    }

    public static void closeRightDrawer(boolean useCustomAnim) {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(Gravity.END);
            int touch = useCustomAnim ? CustomDrawerLayout.LOCK_MODE_LOCKED_CLOSED :
                    CustomDrawerLayout.LOCK_MODE_UNLOCKED;

            mDrawerLayout.setDrawerLockMode(touch, Gravity.END);
        }
    }

    public void setupDrawerArgs(Bundle drawerArgs) {
        this.drawerArgs = drawerArgs;
    }


    /**
     * The menu id must be registered, otherwise the map lookup returns null and the call throws;
     * the fragment is swapped in before the drawer opens and is locked open.
     */
    public void openDrawer(int menuId) {
        lastDrawerOpen = menuId;
        int gravity = drawerGravityMapper.get(menuId).values().iterator().next();
        switchDrawer(menuId);
        mDrawerLayout.openDrawer(gravity);
        mDrawerLayout.setDrawerLockMode(CustomDrawerLayout.LOCK_MODE_LOCKED_OPEN, gravity);
    }

    /**
     * After this, isOpen matches only 0.
     */
    public void closeLeftDrawer() {
        lastDrawerOpen = 0;
        closeLeftDrawer(true);
    }

    public boolean isOpen(int menuId) {
        return lastDrawerOpen == menuId;
    }

    protected abstract int getDrawerWidth(int menuId);

    public void switchDrawer(int menuId) {
        switchDrawer(menuId, null);
    }

    /**
     * The onSwitchDrawer hook runs before the fragment is loaded; the callback reaches only
     * fragments implementing CallbackFragment; the width is set before replace, and nothing is
     * committed when loading returns null.
     */
    public void switchDrawer(int menuId, final Callback callback) {
        Integer gravity = drawerGravityMapper.get(menuId).values().iterator().next();
        FragmentTransaction fts = mActivity.getSupportFragmentManager().beginTransaction();
        onSwitchDrawer(menuId);


        Fragment currentFragment = loadFragment(drawerArgs, menuId);
        if (currentFragment instanceof CallbackFragment) {
            ((CallbackFragment) currentFragment).setCallback(callback);
        }
        if (currentFragment != null) {
            this.currentFragment = currentFragment;
            View drawer = findDrawerView(gravity);
            drawer.getLayoutParams().width = getDrawerWidth(menuId);
            fts.replace(drawer.getId(), currentFragment, currentFragment.getClass().toString());
            if (currentFragment.isAdded()) {
                // Replacing a fragment with itself leaves it started: it is restarted for its new arguments.
                fts.detach(currentFragment).attach(currentFragment);
            }
            fts.commit();
        }
    }

    /** The drawer child of the layout that opens from gravity: the fragment's container. */
    private View findDrawerView(int gravity) {
        // Both the requested gravity and each child's gravity are resolved to absolute sides under
        // the layout direction, so START matches a LEFT child in left-to-right and a RIGHT child
        // in right-to-left; returns null when no child matches.
        int direction = ViewCompat.getLayoutDirection(mDrawerLayout);
        int side = GravityCompat.getAbsoluteGravity(gravity, direction);
        for (int i = 0; i < mDrawerLayout.getChildCount(); i++) {
            View child = mDrawerLayout.getChildAt(i);
            int childGravity = ((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity;
            if (GravityCompat.getAbsoluteGravity(childGravity, direction) == side) {
                return child;
            }
        }
        return null;
    }

    /**
     * Reuses the fragment already in the manager under the tag class.toString(), the same tag
     * switchDrawer uses in replace, or creates one through the no-argument constructor; it
     * receives drawerArgs, possibly null, which are then cleared. A reflection failure prints the
     * trace and returns null.
     */
    protected Fragment loadFragment(Bundle args, int menuId) {
        Class<? extends Fragment> fragmentClass = drawerGravityMapper.get(menuId).keySet().iterator().next();
        int gravity = drawerGravityMapper.get(menuId).values().iterator().next();
        int width = getDrawerWidth(menuId);
        Fragment currentFragment = mActivity.getSupportFragmentManager().findFragmentByTag(fragmentClass.toString());

        try {
            if (currentFragment == null)
                currentFragment = fragmentClass.newInstance();
            currentFragment.setArguments(args);
            drawerArgs = null;
            return currentFragment;
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return currentFragment;
    }


    /**
     * Hook for subclasses, run at the start of each switch before the fragment is loaded.
     */
    protected void onSwitchDrawer(int menuId) {
    }

    /**
     * For drawer fragments that take the Callback passed to switchDrawer; it is null when
     * switchDrawer(int) is used.
     */
    public interface CallbackFragment {
        void setCallback(Callback callback);
    }

    public interface Callback {
        void callback();
    }

}

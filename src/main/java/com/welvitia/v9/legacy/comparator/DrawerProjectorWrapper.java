/*
 * Configures the drawer for the projector screen. The drawer layout is locked closed, and closing
 * a drawer clears every checked toolbar button. The scrim is transparent for the annotation panel
 * and uses the standard drawer colour for every other drawer. Every drawer gets the width from one
 * dimension resource, and registration and fragment loading defer to the base wrapper.
 */
package com.welvitia.v9.legacy.comparator;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.welvitia.components.drawer.AbstractDrawerWrapper;
import com.welvitia.components.toolbar.AbstractToolbarWrapper;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.widget.legacy.CustomDrawerLayout;

public class DrawerProjectorWrapper extends AbstractDrawerWrapper {


    public DrawerProjectorWrapper(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    public void setUpDrawerLayout(CustomDrawerLayout layout) {
        // Stores the layout in the inherited field that the other overrides use.
        mDrawerLayout = layout;

        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                Log.d("", "");

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

                // Clears the checked state of the toolbar buttons when a drawer closes.
                AbstractToolbarWrapper.clearAllCheckedBtn();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // In locked-closed mode the user cannot swipe a drawer open; only the app can open it.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }


    @Override
    protected int getDrawerWidth(int drawerId) {

        // getDimension returns pixels as a float, which is cast to int. Both branches read the
        // same resource, so every drawer has the same width.
        int gravity = (int) mActivity.getResources().getDimension(R.dimen.drawer_width);

        if(drawerId == R.layout.fragment_drawer_annotation_panel) {
            // HACK
            gravity = (int) mActivity.getResources().getDimension(R.dimen.drawer_width);
        }

        return gravity;
    }

    @Override
    protected void onSwitchDrawer(int drawerId) {
        // Any drawer other than the annotation panel dims the content behind it with the standard
        // scrim colour.
        if (drawerId != R.layout.fragment_drawer_annotation_panel) {
            mDrawerLayout.setScrimColor(ContextCompat.getColor(mActivity, R.color.drawer_scrim_color));

        } else {
            // The annotation panel gets a transparent scrim, so the content behind it stays fully
            // visible.
            mDrawerLayout.setScrimColor(ContextCompat.getColor(mActivity, R.color.transparent));
        }
    }


    @Override
    public void registDrawer(int id, Class clz, Integer bgColor) {

        super.registDrawer(id, clz, bgColor);
    }

    @Override
    protected Fragment loadFragment(Bundle savedInstanceState, int drawerId) {
        return super.loadFragment(savedInstanceState, drawerId);
    }
}

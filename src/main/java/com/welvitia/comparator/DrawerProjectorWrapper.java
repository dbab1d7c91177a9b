/*
 * Sets up the projector screen's side drawer. The drawer layout is locked closed, and closing it
 * clears every checked toolbar button. The scrim is transparent for the annotation panel and
 * tinted for every other drawer. When the activity is a GraphicEditor, an annotation panel
 * fragment is given the activity's tool panel controller as it loads. getDrawerWidth returns
 * drawer_width for every layout.
 */
package com.welvitia.comparator;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.welvitia.components.drawer.AbstractDrawerWrapper;
import com.welvitia.components.toolbar.AbstractToolbarWrapper;
import com.welvitia.custome.widget.CustomDrawerLayout;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.AnnotationControllerPanelFragment;
import com.welvitia.reader.annotations.GraphicEditor;

public class DrawerProjectorWrapper extends AbstractDrawerWrapper {

    public DrawerProjectorWrapper(AppCompatActivity activity) {
        super(activity);
    }


    @Override
    public void setUpDrawerLayout(CustomDrawerLayout mDrawerLayout) {
        // Stores the layout in the inherited field, which onSwitchDrawer later uses to set the
        // scrim.
        this.mDrawerLayout = mDrawerLayout;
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
                // Closing the drawer by any means clears all checked toolbar buttons, so no
                // toolbar toggle stays checked once its drawer is gone.
                AbstractToolbarWrapper.clearAllCheckedBtn();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // Locked closed means a swipe gesture cannot open the drawer; only code can open it.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    protected int getDrawerWidth(int layoutId) {
        // The annotation panel branch assigns the same dimension, so every layout gets
        // drawer_width, truncated to whole pixels by the int cast.
        int width = (int) mActivity.getResources().getDimension(R.dimen.drawer_width);
        if (layoutId == R.layout.fragment_drawer_annotation_panel) {
            width = (int) mActivity.getResources().getDimension(R.dimen.drawer_width);
        }
        return width;
    }

    @Override
    protected void onSwitchDrawer(int layoutId) {
        // Drawers other than the annotation panel dim the content behind them; the annotation
        // panel leaves the content undimmed.
        if (layoutId != R.layout.fragment_drawer_annotation_panel) {
            mDrawerLayout.setScrimColor(ContextCompat.getColor(mActivity, R.color.drawer_scrim_color));
        } else {
            mDrawerLayout.setScrimColor(ContextCompat.getColor(mActivity, R.color.transparent));
        }
    }

    @Override
    public void registDrawer(int resourceId, Class fragmentClass, Integer width) {
        // Passes straight through to the base class with no change.
        super.registDrawer(resourceId, fragmentClass, width);
    }

    @Override
    protected Fragment loadFragment(Bundle bundle, int contentId) {
        Fragment f = super.loadFragment(bundle, contentId);
        // All three checks must pass before the cast, so other fragments, or an activity that is
        // not a GraphicEditor, pass through untouched.
        if (f != null && mActivity instanceof GraphicEditor && f instanceof AnnotationControllerPanelFragment) {
            ((AnnotationControllerPanelFragment) f).setupToolpanelController(((GraphicEditor) mActivity).getToolPanelController());
        }
        return f;
    }
}

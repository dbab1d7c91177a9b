/*
 * Configures the side drawer of the course consultation screen. The drawer is locked closed, and
 * each time it closes the checked toolbar buttons are cleared. Switching to the annotation panel
 * uses a transparent scrim, while every other drawer gets the standard dimming colour. When the
 * annotation panel fragment is loaded into an activity that is a GraphicEditor, the fragment is
 * connected to that activity's tool panel controller.
 */
package com.welvitia.workspaces.personal.consultation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.welvitia.components.drawer.AbstractDrawerWrapper;
import com.welvitia.components.toolbar.AbstractToolbarWrapper;
import com.welvitia.custome.widget.CustomDrawerLayout;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.AnnotationControllerPanelFragment;
import com.welvitia.reader.annotations.GraphicEditor;

public class DrawerCoursConsultationWrapper extends AbstractDrawerWrapper {

    public DrawerCoursConsultationWrapper(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    protected int getDrawerWidth(int fragmentContainerId){
        // Resource dimension converted to whole pixels by truncation.
        int width = (int) mActivity.getResources().getDimension(R.dimen.drawer_width);
        if(fragmentContainerId == R.layout.fragment_drawer_annotation_panel){
            width = (int) mActivity.getResources().getDimension(R.dimen.drawer_width);
        }
        return width;
    }

    @Override
    public void setUpDrawerLayout(CustomDrawerLayout drawerLayout) {
        mDrawerLayout = drawerLayout;
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {
            }

            @Override
            public void onDrawerOpened(View view) {

            }

            @Override
            public void onDrawerClosed(View view) {
                // Unchecks toolbar buttons through the static AbstractToolbarWrapper call whenever
                // the drawer closes, whatever content it showed.
                AbstractToolbarWrapper.clearAllCheckedBtn();
            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });

        // Locked closed means a user swipe cannot open the drawer.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void registDrawer(int containerId, Class fragment,Integer title) {
        super.registDrawer(containerId,fragment,title);
    }

    @Override
    protected void onSwitchDrawer(int idContainerFragment){
        // Every container except the annotation panel gets the standard scrim colour; the
        // annotation panel gets a transparent one, so the content behind it is not dimmed.
        if(idContainerFragment != R.layout.fragment_drawer_annotation_panel){
            mDrawerLayout.setScrimColor(ContextCompat.getColor(mActivity,R.color.drawer_scrim_color));
        } else {
            mDrawerLayout.setScrimColor(ContextCompat.getColor(mActivity,R.color.transparent));
        }
    }

    @Override
    protected Fragment loadFragment(Bundle savedInstanceState, int fragmentContainerId) {
        Fragment fragment = super.loadFragment(savedInstanceState, fragmentContainerId);

        // All three checks must pass: the fragment loaded, the activity implements GraphicEditor,
        // and the fragment is the annotation panel. Otherwise the fragment is returned unchanged.
        if(fragment != null && mActivity instanceof GraphicEditor && fragment instanceof AnnotationControllerPanelFragment){
            GraphicEditor editor = (GraphicEditor) mActivity;
            ((AnnotationControllerPanelFragment)fragment).setupToolpanelController(editor.getToolPanelController());

        }

        return fragment;
    }
}

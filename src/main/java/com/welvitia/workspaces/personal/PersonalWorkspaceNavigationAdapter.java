/*
 * Pager adapter backed by the navigation stack: its count is the stack size, and every position
 * returns the current context's view, or null when the stack is empty.
 */
package com.welvitia.workspaces.personal;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

public class PersonalWorkspaceNavigationAdapter extends FragmentStatePagerAdapter {

    private PersonalWorkspaceNavigationStackController controller;

    public PersonalWorkspaceNavigationAdapter(PersonalWorkspaceNavigationStackController controller) {
        // The fragment manager comes from the workspace's activity, so the workspace must already
        // have an activity when this is built.
        super(controller.getWorkspace().getView().getSupportFragmentManager());

        this.controller = controller;
    }

    @Override
    public Fragment getItem(int position) {

        // position is ignored, so every page is the top context's view.
        if (this.controller.getCurrent() == null) {
            return null;
        }

        return this.controller.getCurrent().getView();
    }

    @Override
    public int getCount() {
        return this.controller.getSize();
    }
}

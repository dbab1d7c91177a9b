package com.welvitia.workspaces;

import android.support.v4.view.PagerAdapter;

import com.welvitia.context.AbstractBaseContextController;

/**
 * Stack of context controllers behind a workspace. The top entry is the current context. getSize
 * drives the pager page count.
 */
public interface IWorkspaceNavigationStackController {

    /**
     * Start Navigation.
     */
    void start();

    /**
     * Clear Navigation.
     */

    void clear();

    /**
     * Get the adapter used by the view pager.
     */

    PagerAdapter getAdapter();

    /**
     * Get the parent Workspace.
     */

    IWorkspaceController getWorkspace();

    /**
     * Get the view pager contexts size.
     */

    int getSize();

    /**
     * Does the navigation stack have contexts.
     */

    Boolean hasHistory();

    /**
     * Get the current controller.
     */

    AbstractBaseContextController getCurrent();

    /**
     * Push a new controller.
     * @param newContextController the new controller.
     */

    void push(AbstractBaseContextController newContextController);

    /**
     * Pop the latest controller.
     * @return the popped controller.
     */

    AbstractBaseContextController pop();
}

package com.welvitia.v9.legacy.context;

import android.view.View;

/**
 * Interface for all classes that can update the toolbar for different context item list view
 *
 */
public interface IContextToolbarController {
    /**
     * Sets the toolbar up from the given view. The update method refreshes it after a state
     * change.
     */
    public void configToolbar(View view);
    public void update();
}

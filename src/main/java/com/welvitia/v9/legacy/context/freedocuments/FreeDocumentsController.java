/*
 * Wires the free-documents context together: the constructor builds its items manager and a grid
 * adapter that holds this controller, and the getters hand those same two instances to callers of
 * the base controller.
 */
package com.welvitia.v9.legacy.context.freedocuments;

import androidx.fragment.app.Fragment;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.context.AbstractBaseContextCollectionAdapter;
import com.welvitia.v9.legacy.context.AbstractBaseContextController;
import com.welvitia.v9.legacy.context.AbstractBaseContextItemsManager;

public class FreeDocumentsController extends AbstractBaseContextController {

    protected FreeDocumentsItemsManager dataManager;
    protected FreeDocumentsCollectionAdapter adapter;

    public FreeDocumentsController() {
        super();
        this.dataManager = new FreeDocumentsItemsManager();
        // The column count is read from the num_of_grid_columns integer resource, so getContext()
        // must already return a usable context when this constructor runs.
        this.adapter = new FreeDocumentsCollectionAdapter(this, getContext().getResources().getInteger(R.integer.num_of_grid_columns));
    }

    @Override
    public Fragment createView() {
        // Each call returns a new fragment instance rather than reusing one.
        return new FreeDocumentsFragment();
    }

    @Override
    public AbstractBaseContextItemsManager getItemsManager() {
        return dataManager;
    }

    @Override
    public AbstractBaseContextCollectionAdapter getAdapter() {
        return this.adapter;
    }

}

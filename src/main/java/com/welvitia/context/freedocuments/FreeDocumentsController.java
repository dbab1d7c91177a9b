/*
 * Ties the free-documents context together by handing the base controller its fragment, its items
 * manager and its grid adapter.
 */
package com.welvitia.context.freedocuments;

import android.support.v4.app.Fragment;

import com.welvitia.context.AbstractBaseContextCollectionAdapter;
import com.welvitia.context.AbstractBaseContextController;
import com.welvitia.context.AbstractBaseContextItemsManager;
import com.welvitia.hereaderepubv2.R;

public class FreeDocumentsController extends AbstractBaseContextController {

    protected FreeDocumentsItemsManager dataManager = new FreeDocumentsItemsManager();
    /**
     * Field initializers run after the base constructor, so getContext() must already work by
     * then, because it supplies the grid's column count from a resource.
     */
    protected FreeDocumentsCollectionAdapter adapter = new FreeDocumentsCollectionAdapter(this,
            getContext().getResources().getInteger(R.integer.num_of_grid_columns));

    @Override
    public Fragment createView() {
        return new FreeDocumentsFragment();
    }

    @Override
    public AbstractBaseContextItemsManager getItemsManager() {
        return this.dataManager;
    }

    @Override
    public AbstractBaseContextCollectionAdapter getAdapter() {
        return this.adapter;
    }

}

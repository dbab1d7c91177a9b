/*
 * Backs a grid in which the first two cells are fixed actions and the rest are documents: position
 * 0 builds the create-element cell, position 1 builds the create-folder cell, and every later
 * position is an item shifted by two.
 */
package com.welvitia.v9.legacy.context.freedocuments;

import android.view.View;
import android.view.ViewGroup;

import com.welvitia.v9.legacy.context.AbstractBaseContextCollectionAdapter;
import com.welvitia.v9.legacy.context.AbstractBaseContextController;

public class FreeDocumentsCollectionAdapter extends AbstractBaseContextCollectionAdapter {

    public FreeDocumentsCollectionAdapter(AbstractBaseContextController controller, int num_of_grid_columns) {
        super(controller, num_of_grid_columns);
    }

    @Override
    public int getCount() {
        // Two extra cells come before the items, so 3 items give a count of 5, and position 4 maps
        // to item index 2.
        return getItems().size() + 2;
    }

    @Override
    public Object getItem(int i) {
        return getItems().get(i-2);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(i == 0) {
            return buildCreateElementView(view);
        } else if (i == 1) {
            return buildCreateFolderView(view);
        } else {
            return buildDocumentItemView(i, view);
        }
    }

}

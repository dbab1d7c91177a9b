/*
 * Feeds the free-documents grid. The first two cells are action cells for creating an element and
 * creating a folder, and every later cell is a document from getItems(), built by helpers of the
 * base adapter.
 */
package com.welvitia.context.freedocuments;

import android.view.View;
import android.view.ViewGroup;

import com.welvitia.context.AbstractBaseContextCollectionAdapter;
import com.welvitia.context.AbstractBaseContextController;

public class FreeDocumentsCollectionAdapter extends AbstractBaseContextCollectionAdapter {

    public FreeDocumentsCollectionAdapter(AbstractBaseContextController controller, int numOfColumns) {
        super(controller, numOfColumns);
    }

    /**
     * Adapter Contract
     */
    @Override
    public int getCount() {
        // The two action cells shift every item by two: 3 items give a count of 5, and position 2
        // maps to getItems().get(0).
        return getItems().size() + 2;
    }

    @Override
    public Object getItem(int position) {
        return getItems().get(position - 2);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return this.buildCreateElementView(convertView);
        }
        if (position == 1) {
            return this.buildCreateFolderView(convertView);
        }
        return this.buildDocumentItemView(position, convertView);
    }

}

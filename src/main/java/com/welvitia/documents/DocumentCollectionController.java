/*
 * Implements the collection-controller contract through its single adapter getter.
 */
package com.welvitia.documents;

import android.widget.BaseAdapter;

public class DocumentCollectionController implements IDocumentCollectionController {
    @Override
    public BaseAdapter getAdapter() {
        return null;
    }
}

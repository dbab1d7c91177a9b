/*
 * Contract for an object that supplies the list adapter for a document collection.
 */
package com.welvitia.documents;

import android.widget.BaseAdapter;

public interface IDocumentCollectionController<T extends AbstractDocumentItemModel> {

    public BaseAdapter getAdapter();
}

/*
 * Contract for a controller that supplies the list adapter of a document collection.
 */
package com.welvitia.v9.legacy.documents;

import android.widget.BaseAdapter;

public interface IDocumentCollectionController<T extends AbstractDocumentItemModel> {

	BaseAdapter getAdapter();
	
}

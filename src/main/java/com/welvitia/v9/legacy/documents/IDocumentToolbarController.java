/*
 * Contract for a helper that sets up a document toolbar view and refreshes it.
 */
package com.welvitia.v9.legacy.documents;

import android.view.View;

public interface IDocumentToolbarController<T extends AbstractDocumentItemModel> {

	void configToolbar(View v);
	
	void update();
}

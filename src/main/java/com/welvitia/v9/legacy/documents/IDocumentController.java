/*
 * Contract between a document list screen and its controller. It exposes the fragment, data
 * manager, adapters and toolbar helper. It also covers selection mode and the item actions the
 * screen triggers: create, delete, duplicate, move, select, share and open.
 */
package com.welvitia.v9.legacy.documents;

public interface IDocumentController<T extends AbstractDocumentItemModel> {
	
	BaseDocumentFragment<T> getView();
	
	AbstractDocumentDataManager<T> getDataManager();
	
	BaseDocumentCollectionAdapter<T> getBaseAdapter();

	IDocumentCollectionController getCollectionController();
	
	IDocumentToolbarController getToolbarHelper();

	boolean isSelectionEmpty();
	
	boolean isSelectionModeActivated();
	
	void doEnableSelectionMode();
	
	void doDisableSelectionMode();
	
	void doCreateNote();
	
	void doCreateGraphic();
	
	void doDeleteSelectedItems();
	
	void doDuplicateSelectedItems();
	
	void doMoveItem(T model, int position);
	
	void doSelectAll();

	void doDeselectAll();

	void doShareSelectedItems();

	void update();

	boolean isItemSelected(AbstractDocumentItemModel model);

	void doOpenNoteItem(int position);
	
	void doSelectItem(AbstractDocumentItemModel item);
}

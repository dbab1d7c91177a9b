/*
 * Contract between a document screen and its controller. It exposes the data manager, fragment,
 * adapter, collection controller and toolbar helper for one item model type. It declares the
 * selection-mode operations: select and deselect all, toggle the mode, and query whether an item
 * or the selection is empty. It also declares the actions applied to selected items (delete,
 * share, duplicate) and single-item actions (move, open a note, create a note or graphic).
 */
package com.welvitia.documents;

import com.welvitia.workspaces.IWorkspaceController;

public interface IDocumentController<T extends AbstractDocumentItemModel> {

    AbstractDocumentDataManager<T> getDataManager();

    BaseDocumentFragment<T> getView();

    BaseDocumentCollectionAdapter<T> getBaseAdapter();

    IDocumentCollectionController getCollectionController();

    void update();

    void doSelectAll();

    void doDeselectAll();

    void doEnableSelectionMode();

    void doDisableSelectionMode();

    void doDeleteSelectedItems();

    void doSelectItem(AbstractDocumentItemModel itemModel);

    boolean isItemSelected(AbstractDocumentItemModel itemModel);

    boolean isSelectionEmpty();

    boolean isSelectionModeActivated();

    void doMoveItem(T itemModel, int targetPosition);

    void doShareSelectedItems();

    void doDuplicateSelectedItems();

    void doOpenNoteItem(int notePosition);

    void doCreateNote();

    void doCreateGraphic();

    IDocumentToolbarController getToolbarHelper();

    IWorkspaceController getWorkspaceController();


}

/*
 * Ties a book's document list to its grid. The ean-based constructor builds the items manager for
 * that book after chaining to the no-argument constructor, which creates the adapter. Each select
 * action adds every listed item of one class to the shared selection, skips items already
 * selected, then calls update to redraw.
 */
package com.welvitia.v9.legacy.context.bookdocuments;

import androidx.fragment.app.Fragment;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.context.AbstractBaseContextCollectionAdapter;
import com.welvitia.v9.legacy.context.AbstractBaseContextController;
import com.welvitia.v9.legacy.context.AbstractBaseContextItemsManager;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;
import com.welvitia.v9.legacy.documents.bookmark.BookmarkItemModel;
import com.welvitia.v9.legacy.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.v9.legacy.reader.annotations.database.model.PageEntity;
import com.welvitia.v9.legacy.reader.annotations.database.model.RecordingItemEntity;

/**
 * Controller of the documents of a book, manages the selection of the user.
 *
 */
public class BookDocumentsController extends AbstractBaseContextController {
    /** The data source, list with bookshelf's items. */
    protected BookDocumentsItemsManager dataManager;
    /** The adapter. */
    protected BookDocumentsAdapter adapter;


    /**
     * The column count comes from resources. This constructor leaves dataManager null, so
     * getItemsManager returns null for controllers built only this way.
     */
    public BookDocumentsController() {
        super();
        this.adapter = new BookDocumentsAdapter(this, getContext().getResources().getInteger(R.integer.num_of_grid_columns));
    }

    public BookDocumentsController(String epubEan) {
        // Chaining first guarantees the adapter exists before the manager and ean are set.
        this();
        this.dataManager = new BookDocumentsItemsManager(epubEan);
        this.epubEan = epubEan;
    }

    @Override
    public Fragment createView() {
        return new BookDocumentsFragment();
    }

    /** Return the associated data source. */
    @Override
    public AbstractBaseContextItemsManager getItemsManager() {
        return dataManager;
    }

    /** Return the associated adapter. */
    @Override
    public AbstractBaseContextCollectionAdapter getAdapter() {
        return adapter;
    }

    // ACTIONS

    /** Select all captures of document. */
    public void doSelectCaptures() {
        // The contains check keeps repeated calls from adding an item twice, and selected items of
        // other types stay selected.
        for (AbstractDocumentItemModel item :
                getItems()) {
            if (item instanceof CaptureItemEntity && !selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        }
        update();
    }

    /** Select all recordings of document. */
    public void doSelectRecordings() {
        for (AbstractDocumentItemModel item :
                getItems()) {
            if (item instanceof RecordingItemEntity && !selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        }
        update();
    }

    /** Select all marks of document. */
    public void doSelectBookmarks() {
        for (AbstractDocumentItemModel item :
                getItems()) {
            if (item instanceof BookmarkItemModel && !selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        }
        update();
    }

    /** Select all audios of document. */
    public void doSelectAudios() {
        // Matches the same class as doSelectRecordings, so both select the same items.
        for (AbstractDocumentItemModel item :
                getItems()) {
            if (item instanceof RecordingItemEntity && !selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        }
        update();
    }

    /** Select all annotations of document. */
    public void doSelectAnnotations() {
        for (AbstractDocumentItemModel item :
                getItems()) {
            // Annotations here are PageEntity items, matching the page branch in the adapter.
            if (item instanceof PageEntity && !selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        }
        update();
    }
}

/*
 * Ties one book's documents together: the ean constructor builds a grid adapter sized by the
 * column count from resources and an items manager limited to that ean, and the controller hands
 * both, plus a new fragment, to its base class. The select-by-type methods add each matching item
 * from the current list to the selection, skip ones already there, and then call update so the
 * grid redraws its selection marks.
 */
package com.welvitia.context.bookdocuments;

import android.support.v4.app.Fragment;

import com.welvitia.context.AbstractBaseContextCollectionAdapter;
import com.welvitia.context.AbstractBaseContextController;
import com.welvitia.context.AbstractBaseContextItemsManager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.database.model.PageEntity;
import com.welvitia.reader.annotations.database.model.RecordingItemEntity;

/**
 * This controller allow to get 4 type items :
 * - CaptureItemEntity
 * - PageEntity
 * - BookmarkItemModel
 * - RecordingItemEntity
 * Filter is set by epub ean
 */
public class BookDocumentsController extends AbstractBaseContextController {

    protected BookDocumentsItemsManager dataManager;
    protected BookDocumentsAdapter adapter;

    /**
     * Builds only the adapter; dataManager stays null unless the ean constructor sets it, so
     * getItemsManager returns null for an instance built this way.
     */
    public BookDocumentsController() {
        adapter = new BookDocumentsAdapter(this, getContext().getResources().getInteger(R.integer.num_of_grid_columns));
    }

    public BookDocumentsController(String epubEan) {
        // Chains first so the adapter exists before the manager and ean are set.
        this();
        dataManager = new BookDocumentsItemsManager(epubEan);
        this.epubEan = epubEan;
    }

    ///////////////////////////////
    // Data manager
    ///////////////////////////////

    @Override
    public AbstractBaseContextItemsManager getItemsManager() {
        return dataManager;
    }

    @Override
    public AbstractBaseContextCollectionAdapter getAdapter() {
        return adapter;
    }

    ///////////////////////////////////////
    // UI MANAGER
    ///////////////////////////////////////

    @Override
    public Fragment createView() {
        // The fragment finds this controller through the workspace navigation instead of receiving
        // it here.
        return new BookDocumentsFragment();
    }

    ///////////////////////////////////////
    // CONTEXT MENUS
    ///////////////////////////////////////

    /**
     * Select all captures
     */
    public void doSelectCaptures() {

        for(AbstractDocumentItemModel item : getItems()) {
            // The contains check keeps repeated calls from adding an item twice; pressing it twice
            // leaves each capture selected once.
            if(item instanceof CaptureItemEntity && !selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        }

        // UPDATE UI
        update();
    }

    /**
     * Select all recordings
     */
    public void doSelectRecordings() {

        for(AbstractDocumentItemModel item : getItems()) {
            if(item instanceof RecordingItemEntity && !selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        }

        // UPDATE UI
        update();
    }

    /**
     * Select all bookmarks
     */
    public void doSelectBookmarks() {

        for(AbstractDocumentItemModel item : getItems()) {
            if(item instanceof BookmarkItemModel && !selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        }

        // UPDATE UI
        update();
    }

    /**
     * Select all audio recordings
     */
    public void doSelectAudios() {

        // Picks the same RecordingItemEntity items as doSelectRecordings, in the same way.
        for(AbstractDocumentItemModel item : getItems()) {
            if(item instanceof RecordingItemEntity && !selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        }

        // UPDATE UI
        update();
    }

    /**
     * Select all annotations
     */
    public void doSelectAnnotations() {

        for(AbstractDocumentItemModel item : getItems()) {
            if(item instanceof PageEntity && !selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        }

        // UPDATE UI
        update();
    }
}

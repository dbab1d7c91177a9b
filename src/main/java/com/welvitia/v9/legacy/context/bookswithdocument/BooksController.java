/*
 * Ties the books context together: it hands out a BooksFragment as its view, the shared
 * BooksItemsManager as its data source and a BooksAdapter as its grid adapter. The adapter reads
 * its books through getBooks, which passes straight to the manager's list.
 */
package com.welvitia.v9.legacy.context.bookswithdocument;

import androidx.fragment.app.Fragment;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.context.AbstractBaseContextCollectionAdapter;
import com.welvitia.v9.legacy.context.AbstractBaseContextController;
import com.welvitia.v9.legacy.context.AbstractBaseContextItemsManager;

import java.util.List;

public class BooksController extends AbstractBaseContextController {

    protected  BooksItemsManager dataManager = BooksItemsManager.getInstance();

    /**
     * The column count comes from an integer resource; as a field initializer this runs after the
     * superclass constructor, so getContext must already work then.
     */
    protected BooksAdapter adapter = new BooksAdapter(this,
            getContext().getResources().getInteger(R.integer.num_of_grid_columns));

    @Override
    public Fragment createView() {
        return new BooksFragment();
    }

    @Override
    public AbstractBaseContextItemsManager getItemsManager() {
        return dataManager;
    }

    @Override
    public AbstractBaseContextCollectionAdapter getAdapter() {
        return adapter;
    }

    public List<BookItem> getBooks() {
        return dataManager.getBooks();
    }
}

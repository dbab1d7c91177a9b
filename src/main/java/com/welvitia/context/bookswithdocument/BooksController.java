/*
 * Ties the books context together: it takes the shared BooksItemsManager instance as its data
 * source, builds one BooksAdapter with the column count from the num_of_grid_columns resource, and
 * returns a BooksFragment as its view. getBooks hands out the manager's own list, so the adapter
 * and the manager work on the same list.
 */
package com.welvitia.context.bookswithdocument;

import android.support.v4.app.Fragment;

import com.welvitia.context.AbstractBaseContextCollectionAdapter;
import com.welvitia.context.AbstractBaseContextController;
import com.welvitia.context.AbstractBaseContextItemsManager;
import com.welvitia.hereaderepubv2.R;

import java.util.List;

/**
 * Controller for the context representing all books having documents in the personal space.
 *
 */

public class BooksController extends AbstractBaseContextController {

    protected BooksItemsManager dataManager = null;
	

	protected BooksAdapter adapter;

	public BooksController() {
		super();
        this.dataManager = BooksItemsManager.getInstance();
		// getContext is called during construction, so the base constructor must already have made
		// a context available.
		adapter = new BooksAdapter(this, getContext().getResources().getInteger(R.integer.num_of_grid_columns));
	}
	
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

/*
 * Sets up the "book notes" context for one book. It builds a grid adapter whose column count comes
 * from an integer resource and an items manager limited to the given EAN. createView supplies a
 * new BookNotesFragment as the view.
 */
package com.welvitia.v9.legacy.context.booknotes;

import androidx.fragment.app.Fragment;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.context.AbstractBaseContextCollectionAdapter;
import com.welvitia.v9.legacy.context.AbstractBaseContextController;
import com.welvitia.v9.legacy.context.AbstractBaseContextItemsManager;

/**
 * Main application controller of the "book notes" context.
 * 
 */
public class BookNotesController extends AbstractBaseContextController {

	protected BookNotesItemsManager dataManager;
	protected BookNotesAdapter adapter;

	public BookNotesController(String epubEan) {
		super();
		// getContext is called inside the constructor, so the superclass constructor must already
		// make the context available at this point.
		adapter = new BookNotesAdapter(this, getContext().getResources().getInteger(R.integer.num_of_grid_columns));
		dataManager = new BookNotesItemsManager(epubEan);
		// epubEan is not declared in this class, so this assigns the inherited field.
		this.epubEan = epubEan;

	}

	@Override
	public Fragment createView() {
		// Each call builds a new fragment instance.
		return new BookNotesFragment();
	}

	@Override
	public AbstractBaseContextItemsManager getItemsManager() {
		return dataManager;
	}

	@Override
	public AbstractBaseContextCollectionAdapter getAdapter() {
		return adapter;
	}
}

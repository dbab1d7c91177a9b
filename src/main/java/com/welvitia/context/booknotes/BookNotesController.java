/*
 * Controller for one book's notes screen: it owns the items manager that loads that book's notes
 * and the grid adapter that shows them. update refreshes the shared state through the base class
 * and then hands the current items to the adapter, and createView makes the fragment that attaches
 * that adapter.
 */
package com.welvitia.context.booknotes;

import android.support.v4.app.Fragment;

import com.welvitia.context.AbstractBaseContextCollectionAdapter;
import com.welvitia.context.AbstractBaseContextController;
import com.welvitia.context.AbstractBaseContextItemsManager;
import com.welvitia.hereaderepubv2.R;

public class BookNotesController extends AbstractBaseContextController {
	
	protected BookNotesItemsManager dataManager;
	protected BookNotesAdapter adapter;
	
	public BookNotesController(String epubEan) {
		dataManager = new BookNotesItemsManager(epubEan);
		// The column count comes from an integer resource, so it can differ by device
		// configuration. getContext is called here before epubEan is assigned.
		adapter = new BookNotesAdapter(this, getContext().getResources().getInteger(R.integer.num_of_grid_columns));
		this.epubEan = epubEan;		
	}
	
	@Override
	public void update() {
		super.update();
		// Runs after super.update so the adapter receives the items as they stand once the base
		// refresh is done.
		adapter.set(getItems());
	}

	@Override
	public Fragment createView() {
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

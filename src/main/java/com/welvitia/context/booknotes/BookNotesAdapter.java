/*
 * Grid adapter for a book's notes that puts a create-note tile at position 0 and the notes after
 * it, so each index is shifted by one against the item list.
 */
package com.welvitia.context.booknotes;

import android.view.View;
import android.view.ViewGroup;

import com.welvitia.context.AbstractBaseContextCollectionAdapter;

public class BookNotesAdapter extends AbstractBaseContextCollectionAdapter {
	
	public BookNotesAdapter(BookNotesController contextController, int numColumn) {
		super(contextController, numColumn);
	}
	
	@Override
	public int getCount() {
		// One extra cell for the create-note tile; with no notes the grid still shows that tile.
		return getItems().size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 has no item behind it: get(-1) here would throw, so callers must only ask for
		// positions from 1 up.
		return getItems().get(position - 1);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			return buildCreateNoteView(convertView);
		}
		else {
			return buildDocumentItemView(position, convertView);
		}
	}

}

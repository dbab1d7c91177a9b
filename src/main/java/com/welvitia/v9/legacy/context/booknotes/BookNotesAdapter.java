/*
 * Grid adapter for a book's notes in which position 0 is a fixed "create note" cell and positions
 * 1 and up show stored notes shifted by one.
 */
package com.welvitia.v9.legacy.context.booknotes;

import android.view.View;
import android.view.ViewGroup;

import com.welvitia.v9.legacy.context.AbstractBaseContextCollectionAdapter;

public class BookNotesAdapter extends AbstractBaseContextCollectionAdapter {
	public BookNotesAdapter(BookNotesController controller, int columns) {
		super(controller, columns);

	}

	@Override
	public int getCount() {
		// the first entry is always present: it is a button for adding a new
		// entry.
		return getItems().size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 1 maps to item 0. Position 0 is the create cell, and asking for it would call
		// get(-1), which a List rejects with IndexOutOfBoundsException.
		return getItems().get(position - 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (position == 0) {
			return buildCreateNoteView(convertView);
		} else {
			return buildDocumentItemView(position, convertView);
		}

	}
}

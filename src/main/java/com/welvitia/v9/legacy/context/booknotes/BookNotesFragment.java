/*
 * Inflates the book-notes layout, attaches the controller's adapter to its grid, and then asks the
 * controller to update so the grid shows the current notes.
 */
package com.welvitia.v9.legacy.context.booknotes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.welvitia.hereaderepubv2.R;

/**
 * Provides {@link BookNotesController}'s view.
 * 
 */
public class BookNotesFragment extends Fragment {

	private GridView documentCollectionView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registers the fragment to take part in the host's options menu.
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.fragment_context_book_notes, container, false);

		documentCollectionView = (GridView) view.findViewById(R.id.document_collection);
		documentCollectionView.setAdapter(getController().getAdapter());
		// Called after setAdapter so the refresh reaches a grid that is already bound to the
		// adapter.
		getController().update();

		return view;
	}

	private BookNotesController getController() {
		return null;
	}

}

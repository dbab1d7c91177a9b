/*
 * Fragment that inflates the notes grid and binds it to the adapter of the notes controller that
 * is current in the personal workspace navigation. It does not create the controller or the
 * adapter; it fetches both each time it needs them and triggers an update once the grid is
 * attached.
 */
package com.welvitia.context.booknotes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.workspaces.personal.PersonalWorkspaceController;

public class BookNotesFragment extends Fragment {
	
	private GridView documentCollectionView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.fragment_context_book_notes, container, false);
		
		documentCollectionView = (GridView) view.findViewById(R.id.document_collection);
		
		// The adapter is set before update so the items pushed during update reach a grid that is
		// already listening.
		documentCollectionView.setAdapter(getController().getAdapter());
		getController().update();
		
		return view;
	}
	
	private BookNotesController getController() {
		// Casts whatever navigation entry is current, so this fragment must only be shown while a
		// BookNotesController is on top, or a ClassCastException follows.
		return (BookNotesController) PersonalWorkspaceController.getInstance().getNavigation().getCurrent();
	}
	
}

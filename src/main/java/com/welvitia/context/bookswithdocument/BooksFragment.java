/*
 * Inflates the books grid layout, attaches the controller's adapter and then calls the
 * controller's update. The controller is not passed in; it is taken from the personal workspace's
 * current navigation entry.
 */
package com.welvitia.context.bookswithdocument;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.workspaces.personal.PersonalWorkspaceController;

/**
 * Simply a gridview that displays books.
 *
 */
public class BooksFragment extends Fragment {

	private GridView documentCollectionView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_context_allbooks, container, false);
		documentCollectionView = (GridView) view.findViewById(R.id.document_collection);
		documentCollectionView.setAdapter(getController().getAdapter());
		getController().update();

		return view;
	}

	private BooksController getController() {
		// The cast throws ClassCastException when the current navigation entry is not a
		// BooksController, so this fragment only works while the books context is current.
		return (BooksController) PersonalWorkspaceController.getInstance().getNavigation().getCurrent();
	}
}

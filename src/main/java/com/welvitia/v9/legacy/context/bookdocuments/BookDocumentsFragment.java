/*
 * Inflates the grid of a book's documents, binds the controller's adapter to it, and asks the
 * controller to refresh before returning the view. The controller comes from getController, which
 * is called twice.
 */
package com.welvitia.v9.legacy.context.bookdocuments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.welvitia.hereaderepubv2.R;

public class BookDocumentsFragment extends Fragment {
    private GridView documentCollectionView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialize the hack for update Menu correctly.
        setHasOptionsMenu(true);
        // Inflate the fragment view.
        View fragmentView = inflater.inflate(R.layout.fragment_context_book_documents, container, false);

        // ADD ADAPTER
        documentCollectionView = (GridView) fragmentView.findViewById(R.id.document_collection);
        documentCollectionView.setAdapter(getController().getAdapter());

        // update runs after the adapter is attached, so the refresh reaches the grid.
        getController().update();
        return fragmentView;
    }

    /** No controller is attached to this fragment. */
    private BookDocumentsController getController() {
        return null;
    }
}

/*
 * Hosts the book documents grid: when its view is created it binds the grid to the current
 * controller's adapter and asks that controller to update.
 */
package com.welvitia.context.bookdocuments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.workspaces.personal.PersonalWorkspaceController;

/**
 * View hosting the bookdocuments collection
 */
public class BookDocumentsFragment extends Fragment {

    // COLLECTION VIEW
    private GridView documentCollectionView;

    public BookDocumentsFragment() {
    }

    ////////////////////////////////////////////////////
    // VIEW METHODS
    ////////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set menu available for this context
        setHasOptionsMenu(true);

        // Inflated without attaching, as the fragment framework adds the returned view to
        // container itself.
        View contextRootView = inflater.inflate(R.layout.fragment_context_book_documents, container, false);

        // Set folder collection view
        documentCollectionView = (GridView) contextRootView.findViewById(R.id.document_collection);
        documentCollectionView.setAdapter(getController().getAdapter());

        getController().update();

        return contextRootView;
    }

    private BookDocumentsController getController() {
        // Casts whatever the navigation holds as current, so this fragment works only while that
        // is a BookDocumentsController; any other controller makes the cast throw.
        return (BookDocumentsController)PersonalWorkspaceController.getInstance().getNavigation().getCurrent();
    }

}

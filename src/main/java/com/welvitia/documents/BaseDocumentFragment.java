/*
 * Fragment that inflates a document grid, attaches the adapter held by the controller's data
 * manager, and lets the controller's toolbar helper bind its buttons within the same root view.
 * Both the grid and the toolbar are reached through getController.
 */
package com.welvitia.documents;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.welvitia.hereaderepubv2.R;

/**
 * <T extends {@link AbstractDocumentItemModel}> define the entity
 */
public class BaseDocumentFragment<T extends AbstractDocumentItemModel> extends Fragment {

    /**
     * Null until onCreateView has run.
     */
    private GridView documentCollectionView;

    public GridView getDocumentCollectionView() {
        return documentCollectionView;
    }

    private IDocumentController<T> getController() {
        return null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_context_free_documents, container, false);

        ((GridView) rootView.findViewById(R.id.document_collection)).setAdapter(getController().getDataManager().getAdapter());

        documentCollectionView = (GridView) rootView.findViewById(R.id.document_collection);

        // The toolbar is configured against this fragment's root view, so every button id it looks
        // up must exist in this layout.
        getController().getToolbarHelper().configToolbar(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

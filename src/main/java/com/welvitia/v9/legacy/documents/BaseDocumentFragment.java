/*
 * Shows a document collection as a grid. When the view is created, the grid gets the adapter kept
 * by the controller's data manager, and the controller's toolbar helper configures the inflated
 * layout. The fragment builds no adapter itself.
 */
package com.welvitia.v9.legacy.documents;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.welvitia.hereaderepubv2.R;

public class BaseDocumentFragment<T extends AbstractDocumentItemModel> extends Fragment {

    /**
     * Set in onCreateView and null before it, so callers of the getter must wait until the view
     * exists.
     */
    private GridView documentCollectionView;

    public GridView getDocumentCollectionView() {
        return documentCollectionView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_context_free_documents, container, false);

        documentCollectionView = (GridView) rootView.findViewById(R.id.document_collection);
        // Uses whatever adapter was stored on the manager through setAdapter; the fragment does
        // not create one.
        documentCollectionView.setAdapter(getController().getDataManager().getAdapter());

        getController().getToolbarHelper().configToolbar(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private IDocumentController<T> getController() {
        return null;
    }
}

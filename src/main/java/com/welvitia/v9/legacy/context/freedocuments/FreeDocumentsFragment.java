package com.welvitia.v9.legacy.context.freedocuments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.welvitia.hereaderepubv2.R;

/**
 * Fragment showing the free documents in a grid fed by the controller's adapter.
 */
public class FreeDocumentsFragment extends Fragment {

    private GridView documentCollectionView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // We need to make the fragment call the onCreateOptionsMenu method
        setHasOptionsMenu(true);

        // Inflate the fragment layout.
        View view = inflater.inflate(R.layout.fragment_context_free_documents, container, false);

        // Set up the collection view.
        documentCollectionView = (GridView) view.findViewById(R.id.document_collection);

        // Bind the adapter only when a controller is available
        if (getController() == null) {
            // With no controller, the grid is left without an adapter and shows nothing.
            return view;
        }
        // The adapter is bound before update() is called on the controller.
        documentCollectionView.setAdapter(getController().getAdapter());
        getController().update();

        // Return the newly created view so that FragmentManager can use it
        return view;
    }

    private FreeDocumentsController getController() {
        return null;
    }
}

/*
 * Inflates the all-books layout, binds its grid to the controller's adapter and then asks the
 * controller to update. The adapter is set before update so the refreshed data reaches the grid.
 */
package com.welvitia.v9.legacy.context.bookswithdocument;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.welvitia.hereaderepubv2.R;

public class BooksFragment extends Fragment {

    private GridView documentCollectionView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_context_allbooks, container, false);
        documentCollectionView = (GridView) rootView.findViewById(R.id.document_collection);

        documentCollectionView.setAdapter(getController().getAdapter());

        getController().update();

        return rootView;

    }

    private BooksController getController() {
        return null;
    }

}

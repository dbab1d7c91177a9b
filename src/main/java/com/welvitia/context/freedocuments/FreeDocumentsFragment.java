/*
 * Shows the free-documents grid. The fragment keeps no controller of its own. Instead it reads the
 * current navigation entry of the personal workspace, attaches that controller's adapter to the
 * grid and asks it to update.
 */
package com.welvitia.context.freedocuments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.workspaces.personal.PersonalWorkspaceController;

public class FreeDocumentsFragment extends Fragment {

    private GridView documentCollectionView;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_context_free_documents, container, false);

        /**
         * Here goes the content view and content view bindings
         */

        documentCollectionView = (GridView) view.findViewById(R.id.document_collection);

        // With no current controller, the inflated layout is returned and its grid gets no
        // adapter.
        if (getController() == null) {
            return view;
        }

        /**
         * Set items adapter
         */
        documentCollectionView.setAdapter(getController().getAdapter());

        /**
         * Update Content
         */
        getController().update();

        return view;
    }

    private FreeDocumentsController getController() {
        // The cast requires the current navigation entry to be a FreeDocumentsController; any
        // other type throws ClassCastException.
        return (FreeDocumentsController) PersonalWorkspaceController.getInstance().getNavigation().getCurrent();
    }

}

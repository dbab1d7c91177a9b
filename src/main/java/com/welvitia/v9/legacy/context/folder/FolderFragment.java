package com.welvitia.v9.legacy.context.folder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.context.AbstractBaseContextCollectionAdapter;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;

import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

/**
 * Fragment that manager the user interface of the folder, this class is in
 * charge of the view displayed, it will display the document grid, set the
 * listener for the user action (click for open a document and long click for
 * edit mode) & manage the editing (sorting) of the element by drag & drop.
 * 
 */
public class FolderFragment extends Fragment {
    private DynamicGridView documentCollectionView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_context_folder, container, false);
        documentCollectionView = (DynamicGridView) ButterKnife.findById(rootView,R.id.document_collection);

        // Set a listener on click on an item of the grid view
        documentCollectionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The position to 0 is the add button so it is not
                // possible to open it
                // Otherwise, we call the click listener
                if (position > 0) {
                    // Call the click listener of the view for open it
                    AbstractBaseContextCollectionAdapter.DocumentViewHolder holder = (AbstractBaseContextCollectionAdapter.DocumentViewHolder) view
                            .getTag();
                    // A row with no holder tag, or a holder with no click listener, ignores the
                    // click.
                    if (holder != null) {
                        if (holder.getOnClickListener() != null) {
                            holder.getOnClickListener().onClick(view);
                        }
                    }
                }
            }
        });

        // Set a listener on long click on an item of the grid view
        documentCollectionView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                            View view, int position, long id) {

                        // The position == 0 means nothing to do
                        // Otherwise, the grid view is in edit mode
                        if (position != 0) {

                            documentCollectionView.startEditMode(position);

                        } else {
                            // Returning false leaves the long press on the create cell unconsumed.
                            return false;
                        }
                        return true;
                    }
                });

        // The action to do after edit mode, it updates the position of the
        // elements of the grid view and saves them
        documentCollectionView
                .setOnDropListener(new DynamicGridView.OnDropListener() {

                    @Override
                    public void onActionDrop() {

                        // Stop the mode edit to define that the item is
                        // dropped
                        documentCollectionView.stopEditMode();


                            // Index 0 is the placeholder, so numbering starts at 1. Each item's
                            // position becomes its grid index and is pushed, and the position sort
                            // in FolderItemsManager restores this order on the next load. Entries
                            // that are not documents are skipped but still take up an index.
                            List<Object> items = getController()
                                    .getAdapter().getItems();
                            // Update the position of the element in the
                            // array
                            for (int i = 1; i < items.size(); i++) {
                                if (items.get(i) instanceof AbstractDocumentItemModel) {
                                    ((AbstractDocumentItemModel) items.get(i)).setPosition(i);
                                    ((AbstractDocumentItemModel) items.get(i)).push();
                                }
                            }


                    }
                });

        // Set the adapter of the view for display the elements in the grid
        documentCollectionView.setAdapter(getController().getAdapter());

        documentCollectionView
                .addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top,
                            int right, int bottom, int oldLeft, int oldTop,
                            int oldRight, int oldBottom) {

                        // Columns are recomputed from the measured width on every layout change.
                        // For example, a width of 1000 px with a 300 px item dimension gives
                        // round(3.33) = 3 columns.
                        int w = documentCollectionView.getMeasuredWidth();
                        int columnCount = documentCollectionView
                                .getNumColumns();
                        int expectedColumnCount = Math
                                .round(w
                                        / getResources()
                                                .getDimension(
                                                        R.dimen.workspace_folder_content_width));
                        // The grid and the adapter are updated together, and only when the count
                        // differs. A layout whose count already matches causes no further column
                        // change.
                        if (expectedColumnCount != columnCount) {
                            documentCollectionView.setNumColumns(expectedColumnCount);
                            getController().getAdapter().setColumnCount(expectedColumnCount);
                        }
                        // Called after every layout change, whether or not the column count
                        // changed.
                        getController().refreshAdapterFinished();
                    }
                });

        ((ListView) rootView.findViewById(R.id.folder_tree)).setDivider(null);

        // bind the folder list in the page
        ((ListView) rootView.findViewById(R.id.folder_tree))
                .setAdapter(getController().getFolderTreeAdapter());

        ((FolderController) this.getController()).bindFolderTitleTextView((TextView) rootView
                .findViewById(R.id.folder_title));



        // Update the data
        this.getController().update();
        return rootView;
    }

    private FolderController getController()
    {
        return null;
    }

}

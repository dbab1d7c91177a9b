/*
 * Hosts the folder screen: a draggable document grid, the folder-tree list and the folder title.
 * The controller is fetched from workspace navigation on each use, and that entry must be a
 * FolderController. Grid position 0 is the creation tile: the item-click listener ignores it,
 * long-pressing it does not start drag mode, and it is skipped when positions are saved. After a
 * drop, the new order is stored through each document's position. A layout listener keeps the
 * column count matched to the grid's width. Finally, the title view is bound and a reload is
 * started.
 */
package com.welvitia.context.folder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.welvitia.context.AbstractBaseContextCollectionAdapter;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.workspaces.personal.PersonalWorkspaceController;

import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

public class FolderFragment extends Fragment {


    private DynamicGridView documentCollectionView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_context_folder, container, false);

        // ButterKnife.findById returns the view already cast to the target type.
        documentCollectionView = ButterKnife.findById(view, R.id.document_collection);

        // l'affichage sur un click
        documentCollectionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A document tile forwards the click to the listener kept in its
                // DocumentViewHolder. A tile with no holder or no listener ignores the click.
                if (position > 0) { // Comportement par défaut
                    AbstractBaseContextCollectionAdapter.DocumentViewHolder holder = (AbstractBaseContextCollectionAdapter.DocumentViewHolder) view.getTag();

                    if (holder != null && holder.getOnClickListener() != null) {
                        holder.getOnClickListener().onClick(view);
                    }
                }
                // Autre cas: Spécifique à l'item de création
            }
        });

        // l'affichage sur un clique long
        documentCollectionView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false for the creation tile leaves the long press unconsumed; any
                // other tile enters drag edit mode at that position.
                if (position != 0) {
                    documentCollectionView.startEditMode(position);
                    return true;
                }

                return false;
            }
        });

        // lorsque l'item dropé est drop
        documentCollectionView.setOnDropListener(new DynamicGridView.OnDropListener() {
            @Override
            public void onActionDrop() {
                // L'item ne passe plus en mode edition
                documentCollectionView.stopEditMode();

                // On recupere la liste d'item de l'adapter
                List<Object> items = getController().getAdapter().getItems();

                // On parcours notre liste d'item persisté
                for (int i = 1; i < items.size(); i++) { // On commence à 1 car le premier element est la 'case' de creation d'un classeur
                    if (items.get(i) instanceof AbstractDocumentItemModel) {
                        // On persiste la position
                        ((AbstractDocumentItemModel) items.get(i)).setPosition(i);
                        ((AbstractDocumentItemModel) items.get(i)).push();
                    }
                }
            }
        });

        // On assigne l'adapteur déjà configuré
        // Il doit implementer la méthode getItems()
        documentCollectionView.setAdapter(getController().getAdapter());

        documentCollectionView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = documentCollectionView.getMeasuredWidth();
                int currentNbColumns = documentCollectionView.getNumColumns();
                // getDimension returns the width in pixels as a float, so the division below is
                // done in floating point.
                float columnWidth = getResources().getDimension(R.dimen.workspace_folder_content_width);

                // Example: a 1080px grid with 350px columns gives 3.086, which rounds to 3
                // columns.
                int widthNbColumns = Math.round(width / columnWidth);

                // The grid and the adapter are changed only when the count differs, and they are
                // always kept in step with each other.
                if (widthNbColumns != currentNbColumns) {
                    documentCollectionView.setNumColumns(widthNbColumns);
                    getController().getAdapter().setColumnCount(widthNbColumns);
                }

                // refreshAdapterFinished runs after every layout pass, whether or not the column
                // count changed.
                getController().refreshAdapterFinished();
            }
        });


        ListView folderTree = (ListView) view.findViewById(R.id.folder_tree);
        folderTree.setDivider(null);
        folderTree.setAdapter(getController().getFolderTreeAdapter());

        // The title view is bound before update, so onPostExecute already has a label to fill.
        getController().bindFolderTitleTextView((TextView) view.findViewById(R.id.folder_title));
        getController().update();

        return view;
    }

    private FolderController getController() {
        // The cast throws ClassCastException if the current navigation entry is not a
        // FolderController.
        return (FolderController) (PersonalWorkspaceController.getInstance().getNavigation().getCurrent());
    }


}

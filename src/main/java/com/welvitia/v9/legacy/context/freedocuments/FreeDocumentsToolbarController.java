/*
 * Connects the free-documents toolbar buttons and search field to actions on a context controller.
 * configToolbar must run first: it stores the given view, and each config method then looks up its
 * widget by id in that view and attaches a listener that forwards to the controller.
 * showAddToFolderPopup lists folders from the controller's items manager and sends the choice back
 * to the controller as either a create-then-move or a move.
 */
package com.welvitia.v9.legacy.context.freedocuments;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.ToggleButton;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.context.AbstractBaseContextController;
import com.welvitia.v9.legacy.context.IContextToolbarController;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;

import java.util.List;

public class FreeDocumentsToolbarController implements IContextToolbarController {

    private final AbstractBaseContextController contextController;

    // the underlying toolbarView
    private View toolbarView;


    public FreeDocumentsToolbarController(AbstractBaseContextController contextController) {
        this.contextController = contextController;
    }

    @Override
    public void configToolbar(View controller_ui) {

        // Stored before the config calls because each of them calls findViewById on this view, so
        // every id they use must exist in the given layout.
        this.toolbarView = controller_ui;

        configDoDeleteView();
        configDoChangeSelectionModeView();
        configDoSelectOrDeselectAllView();
        configDuplicateView();
        configShareView();
        configSearchView();

        update();

    }

    /**
     * La fonction de navigation vers la bibliothèque des livres.
     */
    private void configNavigateToBooksView() {

    }

    /**
     * La fonction d'ajout à un dossier
     */
    private void configAddToFolder() {

    }

    /**
     * La fonction de suppression des items de la sélection
     */
    private void configDoDeleteView() {
        this.toolbarView.findViewById(R.id.btn_remove_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contextController.doDeleteSelectedItems();
            }
        });
    }

    /**
     * la fonction pour changer de mode possiblement de selection d'elements
     */
    private void configDoChangeSelectionModeView() {
        this.toolbarView.findViewById(R.id.btn_toggle_selection_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ToggleButton flips its checked state before the click listener runs, so the
                // state read here is the new one: checked turns selection mode on and unchecked
                // turns it off.
                if(((ToggleButton)v).isChecked()) {
                    contextController.doEnableSelectionMode();
                } else {
                    contextController.doDisableSelectionMode();
                }
            }
        });
    }

    /**
     * La fonction pour selectionner ou déselectionner tous les elements
     */
    private void configDoSelectOrDeselectAllView() {
        this.toolbarView.findViewById(R.id.btn_select_or_deselect_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This state is also read after the flip: a checked button calls doDeselectAll and
                // an unchecked one calls doSelectAll.
                if(((ToggleButton)v).isChecked()) {
                    contextController.doDeselectAll();
                } else {
                    contextController.doSelectAll();
                }
            }
        });
    }

    /**
     * La fonction pour dupliquer la sélection
     */
    private void configDuplicateView() {
        this.toolbarView.findViewById(R.id.btn_duplicate_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contextController.doDuplicateSelectedItems();
            }
        });
    }

    /**
     * La fonction pour comparer la sélection
     */
    private void configCompareView() {

    }

    /**
     * La fonction pour partager la sélection
     */
    private void configShareView() {
        this.toolbarView.findViewById(R.id.btn_share_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contextController.doShareSelectedItems();
            }
        });
    }

    /**
     * La fonction de recherche par tag
     */
    private void configSearchView() {
        ((SearchView)this.toolbarView.findViewById(R.id.txt_search)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting is consumed without any action, and filtering happens only in
                // onQueryTextChange.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change, including clearing the field to an empty string, passes the
                // current text to the controller's tag filter.
                contextController.doFilterByTag(newText);
                return true;
            }
        });
    }

    @Override
    public void update() {

        this.contextController.isSelectionModeActivated();
        this.contextController.isSelectionEmpty();

    }

    public void showAddToFolderPopup(final View view, final AbstractDocumentItemModel itemData) {
        PopupMenu add_to_folder = new PopupMenu(this.contextController.getContext(), view);
        // The fixed first entry uses group -1, id -1 and order 0, so it sorts above the folders,
        // and the click handler reads id -1 as a request for a new folder.
        add_to_folder.getMenu().add(-1,-1,0, "Nouveau dossier");
        List<AbstractDocumentItemModel> folders = this.contextController.getItemsManager().getFolders();
        for (int i = 0; i < folders.size(); i++) {
            AbstractDocumentItemModel folderItemData = folders.get(i);
            // Each folder entry uses the folder's id as its menu item id and order i + 1, which
            // keeps the folders in list order below the fixed entry; for folders [A, B], A gets
            // order 1 and B gets order 2.
            add_to_folder.getMenu().add(Menu.NONE, folderItemData.getId(), i + 1, folderItemData.getTitle());
        }

        add_to_folder.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // create new folder
                if (item.getItemId() == -1) {
                    contextController.doCreateFolderThenMoveItem(itemData);
                    return true;
                }
                // Any other id is taken as a folder id and passed with the item so the controller
                // moves the item into that folder.
                contextController.doMoveItemToFolder(item.getItemId(), itemData);
                return true;
            }
        });

        add_to_folder.show();
    }

}

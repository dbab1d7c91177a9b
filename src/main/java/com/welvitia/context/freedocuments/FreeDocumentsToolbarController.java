/*
 * Binds the free-documents toolbar buttons and search field to actions on the context controller.
 * configToolbar has to run first, because it stores the toolbar view in which every config method
 * looks up its child. Folder moves go through a popup that lists a "new folder" entry with id -1,
 * followed by the items manager's folders keyed by their ids. The chosen id decides between
 * creating a folder and moving into an existing one.
 */
package com.welvitia.context.freedocuments;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.ToggleButton;

import com.welvitia.context.AbstractBaseContextController;
import com.welvitia.context.IContextToolbarController;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.hereaderepubv2.R;

import java.util.List;

public class FreeDocumentsToolbarController implements IContextToolbarController {

    /**
     * Null until configToolbar stores it, and each config method looks up its button inside it.
     */
    private View toolbarView;
    /**
     * Receives every toolbar action; fixed at construction.
     */
    private AbstractBaseContextController contextController;

    public FreeDocumentsToolbarController(AbstractBaseContextController contextController) {
        this.contextController = contextController;
    }

    @Override
    public void configToolbar(View toolbarView) {

        // Has to be stored before the config calls below, since each of them searches this view.
        this.toolbarView = toolbarView;

        configDoDeleteView();
        configDoChangeSelectionModeView();
        configDoSelectOrDeselectAllView();
        configDuplicateView();
        configShareView();
        configSearchView();

        /**
         * Update content
         */
        this.update();
    }

    private void configNavigateToBooksView() {

        View navigateToBookView = this.toolbarView.findViewById(R.id.go_context_books);
        navigateToBookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contextController.doOpenBooksContext();
            }
        });
    }

    private void configDoDeleteView() {

        View deleteView = this.toolbarView.findViewById(R.id.btn_remove_item);
        deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                contextController.doDeleteSelectedItems();
            }
        });
    }

    private void configDoChangeSelectionModeView() {

        View changeSelectionModeView = this.toolbarView.findViewById(R.id.btn_toggle_selection_mode);
        changeSelectionModeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // ToggleButton flips its state before the click listener runs, so isChecked is the
                // new state, and checking the button turns selection mode on.
                boolean isChecked = ((ToggleButton)view).isChecked();

                if (isChecked) {
                    contextController.doEnableSelectionMode();
                } else {
                    contextController.doDisableSelectionMode();
                }
            }
        });
    }

    private void configDoSelectOrDeselectAllView() {

        View deselectAllView = this.toolbarView.findViewById(R.id.btn_select_or_deselect_all);
        deselectAllView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                boolean isChecked = ((ToggleButton)view).isChecked();

                // Here a tap that checks the button clears the selection, and a tap that unchecks
                // it selects everything.
                if (isChecked) {
                    contextController.doDeselectAll();
                } else {
                    contextController.doSelectAll();
                }
            }
        });

    }

    private void configDuplicateView() {

        View duplicateView = this.toolbarView.findViewById(R.id.btn_duplicate_item);
        duplicateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contextController.doDuplicateSelectedItems();
            }
        });

    }

    private void configShareView() {

        View shareView = this.toolbarView.findViewById(R.id.btn_share_item);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contextController.doShareSelectedItems();
            }
        });

    }

    private void configAddToFolder() {

        View addToFolderView = this.toolbarView.findViewById(R.id.btn_add_to_folder_item);
        addToFolderView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                PopupMenu popupMenu = new PopupMenu(contextController.getContext(), view);
                // The new-folder entry gets id -1 and order 0, so it comes first. Folders follow
                // with their own ids and order index+1, keeping list order: folders A and B give
                // new folder (0), A (1), B (2).
                popupMenu.getMenu().add(-1, -1, 0, "Nouveau dossier");

                List<AbstractDocumentItemModel> folders = contextController.getItemsManager().getFolders();

                for (int index = 0; index < folders.size(); index++) {
                    AbstractDocumentItemModel folder = folders.get(index);
                    popupMenu.getMenu().add(0, folder.getId(), index + 1, folder.getTitle());
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        /**
                         * Operation : Move selected items into the chosen folder or a new one
                         */
                        if (item.getItemId() == -1) {
                            // The id -1 marks the new-folder entry, so a folder whose id were -1
                            // would be treated as that entry.
                            contextController.doCreateFolderThenMoveSelectedItems();
                        } else {
                            contextController.doMoveSelectedItemsToFolder(item.getItemId());
                        }

                        // Returning true marks the menu click as handled.
                        return true;
                    }

                });

                popupMenu.show();
            }
        });
    }

    private void configSearchView() {

        SearchView searchView = (SearchView) this.toolbarView.findViewById(R.id.txt_search);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Filtering already happens on every text change, so a submit only consumes the
                // event.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change filters by tag again using the whole current text, including the
                // empty string once the field is cleared.
                contextController.doFilterByTag(newText);
                return true;
            }
        });
    }

    private void configCompareView() {

        View compareActionView = this.toolbarView.findViewById(R.id.btn_compare_item);
        compareActionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the other actions, this one passes the tapped view on to the controller.
                contextController.doCompareSelectedItems(v);
            }

        });
    }

    @Override
    public void update() {
        boolean isSelectionModeActivated = this.contextController.isSelectionModeActivated();
        boolean isSelectionEmpty         = this.contextController.isSelectionEmpty();
    }

    /**
     * Builds the same menu as the toolbar popup, anchored at the given view, but acts only on
     * itemData. That item is final because the menu listener uses it after this method returns.
     */
    public void showAddToFolderPopup(View view, final AbstractDocumentItemModel itemData) {

        PopupMenu popupMenu = new PopupMenu(contextController.getContext(), view);
        popupMenu.getMenu().add(-1, -1, 0, "Nouveau dossier");

        List<AbstractDocumentItemModel> folders = contextController.getItemsManager().getFolders();

        for (int index = 0; index < folders.size(); index++) {
            AbstractDocumentItemModel folder = folders.get(index);
            popupMenu.getMenu().add(0, folder.getId(), index + 1, folder.getTitle());
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                /**
                 * Operation : Move the item into the chosen folder or a new one
                 */
                if (item.getItemId() == -1) {
                    contextController.doCreateFolderThenMoveItem(itemData);
                } else {
                    // The menu item id is the chosen folder's id, exactly as it was added above.
                    contextController.doMoveItemToFolder(item.getItemId(), itemData);
                }

                return true;
            }

        });

        popupMenu.show();
    }

}

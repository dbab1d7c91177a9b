/*
 * Connects the folder context's toolbar buttons and search field to FolderController actions and
 * refreshes their state. configToolbar must run first: it stores the toolbar view, attaches each
 * listener and ends with update. update reads toolbarView, so it cannot run before that. update
 * shows the selection-dependent buttons only in selection mode and enables them only when the
 * selection is non-empty. It then fills the title, description, item count and tags from the
 * current folder.
 */
package com.welvitia.context.folder;

import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvitia.context.IContextToolbarController;
import com.welvitia.hereaderepubv2.R;

public class FolderToolbarController implements IContextToolbarController {
    private FolderController contextController;
    private View toolbarView;

    public FolderToolbarController(FolderController contextController){
        this.contextController = contextController;
    }

    @Override
    public void configToolbar(View view){
        // toolbarView must be set before the config methods and update run, because each of them
        // looks up its buttons in it.
        toolbarView = view;
        configEditPanel();
        // Configure Delete View
        configDoDeleteView();

        // Configure Selection Mode View
        configDoChangeSelectionModeView();

        // Configure Select All View
        configDoSelectOrDeselectAllView();

        // Configure Duplicate View
        configDuplicateView();

        // Configure Share View
        configShareView();

        //Configure remove from folder View
        configRemoveFromFolderView();

        // Configure Search View
        configSearchView();

        // Configure Compare View
        configCompareView();

        // Actualize View
        update();
    }

    private void configEditPanel(){
        toolbarView.findViewById(R.id.context_btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contextController.doEditFolder();
            }
        });
    }

    private void configDoDeleteView(){
        toolbarView.findViewById(R.id.btn_remove_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts on the controller's current selection; update disables this button while
                // that selection is empty.
                contextController.doDeleteSelectedItems();
            }
        });
    }

    // Configure Selection Mode View
    private void configDoChangeSelectionModeView(){
        toolbarView.findViewById(R.id.btn_toggle_selection_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A ToggleButton flips its checked state before calling the click listener, so
                // isChecked already holds the new state the user asked for.
                ToggleButton btn = (ToggleButton) view;
                boolean isActivated = btn.isChecked();
                if (isActivated) {
                    contextController.doEnableSelectionMode();
                } else {
                    contextController.doDisableSelectionMode();
                }
            }
        });
    }

    // Configure Select All View
    private void configDoSelectOrDeselectAllView(){
        toolbarView.findViewById(R.id.btn_select_or_deselect_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // update sets this toggle to checked exactly when the selection is empty. A click
                // on an empty selection therefore unchecks it and selects all, and a click on a
                // non-empty selection checks it and deselects all.
                ToggleButton btn = (ToggleButton) view;
                boolean isActivated = btn.isChecked();
                if (isActivated) {
                    contextController.doDeselectAll();
                } else {
                    contextController.doSelectAll();
                }
            }
        });
    }

    // Configure Duplicate View
    private void configDuplicateView(){
        toolbarView.findViewById(R.id.btn_duplicate_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contextController.doDuplicateSelectedItems();
            }
        });
    }

    // Configure Share View
    private void configShareView(){
        toolbarView.findViewById(R.id.btn_share_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contextController.doShareSelectedItems();
            }
        });
    }

    private void configRemoveFromFolderView(){
        toolbarView.findViewById(R.id.btn_remove_from_folder_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the delete button, this calls the controller's remove-from-folder action
                // on the selection.
                contextController.doDeleteSelectedItemsFromFolder();
            }
        });
    }

    // Configure Search View
    private void configSearchView(){
        ((SearchView) toolbarView.findViewById(R.id.txt_search)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting the query is consumed without any further action, because filtering
                // already happens on every text change.
                return true;
            }
            @Override
            public boolean onQueryTextChange(String s) {
                // Each keystroke re-filters by tag, and clearing the field passes an empty string.
                contextController.doFilterByTag(s);
                return true;
            }
        });
    }

    private void configCompareView(){
        toolbarView.findViewById(R.id.btn_compare_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compare is the only action that receives the clicked view.
                contextController.doCompareSelectedItems(view);
            }
        });
    }

    // Actualize Toolbar View
    public void update(){
        boolean isSelectionModeEnabled = contextController.isSelectionModeActivated();
        ((ToggleButton) toolbarView.findViewById(R.id.btn_toggle_selection_mode)).setChecked(isSelectionModeEnabled);
        // INVISIBLE rather than GONE keeps each hidden button's space, so the toolbar layout does
        // not shift when selection mode changes.
        toolbarView.findViewById(R.id.btn_remove_item).setVisibility(isSelectionModeEnabled ? View.VISIBLE : View.INVISIBLE);
        toolbarView.findViewById(R.id.btn_duplicate_item).setVisibility(isSelectionModeEnabled ? View.VISIBLE : View.INVISIBLE);
        toolbarView.findViewById(R.id.btn_share_item).setVisibility(isSelectionModeEnabled ? View.VISIBLE : View.INVISIBLE);
        toolbarView.findViewById(R.id.btn_select_or_deselect_all).setVisibility(isSelectionModeEnabled ? View.VISIBLE : View.INVISIBLE);
        toolbarView.findViewById(R.id.btn_remove_from_folder_item).setVisibility(isSelectionModeEnabled ? View.VISIBLE : View.INVISIBLE);
        toolbarView.findViewById(R.id.btn_compare_item).setVisibility(isSelectionModeEnabled ? View.VISIBLE : View.INVISIBLE);


        // This toggle's checked state follows the selection, which keeps the select-all listener's
        // meaning consistent after each refresh.
        boolean isSelectionEmpty = contextController.isSelectionEmpty();
        ((ToggleButton) toolbarView.findViewById(R.id.btn_select_or_deselect_all)).setChecked(isSelectionEmpty);
        toolbarView.findViewById(R.id.btn_remove_item).setEnabled(!isSelectionEmpty);
        toolbarView.findViewById(R.id.btn_duplicate_item).setEnabled(!isSelectionEmpty);
        toolbarView.findViewById(R.id.btn_share_item).setEnabled(!isSelectionEmpty);
        toolbarView.findViewById(R.id.btn_remove_from_folder_item).setEnabled(!isSelectionEmpty);
        toolbarView.findViewById(R.id.btn_compare_item).setEnabled(!isSelectionEmpty);

        ( (TextView)toolbarView.findViewById(R.id.context_title) ).setText(contextController.getItemsManager().getFolder().getTitle());
        ( (TextView)toolbarView.findViewById(R.id.context_description) ).setText(contextController.getItemsManager().getFolder().getDescription());
        ( (TextView)toolbarView.findViewById(R.id.context_items_count) ).setText("Nombre de pages : "+contextController.getItems().size());
        ( (TextView)toolbarView.findViewById(R.id.context_tags) ).setText(contextController.getItemsManager().getFolder().getTagSentence());




    }
}

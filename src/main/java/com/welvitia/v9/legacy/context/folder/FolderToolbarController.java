package com.welvitia.v9.legacy.context.folder;

import android.view.View;
import android.widget.SearchView;
import android.widget.ToggleButton;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.context.IContextToolbarController;

/**
 * Management of the toolbar, configure the view and makes the link between the
 * context controller (the event) and the toolbar view.
 * 
 */
public class FolderToolbarController implements IContextToolbarController {

    /**
     * The view of the toolbar.
     */
    private View toolbarView;

    /**
     * The context controller bound to the toolbar.
     */
    private final FolderController contextController;

    /**
     * Create a new instance of the controller that manage the toolbar.
     * 
     * @param contextController The context controller bound to the toolbar.
     */
    public FolderToolbarController(FolderController contextController) {
        this.contextController = contextController;
    }

    @Override
    public void configToolbar(View toolbarView) {
        // Must be stored first, because every config method looks up its button in this view.
        this.toolbarView = toolbarView;

        configEditPanel();
        configDoDeleteView();
        configDoChangeSelectionModeView();
        configDoSelectOrDeselectAllView();
        configDuplicateView();
        configShareView();
        configRemoveFromFolderView();
        configSearchView();
        configCompareView();

        // Runs after the listeners are set so that the initial button states match the controller.
        update();
    }

    private void configEditPanel() {
    }

    /**
     * Configure the button to delete items and add the right listener to it.
     */
    private void configDoDeleteView() {
        this.toolbarView.findViewById(R.id.btn_remove_item).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        contextController.doDeleteSelectedItems();
                    }
                });
    }

    /**
     * Configure the button to enable/disable selecting mode and add the right
     * listener to it.
     */
    private void configDoChangeSelectionModeView() {
        this.toolbarView.findViewById(R.id.btn_toggle_selection_mode)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ToggleButton checkSelectionModeView = (ToggleButton) v;
                        // The toggle has already flipped when onClick runs, so isChecked is the
                        // new state, and checked turns selection mode on.
                        if (checkSelectionModeView.isChecked()) {
                            contextController.doEnableSelectionMode();
                        } else {
                            contextController.doDisableSelectionMode();
                        }
                    }
                });
    }

    /**
     * Configure the button to select and deselect items and add the right
     * listener to it.
     */
    private void configDoSelectOrDeselectAllView() {
        this.toolbarView.findViewById(R.id.btn_select_or_deselect_all)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ToggleButton checkSelectAllView = (ToggleButton) v;
                        // update() checks this toggle when the selection is empty. A click then
                        // flips it to unchecked, which selects all. When the selection is not
                        // empty the click checks it, which deselects all.
                        if (checkSelectAllView.isChecked()) {
                            contextController.doDeselectAll();
                        } else {
                            contextController.doSelectAll();
                        }
                    }
                });
    }

    /**
     * Configure the button to duplicate items and add the right listener to it.
     */
    private void configDuplicateView() {
        this.toolbarView.findViewById(R.id.btn_duplicate_item)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        contextController.doDuplicateSelectedItems();
                    }
                });
    }

    /**
     * Configure the button to share items and add the right listener to it.
     */
    private void configShareView() {
        this.toolbarView.findViewById(R.id.btn_share_item).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        contextController.doShareSelectedItems();
                    }
                });
    }

    /**
     * Configure the views to search / filter items.
     */
    private void configSearchView() {
        SearchView textInputView = (SearchView) this.toolbarView
                .findViewById(R.id.txt_search);

        // Set the text change listener on the search view
        textInputView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks a submit as handled. Filtering already happens on each text
                // change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke and passes an empty string through unchanged.
                contextController.doFilterByTag(newText);
                return true;
            }
        });
    }

    private void configCompareView() {
    }

    private void configRemoveFromFolderView() {
    }

    @Override
    public void update() {
        // The action buttons use INVISIBLE rather than GONE, so they keep their space and the
        // toolbar does not shift when selection mode toggles.
        boolean activated = contextController.isSelectionModeActivated();
        // Update the selection mode state on the button
        ToggleButton checkSelectionModeView = (ToggleButton) this.toolbarView
                .findViewById(R.id.btn_toggle_selection_mode);
        checkSelectionModeView.setChecked(activated);

        // Show or hide the action buttons (using in selection mode)
        this.toolbarView.findViewById(R.id.btn_remove_item).setVisibility(
                activated ? View.VISIBLE : View.INVISIBLE);

        this.toolbarView.findViewById(R.id.btn_duplicate_item).setVisibility(
                activated ? View.VISIBLE : View.INVISIBLE);

        this.toolbarView.findViewById(R.id.btn_share_item).setVisibility(
                activated ? View.VISIBLE : View.INVISIBLE);

        this.toolbarView.findViewById(R.id.btn_select_or_deselect_all)
                .setVisibility(activated ? View.VISIBLE : View.INVISIBLE);

        // In selection mode the action buttons stay shown but are disabled while nothing is
        // selected.
        boolean isSelectionEmpty = contextController.isSelectionEmpty();
        ToggleButton checkSelectAllView = (ToggleButton) this.toolbarView
                .findViewById(R.id.btn_select_or_deselect_all);
        checkSelectAllView.setChecked(isSelectionEmpty);
        this.toolbarView.findViewById(R.id.btn_remove_item).setEnabled(
                !isSelectionEmpty);
        this.toolbarView.findViewById(R.id.btn_duplicate_item).setEnabled(
                !isSelectionEmpty);
        this.toolbarView.findViewById(R.id.btn_share_item).setEnabled(
                !isSelectionEmpty);
    }
}

/*
 * Connects the document toolbar buttons to controller actions and keeps the buttons in step with
 * the controller's selection state. configToolbar must run first, because it stores the root view
 * that update and every button lookup use. After that, update can be called again whenever the
 * selection changes, to show action buttons only in selection mode and to enable them only when
 * something is selected.
 */
package com.welvitia.documents;

import android.view.View;
import android.widget.ToggleButton;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.utils.IntentChooser;

public class BaseDocumentToolbarController<T extends AbstractDocumentItemModel> implements IDocumentToolbarController<T> {

    private IDocumentController<T> controller;

    private View toolbarView;

    public BaseDocumentToolbarController(final IDocumentController<T> controller) {
        this.controller = controller;
    }

    @Override
    public void configToolbar(final View rootView) {
        // All later findViewById lookups, including those in update, are made under this view.
        // Calling update before configToolbar fails because this is still null.
        toolbarView = rootView;
        configDoDeleteView();
        configDoChangeSelectionModeView();
        configDoSelectOrDeselectAllView();
        configDuplicateView();
        configShareView();
        // Brings the toggles and visibility in line with the controller's current state right
        // after the listeners are set.
        update();
    }

    private void configDoDeleteView() {
        toolbarView.findViewById(R.id.btn_remove_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                controller.doDeleteSelectedItems();
            }
        });
    }

    private void configDoChangeSelectionModeView() {
        toolbarView.findViewById(R.id.btn_toggle_selection_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A ToggleButton flips its state before onClick runs, so isChecked is the new
                // state.
                if (((ToggleButton) view).isChecked()) {
                    controller.doEnableSelectionMode();
                } else {
                    controller.doDisableSelectionMode();
                }
            }
        });
    }

    private void configDoSelectOrDeselectAllView() {
        toolbarView.findViewById(R.id.btn_select_or_deselect_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // update sets this toggle to checked when the selection is empty. A tap flips it
                // first, so a tap on an empty selection arrives unchecked and selects all, while a
                // tap with items selected arrives checked and clears them.
                if (((ToggleButton) view).isChecked()) {
                    controller.doDeselectAll();
                } else {
                    controller.doSelectAll();
                }
            }
        });
    }

    private void configDuplicateView() {
        toolbarView.findViewById(R.id.btn_duplicate_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                controller.doDuplicateSelectedItems();
            }
        });
    }


    private void configShareView() {
        toolbarView.findViewById(R.id.btn_share_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Each tap runs the controller's share and then a separate IntentChooser.sendEmail
                // call with fixed arguments.
                controller.doShareSelectedItems();
                IntentChooser.sendEmail(view.getContext(), new String[]{"recipient1@mail.example", "recipient2@mail.example"}, "title", "param3", "param4");
            }
        });
    }

    @Override
    public void update() {
        boolean isActivated = controller.isSelectionModeActivated();
        ((ToggleButton) toolbarView.findViewById(R.id.btn_toggle_selection_mode)).setChecked(isActivated);

        // INVISIBLE keeps the buttons' layout space, so the toolbar does not shift when selection
        // mode toggles.
        toolbarView.findViewById(R.id.btn_remove_item).setVisibility(isActivated ? View.VISIBLE : View.INVISIBLE);
        toolbarView.findViewById(R.id.btn_duplicate_item).setVisibility(isActivated ? View.VISIBLE : View.INVISIBLE);
        toolbarView.findViewById(R.id.btn_share_item).setVisibility(isActivated ? View.VISIBLE : View.INVISIBLE);
        toolbarView.findViewById(R.id.btn_add_to_folder_item).setVisibility(isActivated ? View.VISIBLE : View.INVISIBLE);

        toolbarView.findViewById(R.id.btn_select_or_deselect_all).setVisibility(isActivated ? View.VISIBLE : View.INVISIBLE);

        // The empty-selection flag drives both the select/deselect toggle and whether the action
        // buttons are enabled.
        boolean isEmpty = controller.isSelectionEmpty();
        ((ToggleButton) toolbarView.findViewById(R.id.btn_select_or_deselect_all)).setChecked(isEmpty);

        toolbarView.findViewById(R.id.btn_remove_item).setEnabled(!isEmpty);
        toolbarView.findViewById(R.id.btn_duplicate_item).setEnabled(!isEmpty);
        toolbarView.findViewById(R.id.btn_share_item).setEnabled(!isEmpty);
        toolbarView.findViewById(R.id.btn_add_to_folder_item).setEnabled(!isEmpty);
    }
}

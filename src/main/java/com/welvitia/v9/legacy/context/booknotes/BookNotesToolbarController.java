/*
 * Connects the book-notes toolbar to a BookNotesController and keeps it in step with the
 * controller's state. Delete, share, duplicate, the selection-mode toggle and select/deselect-all
 * each forward one click to the controller. The search field sends every text change to
 * doFilterByTag. configToolbar must run first because it stores the view that update reads; update
 * then shows the selection-only buttons in selection mode and enables the item actions only when
 * the selection is not empty.
 */
package com.welvitia.v9.legacy.context.booknotes;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.ToggleButton;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.context.IContextToolbarController;
import com.welvitia.v9.utils.ThumbUtils;

/**
 * Provides {@link BookNotesFragment}'s toolbar control.
 * 
 */
public class BookNotesToolbarController implements IContextToolbarController {
	private final BookNotesController contextController;
	/**
	 * Null until configToolbar stores it; update reads it without a check.
	 */
	private View toolbarView;

	public BookNotesToolbarController(BookNotesController contextController) {
		super();
		this.contextController = contextController;
	}

	@Override
	public void configToolbar(View toolbarView) {
		this.toolbarView = toolbarView;
		configTopPanel();
		configDoDeleteView();
		configShareView();
		configDuplicateView();
		configDoChangeSelectionModeView();
		configDoSelectOrDeselectAllView();
		configSearchView();
		update();
	}

	private void configTopPanel() {
		ImageView book_cover = (ImageView) toolbarView.findViewById(R.id.book_cover);
		// Asks for a 300 by 364 cover thumbnail. The image is set only when a bitmap comes back,
		// otherwise the layout's own image stays.
		Bitmap thumb = ThumbUtils.getCover(contextController.getContext().getResources(), null, 300, 364);
		if (thumb != null)
			book_cover.setImageBitmap(thumb);
	};

	private void configDoDeleteView() {
		toolbarView.findViewById(R.id.btn_remove_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contextController.doDeleteSelectedItems();
			}
		});
	}

	private void configShareView() {
		toolbarView.findViewById(R.id.btn_share_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contextController.doShareSelectedItems();
			}
		});
	}

	private void configDuplicateView() {
		toolbarView.findViewById(R.id.btn_duplicate_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contextController.doDuplicateSelectedItems();
			}
		});
	}

	private void configDoChangeSelectionModeView() {
		toolbarView.findViewById(R.id.btn_toggle_selection_mode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToggleButton btn = (ToggleButton) v;
				// The toggle has already flipped when the listener runs: checked enables selection
				// mode and unchecked disables it.
				if (btn.isChecked()) {
					contextController.doEnableSelectionMode();
				} else {
					contextController.doDisableSelectionMode();
				}
			}
		});
	}

	private void configDoSelectOrDeselectAllView() {
		toolbarView.findViewById(R.id.btn_select_or_deselect_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToggleButton btn = (ToggleButton) v;
				// Inverted because update checks this toggle when the selection is empty. A click
				// from empty unchecks it and selects all; a click with items selected checks it
				// and deselects all.
				if (btn.isChecked()) {
					contextController.doDeselectAll();
				} else {
					contextController.doSelectAll();
				}
			}
		});
	}

	// Filters the notes by tag as the search text changes.
	private void configSearchView() {
		SearchView searchView = (SearchView) toolbarView.findViewById(R.id.txt_search);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				// Runs on every change, including when the field is cleared.
				contextController.doFilterByTag(newText);
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Submit does nothing more because the filter was already applied on each change;
				// returning true marks the query as handled, so the SearchView skips its default
				// submit action.
				return true;
			}
		});
	}

	@Override
	public void update() {
		boolean selectionModeActivated = contextController.isSelectionModeActivated();

		((ToggleButton) toolbarView.findViewById(R.id.btn_toggle_selection_mode)).setChecked(selectionModeActivated);
		toolbarView.findViewById(R.id.btn_remove_item).setVisibility(selectionModeActivated ? View.VISIBLE : View.INVISIBLE);
		toolbarView.findViewById(R.id.btn_share_item).setVisibility(selectionModeActivated ? View.VISIBLE : View.INVISIBLE);
		toolbarView.findViewById(R.id.btn_select_or_deselect_all).setVisibility(selectionModeActivated ? View.VISIBLE : View.INVISIBLE);
		// Duplicate, like delete and share, is kept in the layout but hidden outside selection
		// mode.
		toolbarView.findViewById(R.id.btn_duplicate_item).setVisibility(selectionModeActivated ? View.VISIBLE : View.INVISIBLE);

		boolean selectionEmpty = contextController.isSelectionEmpty();
		toolbarView.findViewById(R.id.btn_remove_item).setEnabled(!selectionEmpty);
		// Duplicate is disabled with an empty selection, the same as delete and share.
		toolbarView.findViewById(R.id.btn_duplicate_item).setEnabled(!selectionEmpty);
		toolbarView.findViewById(R.id.btn_share_item).setEnabled(!selectionEmpty);
		((ToggleButton) toolbarView.findViewById(R.id.btn_select_or_deselect_all)).setChecked(selectionEmpty);
	}

}

/*
 * Builds the toolbar for a book's notes screen and mirrors the state of its BookNotesController.
 * configToolbar must run first: it keeps the toolbar view, loads the cover, wires remove, share,
 * duplicate, selection-mode, select-all and search to controller calls, and ends with update.
 * update then sets visibility, enabled and checked states from the controller's selection. Unlike
 * the documents toolbar it shows no title or counts but adds duplicate and a search field that
 * filters as the user types.
 */
package com.welvitia.context.booknotes;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.ToggleButton;

import com.welvitia.context.IContextToolbarController;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.utils.ImageUtils;
import com.welvitia.utils.ThumbUtils;

public class BookNotesToolbarController implements IContextToolbarController {
	
	private BookNotesController contextController; 
	/**
	 * Null until configToolbar runs; update depends on it being set.
	 */
	private View toolbarView;
	
	public BookNotesToolbarController(BookNotesController contextController) {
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
		ImageView cover = ((ImageView)toolbarView.findViewById(R.id.book_cover));
		String coverPath = ImageUtils.checkCoverPath(contextController.getWorkspace().getView(), cover, contextController.getBook().getCover());
		// When no bitmap results, the layout's default cover image is kept.
		Bitmap bmp = ThumbUtils.getCover(contextController.getContext().getResources(), coverPath, 300, 364);
		
		if (bmp != null) {
			cover.setImageBitmap(bmp);
		}

	}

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
				// The toggle has already flipped when onClick runs, so isChecked is the mode being
				// requested.
				if (((ToggleButton)v).isChecked()) {
					contextController.doEnableSelectionMode();
				}
				else {
					contextController.doDisableSelectionMode();
				}
			}
		});
	}
	
	private void configDoSelectOrDeselectAllView() {
		toolbarView.findViewById(R.id.btn_select_or_deselect_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// update keeps this toggle checked exactly when the selection is empty, so a click
				// on a non-empty selection checks it and deselects all, and a click on an empty
				// one unchecks it and selects all.
				if (((ToggleButton)v).isChecked()) {
					contextController.doDeselectAll();
				}
				else {
					contextController.doSelectAll();
				}
			}
		});
	}
	
	private void configSearchView() {
		((SearchView) toolbarView.findViewById(R.id.txt_search)).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Submitting does nothing beyond what typing already did; returning true marks the
				// event as handled.
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				// Called on every change, including when the text is cleared to an empty string.
				contextController.doFilterByTag(newText);
				return true;
			}
		});

	}

	@Override
	public void update() {		
		boolean selectionModeActivated = contextController.isSelectionModeActivated();
		
		((ToggleButton) toolbarView.findViewById(R.id.btn_toggle_selection_mode)).setChecked(selectionModeActivated);
		toolbarView.findViewById(R.id.btn_remove_item).setVisibility(selectionModeActivated?View.VISIBLE:View.INVISIBLE);
		toolbarView.findViewById(R.id.btn_share_item).setVisibility(selectionModeActivated?View.VISIBLE:View.INVISIBLE);
		toolbarView.findViewById(R.id.btn_select_or_deselect_all).setVisibility(selectionModeActivated?View.VISIBLE:View.INVISIBLE);
		// Duplicate joins the other selection-mode buttons; INVISIBLE keeps the layout from
		// shifting.
		toolbarView.findViewById(R.id.btn_duplicate_item).setVisibility(selectionModeActivated?View.VISIBLE:View.INVISIBLE);
		
		// Remove, duplicate and share are disabled while nothing is selected, and the select-all
		// toggle is left checked so its next click selects everything.
		boolean selectionEmpty = contextController.isSelectionEmpty();
		toolbarView.findViewById(R.id.btn_remove_item).setEnabled(!selectionEmpty);
		toolbarView.findViewById(R.id.btn_duplicate_item).setEnabled(!selectionEmpty);
		toolbarView.findViewById(R.id.btn_share_item).setEnabled(!selectionEmpty);
		((ToggleButton) toolbarView.findViewById(R.id.btn_select_or_deselect_all)).setChecked(selectionEmpty);
	}
	
}

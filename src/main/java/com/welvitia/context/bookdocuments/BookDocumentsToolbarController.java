/*
 * Builds the toolbar for a book's documents screen and keeps it in step with the
 * BookDocumentsController it is given. configToolbar must run first: it stores the toolbar view,
 * loads the book cover, wires each button to a controller action, and then calls update. update
 * reads the controller's selection state and the book's contents and rewrites button visibility,
 * enabled and checked states, the title and the per-type counts. Clicks only call controller
 * methods, so update is the one place the toolbar's displayed state is set.
 */
package com.welvitia.context.bookdocuments;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvitia.context.IContextToolbarController;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.utils.ImageUtils;
import com.welvitia.utils.ThumbUtils;

public class BookDocumentsToolbarController implements IContextToolbarController {
	
	/**
	 * Source of every action and of all state shown; the toolbar keeps no selection state of its
	 * own.
	 */
	private BookDocumentsController contextController; 
	/**
	 * Null until configToolbar runs, so calling update before it throws a NullPointerException.
	 */
	private View toolbarView;
	
	public BookDocumentsToolbarController(BookDocumentsController contextController) {
		this.contextController = contextController;
	}
	
	@Override
	public void configToolbar(View toolbarView) {
		this.toolbarView = toolbarView;
		
		configTopPanel();
		
		configDoDeleteView();
		configShareView();
		configDoChangeSelectionModeView();
		configDoSelectOrDeselectAllView();
		configDoSelectCaptures();
		configDoSelectBookmarks();
		configDoSelectAnnotations();
		configDoSelectAudios();
		// Runs after all listeners are attached so the first drawn state already matches the
		// controller rather than the layout defaults.
		update();
	}

	private void configTopPanel() {
		ImageView cover = ((ImageView)toolbarView.findViewById(R.id.book_cover));
		// The resolved path, not the book's raw cover value, is what the thumbnail is decoded
		// from.
		String coverPath = ImageUtils.checkCoverPath(contextController.getWorkspace().getView(), cover, contextController.getBook().getCover());
		Bitmap bmp = ThumbUtils.getCover(contextController.getContext().getResources(), coverPath, 300, 364);
		
		// When no bitmap can be made, the layout's own image stays in place.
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
	
	private void configDoChangeSelectionModeView() {
		toolbarView.findViewById(R.id.btn_toggle_selection_mode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ToggleButton flips its checked state before onClick fires, so isChecked here is
				// the state the user just asked for.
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
				// Checked means the selection was not empty before the click, because update sets
				// this button checked exactly when the selection is empty. Example: two items
				// selected, button unchecked; a click checks it and everything is deselected. With
				// nothing selected the button is checked; a click unchecks it and everything is
				// selected.
				if (((ToggleButton)v).isChecked()) {
					contextController.doDeselectAll();
				}
				else {
					contextController.doSelectAll();
				}
			}
		});
	}
	
	private void configDoSelectCaptures() {
		// The category select buttons are optional in the layout; without this check
		// setOnClickListener would be called on null.
		if (toolbarView.findViewById(R.id.btn_select_captures_item) == null)
			return;
		
		toolbarView.findViewById(R.id.btn_select_captures_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contextController.doSelectCaptures();
			}
		});
	}
	
	private void configDoSelectBookmarks() {
		if (toolbarView.findViewById(R.id.btn_select_bookmarks_item) == null)
			return;
		
		toolbarView.findViewById(R.id.btn_select_bookmarks_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contextController.doSelectBookmarks();
			}
		});
	}
	
	private void configDoSelectAnnotations() {
		if (toolbarView.findViewById(R.id.btn_select_annotations_item) == null)
			return;
		
		toolbarView.findViewById(R.id.btn_select_annotations_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contextController.doSelectAnnotations();
			}
		});
	}
	
	private void configDoSelectAudios() {
		if (toolbarView.findViewById(R.id.btn_select_audios_item) == null)
			return;
		
		toolbarView.findViewById(R.id.btn_select_audios_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contextController.doSelectAudios();
			}
		});
	}

	@Override
	public void update() {		
		// Remove, share and select-all are only visible in selection mode; INVISIBLE keeps their
		// space so the layout does not shift when the mode changes.
		boolean selectionModeActivated = contextController.isSelectionModeActivated();
		
		((ToggleButton) toolbarView.findViewById(R.id.btn_toggle_selection_mode)).setChecked(selectionModeActivated);
		toolbarView.findViewById(R.id.btn_remove_item).setVisibility(selectionModeActivated?View.VISIBLE:View.INVISIBLE);
		toolbarView.findViewById(R.id.btn_share_item).setVisibility(selectionModeActivated?View.VISIBLE:View.INVISIBLE);
		toolbarView.findViewById(R.id.btn_select_or_deselect_all).setVisibility(selectionModeActivated?View.VISIBLE:View.INVISIBLE);
		
		// The four category buttons follow selection mode together, and only when the layout holds
		// the bookmarks button.
		if ( toolbarView.findViewById(R.id.btn_select_bookmarks_item) != null )  {
			toolbarView.findViewById(R.id.btn_select_bookmarks_item).setVisibility(selectionModeActivated?View.VISIBLE:View.INVISIBLE);
			toolbarView.findViewById(R.id.btn_select_captures_item).setVisibility(selectionModeActivated?View.VISIBLE:View.INVISIBLE);
			toolbarView.findViewById(R.id.btn_select_annotations_item).setVisibility(selectionModeActivated?View.VISIBLE:View.INVISIBLE);
			toolbarView.findViewById(R.id.btn_select_audios_item).setVisibility(selectionModeActivated?View.VISIBLE:View.INVISIBLE);
		}
		
		// An empty selection disables remove and share and leaves the select-all toggle checked,
		// so its next click selects all. The counts below are turned into strings because setText
		// with an int would treat the number as a resource id.
		boolean selectionEmpty = contextController.isSelectionEmpty();
		toolbarView.findViewById(R.id.btn_remove_item).setEnabled(!selectionEmpty);
		toolbarView.findViewById(R.id.btn_share_item).setEnabled(!selectionEmpty);
		((ToggleButton) toolbarView.findViewById(R.id.btn_select_or_deselect_all)).setChecked(selectionEmpty);
		
		((TextView)toolbarView.findViewById(R.id.book_title)).setText(contextController.getBook().getTitle());
		((TextView)toolbarView.findViewById(R.id.book_bookmarks_count)).setText(contextController.getBook().getBookmarks().size() + "");
		((TextView)toolbarView.findViewById(R.id.book_notes_count)).setText(contextController.getBook().getNotes().size() + "");
		((TextView)toolbarView.findViewById(R.id.book_captures_count)).setText(contextController.getBook().getCaptures().size() + "");
		((TextView)toolbarView.findViewById(R.id.book_audios_count)).setText(contextController.getBook().getAudios().size() + "");
		((TextView)toolbarView.findViewById(R.id.book_graphics_count)).setText(contextController.getBook().getFreeDocuments().size() + "");
	}
	
}

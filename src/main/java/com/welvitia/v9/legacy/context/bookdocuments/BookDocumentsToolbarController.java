/*
 * Connects the book-documents toolbar buttons to a BookDocumentsController and refreshes the
 * toolbar from that controller's state. configToolbar stores the toolbar view, attaches one click
 * listener per button, and then calls update, so update must not run before configToolbar has set
 * the view. The four type-selection buttons are optional: when the layout lacks one, no listener
 * is attached to it. update shows or hides the selection controls and enables them from the
 * current selection. It also writes the book title and per-type counts, turning each count into a
 * string so that setText does not take the int as a resource id.
 */
package com.welvitia.v9.legacy.context.bookdocuments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.context.IContextToolbarController;

/**
 * Provides {@link com.welvitia.v9.legacy.context.bookdocuments.BookDocumentsFragment}'s toolbar control.
 * 
 */
public class BookDocumentsToolbarController implements IContextToolbarController {
	/**
	 * Receives every button action and supplies the selection state and the book that update
	 * reads.
	 */
	private final BookDocumentsController contextController;
	/**
	 * Set only by configToolbar; until then it is null, and update would throw a
	 * NullPointerException on its first lookup.
	 */
	private View toolbarView;

	public BookDocumentsToolbarController(BookDocumentsController contextController) {
		super();
		this.contextController = contextController;
	}

	@Override
	public void configToolbar(View toolbarView) {
		// Stored first because every config method and update look their buttons up in this view.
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
		// Runs last so the newly wired buttons start out matching the controller's current
		// selection mode and selection.
		update();
	}

	private void configTopPanel() {
		ImageView book_cover = (ImageView) toolbarView.findViewById(R.id.book_cover);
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

	private void configDoChangeSelectionModeView() {
		toolbarView.findViewById(R.id.btn_toggle_selection_mode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A ToggleButton flips its checked state before the click listener runs, so
				// isChecked is the new state: checked turns selection mode on and unchecked turns
				// it off.
				ToggleButton btn = (ToggleButton) v;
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
				// The meaning is inverted because update checks this toggle when the selection is
				// empty. With an empty selection it is checked, a click unchecks it, and
				// doSelectAll runs. With items selected it is unchecked, a click checks it, and
				// doDeselectAll runs.
				ToggleButton btn = (ToggleButton) v;
				if (btn.isChecked()) {
					contextController.doDeselectAll();
				} else {
					contextController.doSelectAll();
				}
			}
		});
	}

	private void configDoSelectCaptures() {
		// The button may be absent from this layout; in that case the method returns without
		// attaching a listener.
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
		// Read once and used for both the toggle's checked state and the visibility of every
		// selection-only button.
		boolean selectionModeActivated = contextController.isSelectionModeActivated();

		((ToggleButton) toolbarView.findViewById(R.id.btn_toggle_selection_mode)).setChecked(selectionModeActivated);
		// INVISIBLE rather than GONE keeps the button's space in the layout, so the other toolbar
		// items do not shift when selection mode changes.
		toolbarView.findViewById(R.id.btn_remove_item).setVisibility(selectionModeActivated ? View.VISIBLE : View.INVISIBLE);
		toolbarView.findViewById(R.id.btn_share_item).setVisibility(selectionModeActivated ? View.VISIBLE : View.INVISIBLE);
		toolbarView.findViewById(R.id.btn_select_or_deselect_all).setVisibility(selectionModeActivated ? View.VISIBLE : View.INVISIBLE);
		// Only the bookmarks button is tested, so the four type-selection buttons are expected to
		// be present or absent together.
		if (toolbarView.findViewById(R.id.btn_select_bookmarks_item) != null) {
			toolbarView.findViewById(R.id.btn_select_bookmarks_item).setVisibility(selectionModeActivated ? View.VISIBLE : View.INVISIBLE);
			toolbarView.findViewById(R.id.btn_select_captures_item).setVisibility(selectionModeActivated ? View.VISIBLE : View.INVISIBLE);
			toolbarView.findViewById(R.id.btn_select_annotations_item).setVisibility(selectionModeActivated ? View.VISIBLE : View.INVISIBLE);
			toolbarView.findViewById(R.id.btn_select_audios_item)
					.setVisibility(selectionModeActivated ? View.VISIBLE : View.INVISIBLE);
		}

		boolean selectionEmpty = contextController.isSelectionEmpty();
		// Delete and share stay visible in selection mode but are disabled while nothing is
		// selected.
		toolbarView.findViewById(R.id.btn_remove_item).setEnabled(!selectionEmpty);
		toolbarView.findViewById(R.id.btn_share_item).setEnabled(!selectionEmpty);
		((ToggleButton) toolbarView.findViewById(R.id.btn_select_or_deselect_all)).setChecked(selectionEmpty);

		((TextView) toolbarView.findViewById(R.id.book_title)).setText(contextController.getBook().getTitle());
		((TextView) toolbarView.findViewById(R.id.book_bookmarks_count)).setText(contextController.getBook().getBookmarks().size() + "");
		((TextView) toolbarView.findViewById(R.id.book_notes_count)).setText(contextController.getBook().getNotes().size() + "");
		((TextView) toolbarView.findViewById(R.id.book_captures_count)).setText(contextController.getBook().getCaptures().size() + "");
		((TextView) toolbarView.findViewById(R.id.book_audios_count)).setText(contextController.getBook().getAudios().size() + "");
		((TextView) toolbarView.findViewById(R.id.book_graphics_count)).setText(contextController.getBook().getFreeDocuments().size() + "");

	}

}

/*
 * Wires the books context's toolbar: configToolbar stores the toolbar view, hooks the
 * free-documents button to the controller's doOpenFreeDocumentsContext, then calls update, which
 * is empty. The button has no listener until configToolbar has run.
 */
package com.welvitia.context.bookswithdocument;

import android.view.View;

import com.welvitia.context.IContextToolbarController;
import com.welvitia.hereaderepubv2.R;

/**
 * Toolbar controller for the book-document context.
 * Here the user is allowed to navigate to the free documents context.
 *
 */
public class BooksToolbarController implements IContextToolbarController {

	private BooksController contextController;
	private View toolbarView;

	public BooksToolbarController(BooksController controller) {
		contextController = controller;
	}

	@Override
	public void configToolbar(View toolbar) {
		toolbarView = toolbar;
		configNavigateToFreeDocumentsView();
		update();
	}

	private void configNavigateToFreeDocumentsView() {
		// The toolbar passed in must contain go_context_free_documents, otherwise findViewById
		// returns null and this line throws NullPointerException.
		toolbarView.findViewById(R.id.go_context_free_documents).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				contextController.doOpenFreeDocumentsContext();
			}
		});
	}

	@Override
	public void update() {
	}
}

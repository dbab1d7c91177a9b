/*
 * Binds the books context's toolbar view to a BooksController; configToolbar stores the view,
 * configures navigation to free documents and then runs update.
 */
package com.welvitia.v9.legacy.context.bookswithdocument;

import android.view.View;

import com.welvitia.v9.legacy.context.IContextToolbarController;

public class BooksToolbarController implements IContextToolbarController {

    private final BooksController contextController;

    private View toolbarView;

    public BooksToolbarController(BooksController contextController) {
        this.contextController = contextController;
    }

    @Override
    public void configToolbar(View toolbarView) {
        // Stored before the calls below so they can reach the toolbar view.
        this.toolbarView = toolbarView;

        configNavigateToFreeDocumentsView();

        update();
    }

    private void configNavigateToFreeDocumentsView() {

    }

    @Override
    public void update() {

    }
}

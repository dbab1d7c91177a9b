package com.welvitia.workspaces;

import android.support.v4.app.FragmentActivity;

/**
 * Contract between a workspace and its contexts. It exposes the host activity and the navigation
 * stack, and has one entry point per context type.
 */
public interface IWorkspaceController {

    IWorkspaceNavigationStackController getNavigationStackController();

    /**
     * The view container.
     */

    FragmentActivity getView();

    /**
     * Do refresh the Workspace view (i.e., managed).
     */

    void doRefreshUI();

    /**
     * Do move to the previous context.
     */

    void doGoBack();

    /**
     * Set the title bar label.
     */

    void doUpdateTitleBarLabel(String label);

    /**
     * "Folder" context.
     * @param folderId the folder identifier.
     */

    void startFolderContext(int folderId);

    /**
     * "Books" context.
     */

    void startBooksContext();

    /**
     * "BookDocuments" context.
     *
     * @param bookEan the book ean.
     */

    void startBookDocumentsContext(String bookEan);

    /**
     * "BookNotes" context.
     *
     * @param bookEan the book ean.
     */

    void startBookNotesContext(String bookEan);

    /**
     * "FreeDocuments" context.
     */

    void startFreeDocumentsContext();
}

/*
 * Process-wide singleton that ties the personal workspace activity to a navigation stack of
 * context controllers. Each start method pushes a new controller onto the stack and then replaces
 * the activity's fragment container with the matching new fragment, adding that change to the back
 * stack. The activity's onBackPressed undoes this by popping the stack. init must run before
 * getInstance returns anything but null. Later init calls keep the stack and only swap the
 * activity and context.
 */
package com.welvitia.workspaces.personal;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.welvitia.context.bookdocuments.BookDocumentsController;
import com.welvitia.context.bookdocuments.BookDocumentsFragment;
import com.welvitia.context.booknotes.BookNotesController;
import com.welvitia.context.booknotes.BookNotesFragment;
import com.welvitia.context.bookswithdocument.BooksController;
import com.welvitia.context.bookswithdocument.BooksFragment;
import com.welvitia.context.folder.FolderController;
import com.welvitia.context.folder.FolderFragment;
import com.welvitia.context.freedocuments.FreeDocumentsController;
import com.welvitia.context.freedocuments.FreeDocumentsFragment;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.workspaces.IWorkspaceController;
import com.welvitia.workspaces.IWorkspaceNavigationStackController;

public class PersonalWorkspaceController implements IWorkspaceController {

    /**
     * Stays null until the first init call.
     */
    private static PersonalWorkspaceController instance;

    private PersonalWorkspaceActivity activity;
    private Context context;

    private PersonalWorkspaceNavigationStackController navigationStackController;

    /**
     * The navigation stack is created once, with this controller as its parent, so it outlives any
     * activity swapped in later through init.
     */
    private PersonalWorkspaceController(Context context, PersonalWorkspaceActivity activity) {

        this.context = context;
        this.activity = activity;
        this.navigationStackController =
                new PersonalWorkspaceNavigationStackController(
                        PersonalWorkspaceController.this
                );
    }

    public static PersonalWorkspaceController getInstance() {
        return PersonalWorkspaceController.instance;
    }

    public static void init(Context context, PersonalWorkspaceActivity activity) {

        // The first call creates the instance. Every later call keeps the instance and its stack,
        // and replaces only the activity and context references.
        if (PersonalWorkspaceController.instance == null) {

            PersonalWorkspaceController.instance =
                    new PersonalWorkspaceController(context, activity);

        } else {

            PersonalWorkspaceController
                    .instance
                    .setActivity(activity);

            PersonalWorkspaceController
                    .instance
                    .context = context;
        }
    }

    public Context getContext() {
        return this.context;
    }

    public void setActivity(PersonalWorkspaceActivity activity) {
        this.activity = activity;
    }

    public PersonalWorkspaceNavigationStackController getNavigation() {
        return this.navigationStackController;
    }

    @Override
    public void doRefreshUI() {

        // getCurrent is null when the stack is empty, and then nothing is updated.
        if(this.navigationStackController.getCurrent() != null) {

            this.navigationStackController
                    .getCurrent()
                    .update();
        }
    }

    @Override
    public IWorkspaceNavigationStackController getNavigationStackController() {
        return this.navigationStackController;
    }

    @Override
    public FragmentActivity getView() {
        return activity;
    }

    @Override
    public void startFolderContext(int folderId) {

        // The push happens before the transaction. commit is applied later, asynchronously, so the
        // new fragment appears only after this controller is already the current one.
        this.navigationStackController.push(new FolderController(folderId));

        FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.document_fragment_container, new FolderFragment());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        // Plain commit throws if the activity state has already been saved, unlike the
        // commitAllowingStateLoss used on back.
        transaction.commit();
    }

    @Override
    public void startBooksContext() {

        this.navigationStackController.push(new BooksController());

        FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.document_fragment_container, new BooksFragment());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void startBookDocumentsContext(String bookEan) {

        // The EAN goes to the controller only. The fragment is created without arguments.
        this.navigationStackController.push(new BookDocumentsController(bookEan));

        FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.document_fragment_container, new BookDocumentsFragment());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void startBookNotesContext(String bookEan) {

        // Same push-then-replace sequence as the other start methods, here with the book's notes
        // controller and fragment.
        this.navigationStackController.push(new BookNotesController(bookEan));

        FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.document_fragment_container, new BookNotesFragment());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void startFreeDocumentsContext() {

        // Same push-then-replace sequence, for free documents, whose controller takes no
        // parameter.
        this.navigationStackController.push(new FreeDocumentsController());

        FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.document_fragment_container, new FreeDocumentsFragment());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void doGoBack() {
    }

    @Override
    public void doUpdateTitleBarLabel(String label) {
    }

}

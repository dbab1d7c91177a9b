/*
 * Builds two popup dialogs for adding items to the comparator: one lists downloaded books and
 * their resources, the other lists free documents. Both dialogs are built once in the constructor
 * and kept for the controller's lifetime. toggle opens the book dialog, and a button in each
 * dialog calls switchPopup to swap to the other one. Picking a book loads its EPUBManager through
 * EpubManagerCache and fills the resources row; a resource click hands the book and resource to
 * ComparatorController.addResource. A non-folder document click goes to addDocument. The search
 * field works on the book last picked, which onBookClick records in selectedEpub.
 */
package com.welvitia.comparator;

import android.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.welvitia.EPUB.EPUBManager;
import com.welvitia.context.freedocuments.FreeDocumentsItemsManager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.folder.FolderItemModel;
import com.welvitia.documents.resources.ResourceItemEntity;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.PopupBuilder;
import com.welvitia.reader.annotations.EPUBUtils;
import com.welvitia.reader.annotations.panel.fragment.book.BaseAdapter;
import com.welvitia.reader.annotations.panel.fragment.book.BookAdapter;
import com.welvitia.reader.annotations.panel.fragment.book.ResourcesAdapter;
import com.welvitia.reader.annotations.util.EpubManagerCache;

import rx.functions.Action1;

public class ComparatorPopupController {

    protected ProjectorActivity activity;

    private View toggleButton;

    /**
     * Dialog for books and their resources, built by createManuels.
     */
    private AlertDialog dialogManuels;

    /**
     * Dialog for free documents, built by createDocuments.
     */
    private AlertDialog dialogDocuments;

    /**
     * Stays null until the first book click, then is created once and reused for every later book.
     */
    private ResourcesAdapter resourcesAdapter;

    private LinearLayoutManager resourcesLayoutManager;

    private View resourcesLayout;

    private RecyclerView resources;

    private EditText searchTxt;

    /**
     * Book whose resources are listed; set by onBookClick and read by search.
     */
    private EPUBManager selectedEpub;

    /**
     * Both dialogs are built here, so hide, switchPopup and toggle can use them right after
     * construction.
     */
    public ComparatorPopupController(ProjectorActivity activity,View toggleButton) {
        this.activity = activity;
        this.toggleButton = toggleButton;
        createDocuments();
        createManuels();
    }

    private void createManuels() {
        PopupBuilder builder = new PopupBuilder(activity);
        final View content = activity.getLayoutInflater().inflate(R.layout.popup_comparator_add_element, null);
        builder.setContent(content);

        final RecyclerView books = (RecyclerView) ButterKnife.findById(content, R.id.books);
        books.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        books.setItemAnimator(null);
        final BookAdapter bookAdapter = new BookAdapter(EPUBUtils.getDownloadedBooks());
        books.setAdapter(bookAdapter);
        bookAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The EPUBManager arrives through the observable, so onBookClick runs only when
                // the subscription delivers it, not during this click.
                EpubManagerCache.observable(bookAdapter.getItem(position).getEAN()).subscribe(new Action1<EPUBManager>() {
                    @Override
                    public void call(EPUBManager epubManager) {
                        onBookClick(epubManager);
                    }
                });
            }
        });

        // onBookClick makes resourcesLayout visible once a book has been picked.
        resources = (RecyclerView) ButterKnife.findById(content, R.id.resources);
        resourcesLayout = ButterKnife.findById(content, R.id.resources_layout);
        resourcesLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        resources.setLayoutManager(resourcesLayoutManager);
        resources.setItemAnimator(null);

        searchTxt = (EditText) ButterKnife.findById(content, R.id.comparator_search_txt);
        // Every edit runs a search with the field's full text.
        searchTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                search(searchTxt.getText().toString());
            }
        });

        dialogManuels = builder.create();
        // Called before the first show, which is when the dialog installs its content.
        dialogManuels.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = dialogManuels.getWindow().getAttributes();

        activity.getResources().getDimensionPixelSize(
                R.dimen.popup_bookmarks_position_x);
        activity.getResources().getDimensionPixelSize(
                R.dimen.popup_bookmarks_position_y);

        // Pins the dialog to the top right corner. x is 0 and y is 75; window offsets are raw
        // pixels, not dp. Setting them before show applies them to the first display.
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.x = 0;
        params.y = 75;

        ButterKnife.findById(content, R.id.change_context_document_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchPopup();
            }
        });
    }

    private void createDocuments() {
        PopupBuilder builder = new PopupBuilder(activity);
        View content = activity.getLayoutInflater().inflate(R.layout.popup_comparator_add_document, null);
        builder.setContent(content);

        // pullAll loads the documents once, here; the adapter gets the items as they are at
        // construction, and this controller never reloads them.
        FreeDocumentsItemsManager mManager = new FreeDocumentsItemsManager();
        mManager.pullAll();
        mManager.getItems();

        final RecyclerView documents = (RecyclerView) ButterKnife.findById(content, R.id.folders);
        documents.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        documents.setItemAnimator(null);
        final DocumentAdapter documentAdapter = new DocumentAdapter(mManager.getItems());
        documents.setAdapter(documentAdapter);
        documentAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Folder clicks reach onDocumentClick too, and it ignores them.
                onDocumentClick(documentAdapter.getItem(position));
            }
        });

        dialogDocuments = builder.create();
        dialogDocuments.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = dialogDocuments.getWindow().getAttributes();

        activity.getResources().getDimensionPixelSize(
                R.dimen.popup_bookmarks_position_x);
        activity.getResources().getDimensionPixelSize(
                R.dimen.popup_bookmarks_position_y);

        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.x = 0;
        params.y = 75;

        ButterKnife.findById(content, R.id.change_manual_context_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchPopup();
            }
        });

    }

    private void showDocuments() {
        // Keeps the soft keyboard hidden when the dialog opens.
        dialogDocuments.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialogDocuments.show();
    }

    public void hide() {
        dialogManuels.dismiss();
        dialogDocuments.dismiss();
    }

    public void hideManuels() {
        dialogManuels.dismiss();
    }

    public void hideDocuments() {
        dialogDocuments.dismiss();
    }

    /**
     * Always shows the book dialog; calling it while that dialog is already showing only shows it
     * again.
     */
    public void toggle() {
        showManuels();
    }

    private void showManuels() {
        dialogManuels.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialogManuels.show();
    }

    /**
     * The other dialog is shown before the current one is dismissed. The second dismiss repeats
     * the one in hideManuels or hideDocuments on the same dialog. If the book dialog is showing it
     * wins; if neither dialog is showing, nothing happens.
     */
    public void switchPopup() {

        if (dialogManuels.isShowing()) {
            showDocuments();
            hideManuels();
            dialogManuels.dismiss();
        } else if (dialogDocuments.isShowing()) {
            showManuels();
            hideDocuments();
            dialogDocuments.dismiss();
        }
    }

    /**
     * pos is used both as the checked row and as the scroll target; onBookClick passes -1 after
     * loading a new book.
     */
    private void navigateTo(int pos) {
        resourcesAdapter.setCheckedPosition(pos);
        resourcesLayoutManager.scrollToPosition(pos);
    }

    /**
     * The adapter is built only once, but its click listener is replaced on every call so that
     * resource clicks use the newest epubManager. selectedEpub is set before the text is cleared.
     * Clearing the text fires afterTextChanged with an empty string, and search returns early on
     * that, so the fresh list from refresh stays in place.
     */
    private void onBookClick(final EPUBManager epubManager) {
        if (resourcesAdapter == null) {
            resourcesLayout.setVisibility(View.VISIBLE);
            resourcesAdapter = new ResourcesAdapter(false);
        }
        resourcesAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                resourcesLayout.setVisibility(View.VISIBLE);
                ResourceItemEntity resource = resourcesAdapter.getItem(position);

                // The chosen resource goes to the shared ComparatorController together with the
                // book it came from.
                ComparatorController.getInstance().addResource(epubManager, resource);
            }
        });
        resourcesAdapter.refresh(activity, epubManager);
        resources.setAdapter(resourcesAdapter);
        selectedEpub = epubManager;
        searchTxt.setText("");
        navigateTo(-1);
    }

    private void onDocumentClick(AbstractDocumentItemModel abstractDocumentItemMode) {
        // Folders are skipped; only non-folder documents are added to the comparator.
        if (abstractDocumentItemMode instanceof FolderItemModel) {
            return;
        }
        ComparatorController.getInstance().addDocument(abstractDocumentItemMode);
    }

    private void search(String searchTxt) {
        // Empty or null text returns at once, so clearing the field leaves the previous results on
        // screen.
        if (TextUtils.isEmpty(searchTxt)) {
            return;
        }
        resourcesAdapter.search(activity, selectedEpub, searchTxt);
    }
}

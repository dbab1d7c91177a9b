/*
 * Holds the state and actions behind a document collection screen: the current selection, whether
 * selection mode is on, a one-shot refresh callback and the book key. Most actions change model
 * objects through push, remove or duplicate, then call update, which re-pulls the items through
 * the manager that subclasses supply. doDisableSelectionMode clears the selection and also calls
 * update, so any action that ends with it refreshes the list. Create-folder, delete and rename
 * actions open dialogs and do their work only in the confirming button's listener, so the list
 * they act on is read when the user confirms.
 */
package com.welvitia.v9.legacy.context;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.context.bookswithdocument.BookItem;
import com.welvitia.v9.legacy.context.bookswithdocument.BooksItemsManager;
import com.welvitia.v9.legacy.context.folder.FolderItemsManager;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;
import com.welvitia.v9.legacy.documents.CoreDataManager;
import com.welvitia.v9.legacy.documents.bookmark.BookmarkItemModel;
import com.welvitia.v9.legacy.documents.folder.FolderItemModel;
import com.welvitia.v9.legacy.documents.graphic.GraphicItemModel;
import com.welvitia.v9.legacy.dralavio.misc.AlertDialogLoader;
import com.welvitia.v9.legacy.reader.PopupBuilder;
import com.welvitia.v9.legacy.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.v9.legacy.reader.annotations.database.model.PageEntity;
import com.welvitia.v9.legacy.reader.annotations.database.model.RecordingItemEntity;
import com.welvitia.v9.utils.IntentChooser;
import com.welvitia.v9.utils.ThumbUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractBaseContextController {

    public interface ControllerCallback {
        void callback();
    }

    protected Fragment view;
    /**
     * Runs at most once, on the next refreshAdapterFinished call, and is cleared afterwards.
     */
    protected ControllerCallback refreshAdapterFinishedCallback;
    /**
     * Selected models in tap order. Membership is toggled with contains and remove, so it relies
     * on the models' equals.
     */
    protected List<AbstractDocumentItemModel> selectedItems = new ArrayList<>();
    protected boolean isSelectionModeActivated = false;
    /**
     * Key passed to BooksItemsManager by getBook.
     */
    protected String epubEan;

    public abstract Fragment createView();

    public Context getContext() {
        return null;
    }

    public Fragment getView() {
        return view;
    }

    public boolean isSelectionModeActivated() {
        return isSelectionModeActivated;
    }

    public boolean isSelectionEmpty() {
        return selectedItems.isEmpty();
    }

    public boolean isItemSelected(AbstractDocumentItemModel itemData) {
        return selectedItems.contains(itemData);
    }

    public BookItem getBook() {
        return BooksItemsManager.getInstance().getBook(epubEan);
    }

    /**
     * Decodes the item's cover through ThumbUtils using this controller's context, and may return
     * null, in which case the adapter hides the cover.
     */
    public Bitmap getPreviewThumb(AbstractDocumentItemModel itemData) {
        return ThumbUtils.loadView(getContext(), itemData.getCover());
    }

    public abstract AbstractBaseContextCollectionAdapter getAdapter();

    public void doCreateNote() {
    }

    public void doOpenAnnotationItem(PageEntity item) {

    }

    public void doOpenBookmarkItem(BookmarkItemModel item) {

    }

    public void doOpenFolderItem(int itemId) {

    }

    public void doOpenAudioItem(RecordingItemEntity source) {

    }

    /**
     * Creates a folder with the localized default title and nests it in the current folder when
     * one is open. It is saved with push, then the rename dialog opens at once so the user can
     * replace the default name.
     */
    public void doCreateFolder() {
        String folder_name = getContext().getString(R.string.new_folder_default_text);
        FolderItemModel doc = FolderItemModel.create();
        doc.setTitle(folder_name);

        if (getFolder() != null) doc.setFolder(getFolder());

        doc.push();
        doRenameItem(doc);
    }

    public void doCreateGraphic() {

    }

    public void doCreatePage() {

    }

    public void doCreatePage(Context context, View.OnClickListener onClickListener, int requestCode) {

    }

    public void update() {
        // Reloads every item from the items manager, so the list reflects pushes and removals made
        // just before.
        getItemsManager().pullAll();
    }

    /**
     * Returns this so a caller can chain the callback setter with another call on the same
     * controller.
     */
    public AbstractBaseContextController setRefreshAdapterFinishedOneTimeCallback(ControllerCallback callback) {
        refreshAdapterFinishedCallback = callback;
        return this;
    }

    public void refreshAdapterFinished() {

        if (refreshAdapterFinishedCallback != null)
            refreshAdapterFinishedCallback.callback();

        // Cleared after the call, so a callback that registers a new one from inside callback()
        // has it wiped as well.
        refreshAdapterFinishedCallback = null;
    }

    public void doChangePageFormat(GraphicItemModel item) {

    }

    public void doEditFolder() {
        PopupBuilder builder = new PopupBuilder(getContext());
        builder.setTitle(getContext().getString(R.string.lbl_document_toolbar_edit_notebook_item));
    }

    /**
     * Gets the folder.
     *
     * @return the folder
     */
    public FolderItemModel getFolder() {
        return getItemsManager().getFolder();
    }

    /**
     * Do create folder then move selected items.
     */
    public void doCreateFolderThenMoveSelectedItems() {
        // The selection is read when the user confirms the dialog, not when it opens, and is then
        // moved into the newly created folder.
        showCreateFolderPopup(new OnFolderCreatedListener() {

            @Override
            public void onFolderCreated(final int folderId) {

                doMoveSelectedItemsToFolder(folderId);
            }
        });
    }

    /**
     * Do create folder then move item.
     *
     * @param item the item
     */
    public void doCreateFolderThenMoveItem(final AbstractDocumentItemModel item) {
        showCreateFolderPopup(new OnFolderCreatedListener() {

            @Override
            public void onFolderCreated(final int folderId) {

                doMoveItemToFolder(folderId, item);
            }
        });
    }

    /**
     * Show create folder popup.
     *
     * @param onFolderCreatedListener the on folder created listener
     */
    private void showCreateFolderPopup(final OnFolderCreatedListener onFolderCreatedListener) {

        // Builds the folder dialog from a content layout holding title, description and tags
        // fields, plus a footer with cancel and finish buttons.
        PopupBuilder builder = new PopupBuilder(getContext());
        builder.setTitle(getContext().getString(R.string.folder_create_dialog));
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View content = inflater.inflate(R.layout.popup_document_create_folder, null);

        builder.setContent(content);

        View footer = inflater.inflate(R.layout.popup_shared_footer_valid_finish_cancel, null);

        builder.setFooter(footer);

        final AlertDialog dialog = builder.create();

        footer.findViewById(R.id.popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel also leaves selection mode, so a pending "create then move" loses its
                // selection.
                doDisableSelectionMode();
                dialog.dismiss();
            }
        });

        footer.findViewById(R.id.popup_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                EditText editText_booktitle = (EditText) dialog.findViewById(R.id.popup_document_title);
                String document_title = editText_booktitle.getText().toString();

                String document_description = ((EditText) dialog.findViewById(R.id.popup_document_description)).getText().toString();
                String document_tags = ((EditText) dialog.findViewById(R.id.popup_document_tags)).getText().toString();

                // A blank or whitespace-only title turns the field red and keeps the dialog open,
                // so no folder is created and the listener is not called.
                if (document_title == null || document_title.trim().isEmpty()) {
                    editText_booktitle.setBackgroundResource(R.drawable.edittext_error);
                    editText_booktitle.setTextColor(getContext().getResources().getColor(R.color.red));
                } else {
                    dialog.dismiss();

                    // Unlike doCreateFolder, no parent folder is set here, so the new folder is
                    // not placed in the current folder.
                    FolderItemModel doc = FolderItemModel.create();
                    doc.setTitle(document_title);
                    doc.setDescription(document_description);
                    doc.setTagSentence(document_tags);

                    doc.push();
                    // The listener receives the id read after push.
                    onFolderCreatedListener.onFolderCreated(doc.getId());
                }
            }
        });
        dialog.show();
    }

    /**
     * Do delete selected items.
     */
    public void doDeleteSelectedItems() {
        showDeletePopup(selectedItems);
    }

    /**
     * Show dialog to confirm delete items.
     *
     * @param items the items
     */
    private void showDeletePopup(final List<AbstractDocumentItemModel> items) {
        PopupBuilder builder = new PopupBuilder(getContext());
        String message = getContext().getString(R.string.document_remove_item_popup_txt);

        // For exactly one folder, the message shows how many items it holds, counted by a fresh
        // FolderItemsManager pull. For example, a folder with 3 items formats the message with 3.
        // Every other case keeps the generic text.
        if (items != null && items.size() == 1) {
            final AbstractDocumentItemModel item = items.get(0);

            if (item instanceof FolderItemModel) {

                FolderItemsManager folderItemsManager = new FolderItemsManager(item.getId());
                folderItemsManager.pullAll();

                message = getContext().getString(R.string.document_remove_folder_item_popup_txt, folderItemsManager.getItems().size());
            }
        }
        builder.setTitle(message);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // items may be the selectedItems list itself, so the removal loop must run before
                // doDisableSelectionMode clears that list, or nothing would be deleted.
                for (AbstractDocumentItemModel item : items) {
                    item.remove();
                }

                doDisableSelectionMode();
                dialog.dismiss();
            }
        });

        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Do disable selection mode.
     */
    public void doDisableSelectionMode() {
        isSelectionModeActivated = false;
        selectedItems.clear();
        update();
    }

    /**
     * Do delete single item.
     *
     * @param item the item
     */
    public void doDeleteSingleItem(final AbstractDocumentItemModel item) {
        // The single-item list is only read by showDeletePopup, so an immutable list is enough.
        showDeletePopup(Collections.singletonList(item));
    }

    /**
     * Do duplicate selected items.
     */
    public void doDuplicateSelectedItems() {
        doDuplicate(selectedItems);
    }

    /**
     * Do duplicate single item.
     *
     * @param item the item
     */
    public void doDuplicateSingleItem(final AbstractDocumentItemModel item) {
        doDuplicate(Collections.singletonList(item));
    }

    /**
     * Duplicate items and move the copies to the first position.
     *
     * @param items the items
     */
    private void doDuplicate(final List<AbstractDocumentItemModel> items) {

        // Each copy is moved to index 0, so the last item copied ends up first. Duplicating A then
        // B leaves the copies in the order B', A' at the top. Each move also triggers an update.
        for (AbstractDocumentItemModel item : items) {
            item = item.duplicate();
            doMoveItem(item, 0);
        }
        doDisableSelectionMode();
        update();
    }

    /**
     * Do enable selection mode.
     */
    public void doEnableSelectionMode() {
        // Entering selection mode starts with an empty selection.
        isSelectionModeActivated = true;
        selectedItems.clear();

        update();
    }

    /**
     * Do select item.
     *
     * @param itemData the item data
     */
    public void doSelectItem(AbstractDocumentItemModel itemData) {

        // Tapping an item toggles it, so tapping it twice leaves the selection as it was.
        if (selectedItems.contains(itemData)) {
            selectedItems.remove(itemData);
        } else {
            selectedItems.add(itemData);
        }

        update();
    }

    /**
     * Do deselect all.
     */
    public void doDeselectAll() {

        if (!selectedItems.isEmpty()) {
            selectedItems.clear();
        }

        // Refreshes even when nothing was selected, so the displayed state is updated on every
        // call.
        update();
    }

    /**
     * Do select all.
     */
    public void doSelectAll() {

        // Every displayed item that is not selected yet is added, so none is listed twice.
        for (AbstractDocumentItemModel itemData : getItems()) {
            if (!selectedItems.contains(itemData)) {
                selectedItems.add(itemData);
            }
        }

        update();
    }

    public List<AbstractDocumentItemModel> getItems() {
        return getItemsManager().getItems();
    }

    public abstract AbstractBaseContextItemsManager getItemsManager();

    /**
     * Do share selected items.
     */
    public void doShareSelectedItems() {
        String subject = getContext().getResources().getString(R.string.document_share_subject);
        List<String> attachements = new ArrayList<>();

        String body = "";

        // Each item's contribution is folded in one by one: body is rebuilt as a new string, and
        // the attachment list is changed in place and handed back.
        for (AbstractDocumentItemModel item : selectedItems) {
            Pair<String, List<String>> pair = prepareShareContent(item, body, attachements);
            body = pair.first;
            attachements = pair.second;
        }

        IntentChooser.sendHtmlEmail(getContext(), null, subject, body, attachements, "Utiliser :");
    }

    /**
     * Prepare share content that will be add in body of email of multiple document share.
     *
     * @param item         the item
     * @param body         common body str
     * @param attachements common files str
     * @return pair of modified body and files
     */
    private Pair<String, List<String>> prepareShareContent(AbstractDocumentItemModel item, String body, List<String> attachements) {

        String shareContent = item.getShareContent();

        // Items whose share content is null add nothing, and a folder whose own share content is
        // null does not contribute its children either.
        if (shareContent != null) {
            // These types go only into the attachments, not into the body.
            if (item instanceof CaptureItemEntity || item instanceof PageEntity || item instanceof GraphicItemModel || item instanceof RecordingItemEntity) {
                attachements.add(shareContent);
            }

            else if (item instanceof FolderItemModel) {
                // The folder's title is HTML-escaped inside a heading, and its children follow it
                // in the body.
                body += "<h1><u>Dossier :</u> " + FolderItemModel.escapeHtml(item.getTitle()) + "</h1>\n\n";

                FolderItemsManager folderItemsManager = new FolderItemsManager(item.getId());
                folderItemsManager.pullAll();

                for (AbstractDocumentItemModel docItem : folderItemsManager.getItems()) {
                    String shareItemContent = docItem.getShareContent();
                    if (shareItemContent == null) continue;
                    // Inside a folder only graphics become attachments. Other children, captures
                    // and pages included, are appended to the body. Children with null share
                    // content are skipped.
                    if (docItem instanceof GraphicItemModel) {
                        attachements.add(shareItemContent);
                    } else {
                        body += shareItemContent + "\n\n";
                    }
                }
            } else {
                body += shareContent + "\n\n";
            }
        }

        return new Pair<>(body, attachements);
    }

    /**
     * Do share item.
     *
     * @param item the item
     */
    public void doShareItem(AbstractDocumentItemModel item) {

        item.doShare(getContext());
    }

    /**
     * Do move item.
     *
     * @param itemData    the item data
     * @param itemIndexTo the item index to
     */
    public void doMoveItem(AbstractDocumentItemModel itemData, int itemIndexTo) {
        // Unlike doMoveItemTemp, this move is followed by update, so the list is re-pulled right
        // after.
        getItemsManager().moveItem(itemData, itemIndexTo);
        update();
    }

    /**
     * Do move item temp.
     *
     * @param itemData    the item data
     * @param itemIndexTo the item index to
     */
    public void doMoveItemTemp(AbstractDocumentItemModel itemData, int itemIndexTo) {
        // Calls moveItemTemp without update, so the items are not re-pulled here.
        getItemsManager().moveItemTemp(itemData, itemIndexTo);
    }

    /**
     * Do move selected items to the folder with id passed in parameter.
     *
     * @param folderId the folder id
     */
    public void doMoveSelectedItemsToFolder(int folderId) {
        doMoveItemsToFolder(folderId, selectedItems);
    }

    /**
     * Move an item to the folder with id passed in parameter.
     *
     * @param folderId the folder id
     * @param item     the item
     */
    public void doMoveItemToFolder(int folderId, AbstractDocumentItemModel item) {
        doMoveItemsToFolder(folderId, Collections.singletonList(item));
    }

    /**
     * Move items to the folder with id passed in parameter.
     *
     * @param folderId the folder id
     * @param items    the items
     */
    private void doMoveItemsToFolder(int folderId, List<AbstractDocumentItemModel> items) {

        // The target folder is read once by id and then assigned to every moved item.
        FolderItemModel folderItemModel = CoreDataManager.getInstance().getFolderDataManager().read(folderId);

        for (AbstractDocumentItemModel item : items) {
            // Folders are skipped, so a move never nests one folder inside another, even if
            // folders are selected.
            if (item instanceof FolderItemModel) continue;
            item.setFolder(folderItemModel);
            item.push();
        }

        doDisableSelectionMode();
    }

    /**
     * Do delete selected items from actual folder.
     */
    public void doDeleteSelectedItemsFromFolder() {
        doDeleteItemsFromFolder(selectedItems);
    }

    /**
     * Delete items from folder.
     *
     * @param items the items
     */
    private void doDeleteItemsFromFolder(List<AbstractDocumentItemModel> items) {

        for (AbstractDocumentItemModel item : items) {

            if (item instanceof FolderItemModel) continue;
            // A null folder detaches the item from its folder, and each change is saved by push.
            // Folders are skipped as in the move.
            item.setFolder(null);
            item.push();
        }

        doDisableSelectionMode();
    }

    /**
     * Do delete item from actual folder.
     *
     * @param item the item
     */
    public void doDeleteItemFromFolder(AbstractDocumentItemModel item) {
        doDeleteItemsFromFolder(Collections.singletonList(item));
    }

    /**
     * Do open capture item link.
     *
     * @param item the item
     */
    public void doOpenCaptureItem(CaptureItemEntity item) {

        Bundle args = new Bundle();
        args.putString("args_screen_path", item.getFilePath());
        args.putString("args_screen_title", item.getTitle());
    }

    /**
     * Filter display items against tag.
     *
     * @param tagSelect the tag select
     */
    public void doFilterByTag(String tagSelect) {
        // Selection mode is turned off first, so no selection carries over into the filtered view.
        doDisableSelectionMode();
        getItemsManager().filter(tagSelect);
        update();
    }

    /**
     * Do clear filter on display items.
     */
    public void doClearFilter() {
        doDisableSelectionMode();
        // The update inside doDisableSelectionMode runs before clearFilter, and no further update
        // follows here.
        getItemsManager().clearFilter();
    }

    /**
     * Do rename item.
     *
     * @param itemData the item data
     */
    public void doRenameItem(final AbstractDocumentItemModel itemData) {

        Integer fromPage = null;
        Integer toPage = null;

        // Page numbers are shown 1-based. A bookmark at page index 4 gives fromPage 5, and other
        // item types pass null for both pages.
        if (itemData instanceof BookmarkItemModel) {
            fromPage = ((BookmarkItemModel) itemData).getPageIndex() + 1;

        } else if (itemData instanceof PageEntity) {
            PageEntity annotation = (PageEntity) itemData;
            fromPage = annotation.getFirstPage() + 1;
            // A page entity spanning indices 2 and 3 shows pages 3 to 4. A single-page entity
            // passes null as toPage.
            toPage = annotation.isSinglePage() ? null : annotation.getSecondPage() + 1;
        }

        AlertDialogLoader.showRenameItemDialog(getContext(), itemData.getTitle(), fromPage, toPage, new AlertDialogLoader.OnEditDialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, String text) {
                // The new title is saved with push before update re-pulls the list, so the
                // refreshed list shows it.
                itemData.setTitle(text);
                itemData.push();
                update();
            }
        });
    }

    /**
     * Receives the id of the folder created by showCreateFolderPopup once the user confirms.
     */
    interface OnFolderCreatedListener {
        public void onFolderCreated(int itemId);
    }
}

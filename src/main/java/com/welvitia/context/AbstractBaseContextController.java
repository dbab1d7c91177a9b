package com.welvitia.context;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.welvitia.context.bookswithdocument.BookItem;
import com.welvitia.context.bookswithdocument.BooksItemsManager;
import com.welvitia.context.folder.FolderItemsManager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.documents.folder.FolderItemModel;
import com.welvitia.documents.graphic.GraphicItemModel;
import com.welvitia.documents.note.NoteItemModel;
import com.welvitia.editors.graphic.GraphicEditorActivity;
import com.welvitia.editors.note.NoteEditorActivity;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.EPUBReaderActivity;
import com.welvitia.reader.PopupBuilder;
import com.welvitia.reader.annotations.CaptureViewDialogFrament;
import com.welvitia.reader.annotations.PlaybackDialogFragment;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.database.model.PageEntity;
import com.welvitia.reader.annotations.database.model.RecordingItemEntity;
import com.welvitia.reader.annotations.dialog.GraphicCreationDialog;
import com.welvitia.reader.annotations.dialog.PageCreationDialog;
import com.welvitia.utils.IntentChooser;
import com.welvitia.utils.ThumbUtils;
import com.welvitia.workspaces.IWorkspaceController;
import com.welvitia.workspaces.personal.PersonalWorkspaceActivity;
import com.welvitia.workspaces.personal.PersonalWorkspaceController;
import com.welvitia.workspaces.personal.consultation.CoursConsultationActivity;
import com.dralavio.misc.AlertDialogLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base for a personal-workspace context. It keeps the selection state, runs actions on document
 * items through the subclass's items manager, and then reloads that manager with update().
 */
public abstract class AbstractBaseContextController {

	/**
	 * Items picked in selection mode. The live list, not a copy, is passed to the delete,
	 * duplicate, move and share actions. It is cleared by doDisableSelectionMode,
	 * doEnableSelectionMode and doDeselectAll.
	 */
	protected List<AbstractDocumentItemModel> selectedItems;
	protected boolean isSelectionModeActivated;
	protected Fragment view;

	protected String epubEan;
	/**
	 * One-shot hook: refreshAdapterFinished runs it at most once and then drops it.
	 */
	protected ControllerCallback refreshAdapterFinishedCallback;

	/**
	 * Hook with no arguments, run once after the adapter refresh finishes.
	 */
	public interface ControllerCallback {
		void callback();
	}

	public AbstractBaseContextController() {
		selectedItems = new ArrayList<>();
		isSelectionModeActivated = false;
	}

	/**
	 * @return Fragment of current context to display
	 */
	public abstract Fragment createView();

	public Fragment getView() {
		return view;
	}

	/**
	 * @return Current Adapter that is used to display Widgets
	 */
	public abstract AbstractBaseContextCollectionAdapter getAdapter();

	public boolean isSelectionModeActivated() {
		return isSelectionModeActivated;
	}

	public boolean isSelectionEmpty() {
		return selectedItems.isEmpty();
	}

	/**
	 * Membership uses the list's contains, so it depends on the model's equals.
	 */
	public boolean isItemSelected(AbstractDocumentItemModel itemData) {
		return selectedItems.contains(itemData);
	}

	/**
	 * @return ItemsManager Current ItemsManager that is used to display Items
	 */
	public abstract AbstractBaseContextItemsManager getItemsManager();


	/**
	 * This class never assigns epubEan itself, so the lookup uses whatever value a subclass has
	 * stored.
	 */
	public BookItem getBook() {
		return BooksItemsManager.getInstance().getBook(epubEan);
	}

	/**
	 * Gets preview thumb from a dataModel
	 *
	 * @param dataModel item from which the cover's image is retrieved
	 * @return Bitmap used for preview
	 */
	public Bitmap getPreviewThumb(AbstractDocumentItemModel dataModel) {
		return ThumbUtils.loadView(getContext(), dataModel.getCover());
	}

	/**
	 * @return context of the personal workspace
	 */
	public Context getContext() {
		// The context comes from the workspace singleton rather than from the fragment, so popups
		// and started activities use the workspace's context.
		return PersonalWorkspaceController.getInstance().getContext();
	}

	/**
	 * Opens a confirmation popup then deletes items that are in selectedItems
	 */
	public void doDeleteSelectedItems() {
		// The live selection list is passed on, so the items deleted are the ones selected when
		// the user confirms.
		showDeletePopup(selectedItems);
	}

	/**
	 * Asks confirmation then removes items
	 *
	 * @param items list of dataModel to remove
	 */
	private void showDeletePopup(final List<AbstractDocumentItemModel> items) {
		PopupBuilder dialogBuilder = new PopupBuilder(getContext());
		getWorkspace().getView().getLayoutInflater();
		String title = getContext().getString(R.string.document_remove_item_popup_txt);
		// The folder-specific title is used only when exactly one item is deleted and that item is
		// a folder. Null or several items keep the generic title.
		if (items != null && items.size() == 1) {
			AbstractDocumentItemModel item = items.get(0);
			if (item instanceof FolderItemModel) {
				// a folder shows how many items it contains
				FolderItemsManager folderItemsManager = new FolderItemsManager(item.getId());
				// The folder's content is loaded only to count it for the title. For example, a
				// folder holding 3 items passes 3 to the string.
				folderItemsManager.pullAll();
				title = getContext().getString(R.string.document_remove_folder_item_popup_txt,
						Integer.valueOf(folderItemsManager.getItems().size()));
			}
		}
		dialogBuilder.setTitle(title);
		dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialogBuilder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Removal finishes before doDisableSelectionMode clears selectedItems. When items
				// is the selection itself, clearing it inside the loop would throw
				// ConcurrentModificationException.
				for (AbstractDocumentItemModel item : items) {
					item.remove();
				}
				doDisableSelectionMode();
				dialog.dismiss();
			}
		});
		dialogBuilder.create().show();
	}

	/**
	 * Disables Item's selection Mode
	 * Clear SelectedItems list
	 */
	public void doDisableSelectionMode() {
		isSelectionModeActivated = false;
		selectedItems.clear();
		update();
	}

	/**
	 * Opens a confirmation popup then deletes a single item
	 *
	 * @param dataModelDestination
	 */
	public void doDeleteSingleItem(AbstractDocumentItemModel dataModelDestination) {
		showDeletePopup(Collections.singletonList(dataModelDestination));
	}

	/**
	 * Duplicates items that are in selectedItems
	 */
	public void doDuplicateSelectedItems() {
		doDuplicate(selectedItems);
	}

	/**
	 * Duplicates single Item
	 *
	 * @param dataModelDestination
	 */
	public void doDuplicateSingleItem(AbstractDocumentItemModel dataModelDestination) {
		doDuplicate(Collections.singletonList(dataModelDestination));
	}

	private void doDuplicate(List<AbstractDocumentItemModel> items) {
		for (AbstractDocumentItemModel item : items) {
			// Each copy is moved to index 0, so when A and then B are duplicated, the copy of B
			// ends up in front of the copy of A.
			doMoveItem(item.duplicate(), 0);
		}
		doDisableSelectionMode();
		update();
	}

	/**
	 * Enables Item's selection Mode
	 * Clear SelectedItems list
	 */
	public void doEnableSelectionMode() {
		isSelectionModeActivated = true;
		selectedItems.clear();
		update();
	}

	/**
	 * Add or remove item from selectedItems according to the selection status of the item
	 *
	 * @param model
	 */
	public void doSelectItem(AbstractDocumentItemModel model) {
		// Toggles membership, so a model that is already selected is removed instead of being
		// added twice.
		if (selectedItems.contains(model)) {
			selectedItems.remove(model);
		} else {
			selectedItems.add(model);
		}
		update();
	}

	/**
	 * clear all selected items
	 */
	public void doDeselectAll() {
		if (!selectedItems.isEmpty()) {
			selectedItems.clear();
		}
		update();
	}

	/**
	 * Add all items that are displayed in the context to selectedItems list
	 */
	public void doSelectAll() {
		// Every displayed item that is not selected yet is added, so none is listed twice.
		for (AbstractDocumentItemModel item : getItems()) {
			if (!selectedItems.contains(item)) {
				selectedItems.add(item);
			}
		}
		update();
	}

	/**
	 * Gets item list of current context that is displayed
	 *
	 * @return List<AbstractDocumentItemModel>
	 */
	public List<AbstractDocumentItemModel> getItems() {
		return getItemsManager().getItems();
	}

	/**
	 * Generates a mail from all selected items
	 */
	public void doShareSelectedItems() {
		String subject = getContext().getResources().getString(R.string.document_share_subject);
		List<String> attachments = new ArrayList<String>();
		// The message and attachments start empty and are passed through prepareShareContent one
		// item at a time. An empty selection still opens the mail chooser with an empty body.
		String message = "";
		Pair<String, List<String>> pair;

		for (AbstractDocumentItemModel model : selectedItems) {
			pair = prepareShareContent(model, message, attachments);
			message = pair.first;
			attachments = pair.second;
		}

		IntentChooser.sendHtmlEmail(getContext(), null, subject, message, attachments, "Utiliser :");
	}

	/**
	 * Adds one item's share content to the HTML body and, for file-based types, to the
	 * attachments. The attachments list is changed in place and returned in the pair together with
	 * the new message.
	 */
	private Pair<String, List<String>> prepareShareContent(AbstractDocumentItemModel model, String message, List<String> attachments) {
		String shareContent = model.getShareContent();
		// An item whose share content is null adds nothing. For a folder, this also means its
		// contents are skipped.
		if (shareContent != null) {
			if (
					model instanceof CaptureItemEntity
							|| model instanceof PageEntity
							|| model instanceof GraphicItemModel
							|| model instanceof RecordingItemEntity) {
				// These types go only into the attachments, not into the body.
				attachments.add(shareContent);
			} else if (model instanceof FolderItemModel) {
				message += "<h1><u>Dossier :</u> " + FolderItemModel.escapeHtml(model.getTitle()) + "</h1>\n\n";

				FolderItemsManager folderItemsManager = new FolderItemsManager(model.getId());
				folderItemsManager.pullAll();

				// Inside a folder, only graphics become attachments. Every other child is added to
				// the body text.
				for (AbstractDocumentItemModel folderedItem : folderItemsManager.getItems()) {
					shareContent = folderedItem.getShareContent();
					if (shareContent == null)
						continue;
					if (folderedItem instanceof GraphicItemModel) {
						attachments.add(shareContent);
					} else {
						message += shareContent + "\n\n";
					}
				}
			} else {
				message += shareContent + "\n\n";
			}
		}
		return new Pair<String, List<String>>(message, attachments);
	}

	/**
	 * Shares a single item
	 *
	 * @param dataModel
	 */
	public void doShareItem(AbstractDocumentItemModel dataModel) {
		dataModel.doShare(getContext());
	}

	/**
	 * Moves temporary a single item in the context
	 *
	 * @param dataModel
	 * @param insertionIndex position where the item will be moved
	 */
	public void doMoveItemTemp(AbstractDocumentItemModel dataModel, int insertionIndex) {
		getItemsManager().moveItemTemp(dataModel, insertionIndex);
	}

	/**
	 * Moves item to destination position and updates context
	 *
	 * @param dataModel
	 * @param insertionIndex Destination position
	 */
	public void doMoveItem(AbstractDocumentItemModel dataModel, int insertionIndex) {
		getItemsManager().moveItem(dataModel, insertionIndex);
		update();
	}

	/**
	 * Moves all selectedItems to a folder
	 *
	 * @param targetFolderId FolderID where the items will be pushed
	 */
	public void doMoveSelectedItemsToFolder(int targetFolderId) {
		doMoveItemsToFolder(targetFolderId, selectedItems);
	}

	/**
	 * Moves dataModel to a folder
	 *
	 * @param targetFolderId FolderID where the items will be pushed
	 */
	public void doMoveItemToFolder(int targetFolderId, AbstractDocumentItemModel dataModel) {
		doMoveItemsToFolder(targetFolderId, Collections.singletonList(dataModel));
	}

	/**
	 * Moves list of items to a folder
	 *
	 * @param targetFolderId FolderID where the items will be pushed
	 * @param items          list of dataModel to push
	 */
	private void doMoveItemsToFolder(int targetFolderId, List<AbstractDocumentItemModel> items) {
		// The target folder is read back by id, so it must already be stored. Folders in the list
		// are skipped, so this path never puts a folder inside another folder.
		FolderItemModel folderItemModel = CoreDataManager.getInstance().getFolderDataManager().read(targetFolderId);
		for (AbstractDocumentItemModel itemModel : items) {
			if (!(itemModel instanceof FolderItemModel)) {
				itemModel.setFolder(folderItemModel);
				itemModel.push();
			}
		}
		// Called after the loop for the same reason as in the delete popup: items may be
		// selectedItems itself.
		doDisableSelectionMode();
	}

	/**
	 * detach items from current folder
	 */
	public void doDeleteSelectedItemsFromFolder() {
		doDeleteItemsFromFolder(selectedItems);
	}

	/**
	 * detach items from current folder
	 *
	 * @param items list of dataModel to delete
	 */
	private void doDeleteItemsFromFolder(List<AbstractDocumentItemModel> items) {
		for (AbstractDocumentItemModel itemModel : items) {
			if (!(itemModel instanceof FolderItemModel)) {
				// A null folder detaches the item from its folder. Folders themselves are left in
				// place.
				itemModel.setFolder(null);
				itemModel.push();
			}
		}
		doDisableSelectionMode();
	}

	/**
	 * detach a single item from current folder
	 *
	 * @param dataModelDestination
	 */
	public void doDeleteItemFromFolder(AbstractDocumentItemModel dataModelDestination) {
		doDeleteItemsFromFolder(Collections.singletonList(dataModelDestination));
	}

	/**
	 * Opens books context documents
	 */
	public void doOpenBooksContext() {
		getWorkspace().startBooksContext();
	}

	public void doOpenBookDocumentContext(String ean) {
		getWorkspace().startBookDocumentsContext(ean);
	}

	public void doStartBookNotesContext(String ean) {
		getWorkspace().startBookNotesContext(ean);
	}

	/**
	 * Opens free documents context documents
	 */
	public void doOpenFreeDocumentsContext() {
		getWorkspace().startFreeDocumentsContext();
	}

	/**
	 * Starts Graphic Editor Activity
	 *
	 * @param id
	 */
	public void doOpenGraphicItem(int id) {
		getContext().startActivity(GraphicEditorActivity.createIntent(id));
	}

	/**
	 * Starts Consultation mode from CoursConsultationActivity
	 *
	 * @param notebookItem
	 * @param mode
	 */
	public void doOpenDocumentItem(AbstractDocumentItemModel notebookItem, CoursConsultationActivity.ConsultationMode mode) {
		getContext().startActivity(CoursConsultationActivity.createIntent(notebookItem, mode));
	}

	/**
	 * Opens a book from its ID and jumps to the bookmark page
	 *
	 * @param model
	 */
	public void doOpenBookmarkItem(BookmarkItemModel model) {
		Intent intent = new Intent(getContext(), EPUBReaderActivity.class);
		// Both page extras carry the same stored page index. The key names must match what
		// EPUBReaderActivity reads.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("EPUBPagerActivity_ID", model.getEpubUid());
		intent.putExtra("EPUBPagerActivity_PAGE", model.getPageIndex());
		intent.putExtra("show_page", model.getPageIndex());
		intent.putExtra("EPUBPagerActivity_DIR", model.getDirectory());
		getContext().startActivity(intent);
	}

	/**
	 * Opens capture view
	 *
	 * @param entity capture Preview to open
	 */
	public void doOpenCaptureItem(CaptureItemEntity entity) {
		Bundle bundle = new Bundle();
		bundle.putString("args_screen_path", entity.getFilePath());
		bundle.putString("args_screen_title", entity.getTitle());
		bundle.putInt("capture_item_id", entity.getId());
		CaptureViewDialogFrament fragment = CaptureViewDialogFrament.newInstance(bundle);
		fragment.show(getWorkspace().getView().getSupportFragmentManager(), null);
	}

	/**
	 * Opens an annotation
	 *
	 * @param annotationItem item to open
	 */
	public void doOpenAnnotationItem(PageEntity annotationItem) {
		Intent intent = new Intent(getContext(), EPUBReaderActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// The uid and directory come from the annotation's book, while the page comes from the
		// annotation's first page.
		String epubUid = annotationItem.getBook().getEpubUid();
		intent.putExtra("EPUBPagerActivity_ID", epubUid);
		intent.putExtra("EPUBPagerActivity_PAGE", annotationItem.getFirstPage()); // page index
		intent.putExtra("show_page", annotationItem.getFirstPage());
		String path = annotationItem.getBook().getDirectory();
		intent.putExtra("EPUBPagerActivity_DIR", path);
		getContext().startActivity(intent);
	}

	/**
	 * Filters document items with tag
	 *
	 * @param tag String Filter name
	 */
	public void doFilterByTag(String tag) {
		// The selection is cleared before the filter changes, so items hidden by the filter do not
		// stay selected.
		doDisableSelectionMode();
		getItemsManager().filter(tag);
		update();
	}

	/**
	 * Clear filter and updates context
	 */
	public void doClearFilter() {
		doDisableSelectionMode();
		getItemsManager().clearFilter();
	}

	/**
	 * Starts a sound from RecordingItemEntity
	 *
	 * @param entity
	 */
	public void doOpenAudioItem(RecordingItemEntity entity) {
		PlaybackDialogFragment.show(entity.getFilePath(), getWorkspace().getView().getSupportFragmentManager());
	}

	/**
	 * Renames item
	 *
	 * @param itemData
	 */
	public void doRenameItem(AbstractDocumentItemModel itemData) {
		// Page numbers stay null for types other than bookmarks and pages, so the dialog gets no
		// page info for those.
		Integer pageIndex = null;
		Integer pageOther = null;
		if (itemData instanceof BookmarkItemModel) {
			// One is added to the stored page index for display. For example, index 4 is shown as
			// page 5.
			pageIndex = ((BookmarkItemModel) itemData).getPageIndex() + 1;
		} else if (itemData instanceof PageEntity) {
			PageEntity pageEntity = (PageEntity) itemData;
			pageIndex = pageEntity.getFirstPage() + 1;
			// A two-page entry also passes its second page. For example, stored pages 4 and 5 are
			// shown as 5 and 6.
			if (!pageEntity.isSinglePage()) {
				pageOther = pageEntity.getSecondPage() + 1;
			}
		}

		AlertDialogLoader.showRenameItemDialog(getContext(), itemData.getTitle(), pageIndex, pageOther, new AlertDialogLoader.OnEditDialogClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, String text) {
				// The new title is pushed before update() reloads the list, so the reload already
				// sees it.
				itemData.setTitle(text);
				itemData.push();
				update();
			}
		});
	}

	/**
	 * Checks whether the workspace is a PersonalWorkspaceActivity
	 *
	 * @param model  selected item
	 */
	public void doCompareItem(AbstractDocumentItemModel model) {
		if (getContext() instanceof PersonalWorkspaceActivity) {
			PersonalWorkspaceActivity workspaceActivity =
					(PersonalWorkspaceActivity) getContext();
		}
	}

	/**
	 * Collects selected notes and graphics
	 *
	 * @param view Button that triggered event
	 */
	public void doCompareSelectedItems(View view) {
		if (getContext() instanceof PersonalWorkspaceActivity) {
			PersonalWorkspaceActivity workspaceActivity =
					(PersonalWorkspaceActivity) getContext();
			List<AbstractDocumentItemModel> items = new ArrayList<AbstractDocumentItemModel>();
			for (AbstractDocumentItemModel itemModel : selectedItems) {
				if (itemModel instanceof NoteItemModel
						|| itemModel instanceof GraphicItemModel) {
					items.add(itemModel);
				}
			}

			if (items.size() == 0) {
				return;
			}
		}
	}

	/**
	 * Opens a popup to create a FolderItemModel and pushes seleted items currrent Items in this folder
	 */
	public  void doCreateFolderThenMoveSelectedItems() {
		showCreateFolderPopup(new OnFolderCreatedListener() {
			public void onFolderCreated(int folderId) {
				doMoveSelectedItemsToFolder(folderId);
			}
		});


	}

	/**
	 * Opens a popup to create a FolderItemModel and pushes current Item in this folder
	 */
	public  void doCreateFolderThenMoveItem(final AbstractDocumentItemModel itemData ) {
		showCreateFolderPopup(new OnFolderCreatedListener() {
			public void onFolderCreated(int folderId) {
				doMoveItemToFolder(folderId, itemData);
			}
		});


	}


	private void showCreateFolderPopup(final OnFolderCreatedListener listener) {
		PopupBuilder dialogBuilder = new PopupBuilder(getContext());
		dialogBuilder.setTitle(getContext().getString(R.string.folder_create_dialog));
		LayoutInflater inflater = getWorkspace().getView().getLayoutInflater();
		View return_data_body = inflater.inflate(R.layout.popup_document_create_folder, null);
		dialogBuilder.setContent(return_data_body);

		View return_data_footer = inflater.inflate(R.layout.popup_shared_footer_valid_finish_cancel, null);
		dialogBuilder.setFooter(return_data_footer);

		final AlertDialog dialog = dialogBuilder.create();


		return_data_footer.findViewById(R.id.popup_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancelling also ends selection mode and drops the selection that would have been
				// moved into the new folder.
				doDisableSelectionMode();
				dialog.dismiss();
			}

		});

		return_data_footer.findViewById(R.id.popup_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The fields are looked up on the dialog, which holds the inflated body set as its
				// content.
				EditText title = (EditText) dialog.findViewById(R.id.popup_document_title);
				String titleString = title.getText().toString();
				EditText description = (EditText) dialog.findViewById(R.id.popup_document_description);
				String descriptionString = description.getText().toString();
				EditText tagSentence = (EditText) dialog.findViewById(R.id.popup_document_tags);
				String tagSentenceString = tagSentence.getText().toString();

				// A blank or whitespace-only title keeps the dialog open and marks the title field
				// red, and no folder is created.
				if (titleString != null && !titleString.trim().isEmpty()) {
					dialog.dismiss();

					FolderItemModel folderModel = FolderItemModel.create();
					folderModel.setTitle(titleString);
					folderModel.setDescription(descriptionString);
					folderModel.setTagSentence(tagSentenceString);
					// The folder is pushed before its id is passed on, because doMoveItemsToFolder
					// reads the folder back from the data manager by that id.
					folderModel.push();
					listener.onFolderCreated(folderModel.getId());

				} else {
					title.setBackgroundResource(R.drawable.edittext_error);
					title.setTextColor(getContext().getResources().getColor(R.color.red));
				}
			}
		});

		dialog.show();
	}

	/**
	 * Creates a Note and opens NoteEditorActivity to edit it
	 */
	public void doCreateNote() {
		PopupBuilder dialogBuilder = new PopupBuilder(getContext());
		dialogBuilder.setTitle(getContext().getString(R.string.note_create_dialog));
		LayoutInflater inflater = getWorkspace().getView().getLayoutInflater();
		View return_data_body = inflater.inflate(R.layout.popup_document_create_note, null);
		dialogBuilder.setContent(return_data_body);

		View return_data_footer = inflater.inflate(R.layout.popup_shared_footer_valid_finish_cancel, null);
		dialogBuilder.setFooter(return_data_footer);

		final AlertDialog dialog = dialogBuilder.create();


		return_data_footer.findViewById(R.id.popup_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}

		});

		return_data_footer.findViewById(R.id.popup_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EditText title = (EditText) dialog.findViewById(R.id.popup_document_title);
				String titleString = title.getText().toString();


				// Same title rule as for folders: a blank title keeps the dialog open and marks
				// the field red.
				if (titleString != null && !titleString.trim().isEmpty()) {
					dialog.dismiss();

					// The note is placed at the front of the list and pushed before the editor
					// opens. Its id goes under the same extra key that doOpenNoteItem uses.
					NoteItemModel dataModel = getItemsManager().createNote(titleString);
					doMoveItem(dataModel, 0);
					dataModel.push();
					Intent intent = new Intent(getContext(), NoteEditorActivity.class);
					intent.putExtra("android.intent.extra.UID", dataModel.getId());
					getContext().startActivity(intent);
					update();
				} else {
					title.setBackgroundResource(R.drawable.edittext_error);
					title.setTextColor(getContext().getResources().getColor(R.color.red));
				}
			}
		});

		dialog.show();
	}

	/**
	 * Opens a Note Activity with Item Resource ID
	 *
	 * @param id notepadItem Resource ID
	 */
	public void doOpenNoteItem(int id) {
		Intent intent = new Intent(getContext(), NoteEditorActivity.class);
		intent.putExtra("android.intent.extra.UID", id);
		getContext().startActivity(intent);
	}


	/**
	 * Opens a Folder context
	 *
	 * @param id Folder ResourceID
	 */
	public void doOpenFolderItem(int id) {
		getWorkspace().startFolderContext(id);
	}

	/**
	 * @return current WorkspaceController
	 */
	public IWorkspaceController getWorkspace() {
		return PersonalWorkspaceController.getInstance();
	}

	/**
	 * Create a Folder
	 */
	public void doCreateFolder() {
		String title = getContext().getString(R.string.new_folder_default_text);
		FolderItemModel folderModel = FolderItemModel.create();
		folderModel.setTitle(title);
		// When this context shows a folder, the new folder is created inside it.
		if (getFolder() != null) {
			folderModel.setFolder(getFolder());
		}
		// The folder is stored with the default title first, so it already exists when the rename
		// dialog opens.
		folderModel.push();
		doRenameItem(folderModel);
	}

	/**
	 * Create a Graphic
	 */
	public void doCreateGraphic() {
		GraphicCreationDialog creationDialog = new GraphicCreationDialog(getContext(), this, null);
		creationDialog.show();
	}

	/**
	 * Reloads items of current context
	 */
	public void update() {
		// Reloads every item through the items manager. Most actions call this after they change
		// data.
		getItemsManager().pullAll();
	}

	public void doEditFolder() {
		PopupBuilder dialogBuilder = new PopupBuilder(getContext());
		dialogBuilder.setTitle(getContext().getString(R.string.lbl_document_toolbar_edit_notebook_item));
		LayoutInflater inflater = getWorkspace().getView().getLayoutInflater();
		View return_data_body = inflater.inflate(R.layout.popup_document_create_folder, null);
		// Only usable in a folder context: getFolder() must not be null, since its fields fill the
		// form.
		String titleBody = getFolder().getTitle();
		((EditText) return_data_body.findViewById(R.id.popup_document_title)).setText(titleBody);
		((EditText) return_data_body.findViewById(R.id.popup_document_description)).setText(getFolder().getDescription());
		String tagSentenceString = getFolder().getTagSentence();
		((EditText) return_data_body.findViewById(R.id.popup_document_tags)).setText(tagSentenceString);
		dialogBuilder.setContent(return_data_body);

		View return_data_footer = inflater.inflate(R.layout.popup_shared_footer_valid_finish_cancel, null);
		dialogBuilder.setFooter(return_data_footer);

		final AlertDialog dialog = dialogBuilder.create();


		return_data_footer.findViewById(R.id.popup_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}

		});

		return_data_footer.findViewById(R.id.popup_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EditText title = (EditText) dialog.findViewById(R.id.popup_document_title);
				String titleString = title.getText().toString();
				EditText description = (EditText) dialog.findViewById(R.id.popup_document_description);
				String descriptionString = description.getText().toString();
				EditText tagSentence = (EditText) dialog.findViewById(R.id.popup_document_tags);
				String tagSentenceString = tagSentence.getText().toString();

				if (titleString != null && !titleString.trim().isEmpty()) {
					dialog.dismiss();

					getFolder().setTitle(titleString);
					getFolder().setDescription(descriptionString);
					getFolder().setTagSentence(tagSentenceString);
					getFolder().push();
					update();
				} else {
					title.setBackgroundResource(R.drawable.edittext_error);
					title.setTextColor(getContext().getResources().getColor(R.color.red));
				}
			}
		});

		dialog.show();
	}

	public FolderItemModel getFolder() {
		return getItemsManager().getFolder();
	}

	public void doCreatePage() {
		PageCreationDialog creationDialog = new PageCreationDialog(getContext(), this, null);
		creationDialog.show();
	}

	/**
	 * Same as doCreatePage(), but uses a caller-given context, a listener run on finish, and the
	 * element position handed to the dialog.
	 */
	public void doCreatePage(Context context, View.OnClickListener onClickListener, int position) {
		PageCreationDialog creationDialog = new PageCreationDialog(context, this, null);
		creationDialog.setOnFinishCallback(onClickListener);
		creationDialog.setElementPosition(position);
		creationDialog.show();
	}

	/**
	 * Callback that is executed when refreshAdapterFinished is called
	 *
	 * @param refreshAdapterFinishedCallback function that needs to be executed after the adapter has been refreshed
	 * @return this controller
	 */
	public AbstractBaseContextController setRefreshAdapterFinishedOneTimeCallback(ControllerCallback refreshAdapterFinishedCallback) {
		// Replaces any callback that is still waiting, so only the latest one set will run.
		this.refreshAdapterFinishedCallback = refreshAdapterFinishedCallback;
		return this;
	}

	public void refreshAdapterFinished() {
		if (refreshAdapterFinishedCallback != null) {
			refreshAdapterFinishedCallback.callback();
		}
		// Cleared after the call, so the callback runs for one refresh only. A callback registered
		// from inside the callback is dropped as well. With no callback set, this does nothing.
		refreshAdapterFinishedCallback = null;
	}

	public void doChangePageFormat(GraphicItemModel graphicItemModel) {
		PageCreationDialog creationDialog = new PageCreationDialog(getContext(), this, graphicItemModel);
		creationDialog.show();
	}

	/**
	 * Receives the id of a folder that has just been stored.
	 */
	interface OnFolderCreatedListener {
		void onFolderCreated(int folderId);
	}

}

/*
 * Maps a row of the "folders" table, adding a description to the base item fields, with static
 * create and read going through CoreDataManager's folder data manager. Depth is found by walking
 * the parent chain and capped by MAX_FOLDER_DEPTH. remove, duplicate and getShareContent load this
 * folder's children by its id through FolderItemsManager and call the same method on each child,
 * so nested folders are handled recursively.
 */
package com.welvitia.documents.folder;

import com.welvitia.context.folder.FolderItemsManager;
import com.welvitia.documents.AbstractDocumentDataManager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.CoreDataManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

// La table du dossier créée dans la database
@DatabaseTable(tableName = "folders")
public class FolderItemModel extends AbstractDocumentItemModel {

	/**
	 * A top-level folder has depth 1, so only folders at depth 1 or 2 may receive subfolders.
	 */
	public final static int MAX_FOLDER_DEPTH = 3;

	@DatabaseField
	private String description = "";

	/**
	 * Not annotated, so it is never stored; getSubFolders fills it on demand.
	 */
	List<FolderItemModel> subFolders = new ArrayList<FolderItemModel>();

	public static FolderItemModel create() {
		FolderDataManager dataManager = CoreDataManager.getInstance()
				.getFolderDataManager();
		return dataManager.create();
	}

	public static FolderItemModel read(int itemId) {
		FolderDataManager dataManager = CoreDataManager.getInstance()
				.getFolderDataManager();
		return dataManager.read(itemId);
	}

	public List<FolderItemModel> getSubFolders() {
		// An empty list counts as not loaded, so a folder with no subfolders queries again on each
		// call, while a filled list is never refreshed and misses subfolders added later.
		if (subFolders.size() == 0) {
			FolderDataManager dataManager = CoreDataManager.getInstance()
					.getFolderDataManager();
			subFolders.addAll(dataManager.getSubFolders(this));
		}
		return subFolders;
	}

	// ---------------------------------
	// GETTERS / SETTERS

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public boolean canCreateSubFolder() {
		// For top-level folder, child, grandchild the depths are 1, 2 and 3, so only the
		// grandchild gets false.
		return getFolderDepth() < MAX_FOLDER_DEPTH;
	}

	/**
	 * Recurses through getFolder, adding 1 per level until a folder without a parent returns 1.
	 */
	public int getFolderDepth() {
		if (getFolder() == null)
			return 1;
		else
			return getFolder().getFolderDepth() + 1;
	}

	// ---------------------------------
	// HELPERS

	@Override
	// Implémenter la fonction copie
	public void copy(AbstractDocumentItemModel fromItem) {
		super.copy(fromItem);
		// The unchecked cast throws ClassCastException when the source is not a FolderItemModel.
		FolderItemModel from = (FolderItemModel) fromItem;
		this.description = from.description;
	}

	@Override
	public AbstractDocumentDataManager getDataManager() {
		return CoreDataManager.getInstance().getFolderDataManager();
	}

	@Override
	public String getPrefix() {
		return("");
	}

	/**
	 * Fonction pour la supression du dossier
	 * permettant de supprimer tous
	 * les composants filles
	 */
	@Override
	public void remove() {

		// Children are removed first, each through its own remove, so nested folders clear their
		// content before this folder's row is deleted.
		FolderItemsManager children = new FolderItemsManager(id);
		children.pullAll();

		for (AbstractDocumentItemModel item : children.getItems()) {
			item.remove();
		}

		getDataManager().delete(this);

	}

	@Override
	public AbstractDocumentItemModel duplicate() {
		
		// The result of the base duplicate is treated as a FolderItemModel; it starts detached
		// from this folder's children.
		FolderItemModel newFolder = (FolderItemModel)super.duplicate();
		
		// Le dossier doit être push pour s'assure de son ID dans la database
		newFolder.push();

		// Duplication des composants dans le nouveau dossier
		FolderItemsManager children = new FolderItemsManager(id);
		children.pullAll();

		for (AbstractDocumentItemModel item : children.getItems()) {
			AbstractDocumentItemModel newitem 	= item.duplicate();
			newitem.setFolder(newFolder);
			newitem.push();
		}

		return newFolder;
		
	}
	
	@Override
	public String getShareContent() {
		// Only the title is escaped here; each child's share content is appended as returned, and
		// children returning null add nothing.
		String html = "<h1><u>Dossier :</u> " + escapeHtml(this.title) + "</h1>\n";
		FolderItemsManager children = new FolderItemsManager(id);
		children.pullAll();
		
		for (AbstractDocumentItemModel item : children.getItems())
		{
			String content = item.getShareContent();
			if (content != null)
				html += content;
		}
		
		return html;
	}

	/**
	 * Replaces the five HTML-special characters with entities and returns null for null; for
	 * example Tom & "Jerry" becomes Tom &amp; &quot;Jerry&quot;.
	 */
	public static String escapeHtml(String text) {
		if (text == null)
			return null;
		// Starting capacity equals the input length, and the builder grows when an entity
		// lengthens the output.
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}

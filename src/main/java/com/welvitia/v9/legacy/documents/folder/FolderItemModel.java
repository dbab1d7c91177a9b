/*
 * Represents a stored folder in the "folders" table that holds documents and other folders, up to
 * three levels deep. Hierarchy lookups go to FolderDataManager through CoreDataManager. remove,
 * duplicate and getShareContent each load the folder's contents with a FolderItemsManager built
 * from its id. They then call each item's own remove, duplicate or getShareContent, so nested
 * folders are handled recursively.
 */
package com.welvitia.v9.legacy.documents.folder;

import com.welvitia.v9.legacy.context.folder.FolderItemsManager;
import com.welvitia.v9.legacy.documents.AbstractDocumentDataManager;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;
import com.welvitia.v9.legacy.documents.CoreDataManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "folders")
public class FolderItemModel extends AbstractDocumentItemModel {
	
	public final static int MAX_FOLDER_DEPTH = 3;

    @DatabaseField()
    private String description = "";

    /**
     * Cache of child folders, filled by getSubFolders.
     */
    List<FolderItemModel> subFolders = new ArrayList<FolderItemModel>();

    public FolderItemModel() {
        super();
    }

    public static FolderItemModel create() {
        return CoreDataManager.getInstance().getFolderDataManager().create();
    }

    public static FolderItemModel read(int index) {
        return CoreDataManager.getInstance().getFolderDataManager().read(index);
    }

    public List<FolderItemModel> getSubFolders() {
        // Only an empty cache triggers a lookup. A folder with no children is therefore re-scanned
        // on each call, and children added after the first fill are not seen.
        if (subFolders.size() == 0)
            subFolders.addAll(CoreDataManager.getInstance().getFolderDataManager().getSubFolders(this));
        return subFolders;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
	
	public boolean canCreateSubFolder(){
		// With a maximum of 3, a depth-3 folder cannot get children, so trees stop at three
		// levels.
		return getFolderDepth() < MAX_FOLDER_DEPTH;
	}
	
	public int getFolderDepth(){
		// Depth counts the folder itself: a top-level folder is 1, its child 2, and that child's
		// child 3.
		if(getFolder() == null){
			return 1;
		}
		
		return getFolder().getFolderDepth()+1;
	}
    
    @Override
    public AbstractDocumentDataManager getDataManager() {
        return CoreDataManager.getInstance().getFolderDataManager();
    }

    @Override
    public void copy(AbstractDocumentItemModel folder) {
        super.copy(folder);
        // Casts without checking, so the argument must be a FolderItemModel.
        description = ((FolderItemModel)folder).description;
    }

    @Override
    public String getPrefix() {
        return "";
    }

    @Override
    public void remove() {

        FolderItemsManager folderItemsManager = new FolderItemsManager(id);
        // Each contained item is removed through its own remove before the folder's row is
        // deleted.
        folderItemsManager.pullAll();

        for (AbstractDocumentItemModel item : folderItemsManager.getItems()) {
            item.remove();
        }

        getDataManager().delete(this);
    }
    
    @Override
	public AbstractDocumentItemModel duplicate() {
		FolderItemModel duplicatedFolder = (FolderItemModel) super.duplicate();
		// The copy is pushed first so it is stored before duplicated items are attached to it.
		duplicatedFolder.push();
		
		FolderItemsManager folderItemsManager = new FolderItemsManager(id);
        folderItemsManager.pullAll();

        for (AbstractDocumentItemModel item : folderItemsManager.getItems()) {
        	AbstractDocumentItemModel itemDuplicate = item.duplicate();
        	// Each duplicate is placed under the new folder and then pushed; the originals stay
        	// where they are.
        	itemDuplicate.setFolder(duplicatedFolder);
        	itemDuplicate.push();
        }
        
		return duplicatedFolder;
	}
    
    @Override
    public String getShareContent() {
    	// The folder title is escaped before going into the heading, and each item then appends
    	// its own HTML.
    	String output = "<h1><u>Dossier :</u> " + escapeHtml(title) + "</h1>\n";
    	
    	FolderItemsManager folderItemsManager = new FolderItemsManager(id);
        folderItemsManager.pullAll();

        for (AbstractDocumentItemModel item : folderItemsManager.getItems()) {
        	String itemContent = item.getShareContent();
        	
        	// Items that return no share content are skipped.
        	if(itemContent == null)
        		continue;
        	
        	output += itemContent;
        }
    	
    	return output;
    }

    public static String escapeHtml(String text) {
        if (text == null)
            return null;
        // Replaces the five HTML-special characters with entities: Tom & "Jo" becomes Tom &amp;
        // &quot;Jo&quot;. Null input returns null.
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

/*
 * Builds the content list of one folder, or of home when the folder is null, by gathering folders,
 * bookmarks, captures, free documents and graphics from the CoreDataManager singleton. Items are
 * kept only when their parent folder's id matches this folder, and the result is ordered by stored
 * position. New notes and copies are attached to this folder and pushed. The recursive subfolder
 * walk feeds the folder tree shown beside the grid.
 */
package com.welvitia.v9.legacy.context.folder;

import com.welvitia.v9.legacy.context.AbstractBaseContextItemsManager;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;
import com.welvitia.v9.legacy.documents.CoreDataManager;
import com.welvitia.v9.legacy.documents.bookmark.BookmarkItemModel;
import com.welvitia.v9.legacy.documents.folder.FolderItemModel;
import com.welvitia.v9.legacy.documents.note.NoteItemModel;
import com.welvitia.v9.legacy.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.v9.legacy.reader.annotations.database.model.PageEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Items Manager of the folder context.
 * 
 */
public class FolderItemsManager extends AbstractBaseContextItemsManager {

    /**
     * Folder of the items to load.
     */
    private final FolderItemModel folder;

    /**
     * Create a new instance of the items manager of the folder.
     * 
     * @param folderId The identifier of the folder, negative for home.
     */
    public FolderItemsManager(int folderId) {
        super();
        // Any negative id means home, which is represented by a null folder throughout this class.
        if (folderId < 0) {
            folder = null;
        } else {
            folder = CoreDataManager.getInstance().getFolderDataManager().read(folderId);
        }
    }

    /**
     * get the sub folder in depth first
     * 
     * @param fParent the parent folder
     * @return the sub folder of the parent folder
     */
    public List<FolderItemModel> loadSubFolders(FolderItemModel fParent) {
        // Walks the tree depth-first in pre-order, so each folder is directly followed by all of
        // its descendants. For example, A with children B and C, and D under B, gives [A, B, D,
        // C]. A null parent asks for the top-level folders.
        List<FolderItemModel> subFolders = new ArrayList<FolderItemModel>();
        List<FolderItemModel> folders = CoreDataManager.getInstance().getFolderDataManager()
                .getSubFolders(fParent);
        for (FolderItemModel fit : folders) {
            subFolders.add(fit);
            subFolders.addAll(loadSubFolders(fit));
        }
        return subFolders;
    }

    @Override
    public NoteItemModel createNote(String title) {

        NoteItemModel note = NoteItemModel.create();
        note.setTitle(title);
        // At home the note keeps no folder, which is what pullAll uses to list it at home.
        if (folder != null) {
            note.setFolder(folder);
        }
        note.push();

        return note;
    }

    @Override
    public AbstractDocumentItemModel copyAndPushItem(AbstractDocumentItemModel item) {

        // The parent implementation has already pushed the copy. The second push stores the folder
        // set here, which is null at home.
        AbstractDocumentItemModel copy = super.copyAndPushItem(item);
        copy.setFolder(this.folder);
        copy.push();
        return copy;
    }

    @Override
    public void pullAll() {
        List<AbstractDocumentItemModel> items = new LinkedList<>();
        List<AbstractDocumentItemModel> contents = new LinkedList<>();

        // Bookmarks, captures and free documents are reloaded before being read. Graphics and
        // folders are read from their managers as they stand.
        CoreDataManager.getInstance().getBookmarkDataManager().loadAll();
        CoreDataManager.getInstance().getCaptureDataManager().loadAll();
        CoreDataManager.getInstance().getFreeDocumentDataManager().loadAll();


        List<BookmarkItemModel> bookmarks = CoreDataManager.getInstance().getBookmarkDataManager()
                .getItems();
        List<PageEntity> freeDocuments = CoreDataManager.getInstance()
                .getFreeDocumentDataManager().getItems();

        List<CaptureItemEntity> captures = CoreDataManager.getInstance().getCaptureDataManager()
                .getItems();

        contents.addAll(bookmarks);
        contents.addAll(captures);
        contents.addAll(freeDocuments);
        contents.addAll(CoreDataManager.getInstance().getGraphicDataManager().getItems());
        List<FolderItemModel> folders = CoreDataManager.getInstance().getFolderDataManager().getItems();
        // add the folders whose parent is the current folder
        if (folders != null) {
            for (FolderItemModel fModel : folders) {
                // At home only root folders, those with no parent, are listed. Inside a folder,
                // children are matched by parent id rather than by reference.
                if (this.folder == null) {
                    if (fModel.getFolder() == null) {
                        items.add(fModel);
                    }
                }
                // if this folder is the current folder
                else if (fModel.getFolder() != null) {
                    if (fModel.getFolder().getId() == this.folder.getId()) {
                        items.add(fModel);
                    }
                }

            }
        }

        for (AbstractDocumentItemModel item : contents) {
            if (this.folder == null) {
                // Don't add origins items when we are at home
                if (item.getFolder() == null && !item.isOrigin()) {
                    items.add(item);
                }
            }
            // if this folder is the current folder
            else if (item.getFolder() != null) {
                if (item.getFolder().getId() == this.folder.getId()) {
                    items.add(item);
                }
            }
        }
        // Folders were added before contents, and Collections.sort is stable, so on equal
        // positions folders keep their place ahead of documents. For example, a folder at 2.0 and
        // a bookmark at 1.0 give the bookmark first.
        Collections.sort(items, new Comparator<AbstractDocumentItemModel>() {
            @Override
            public int compare(AbstractDocumentItemModel lhs,
                    AbstractDocumentItemModel rhs) {
                return Double.compare(lhs.getPosition(), rhs.getPosition());
            }
        });
        // The field is replaced with a new list rather than filled in place.
        this.items = items;
    }

    /**
     * Returns the folder to display
     * 
     * @return the folder to display
     */
    @Override
    public FolderItemModel getFolder() {
        return folder;
    }

}

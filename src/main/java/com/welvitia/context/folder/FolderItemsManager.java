/*
 * Loads the documents of one folder, or of the root when folder is null, and creates new items
 * inside it. The constructor resolves the folder from its id. pullAll refreshes bookmarks,
 * captures and free documents, then collects the direct subfolders and every document whose parent
 * id matches, sorts them by position and stores them in the inherited items list. Notes and copies
 * are given this folder before they are pushed. loadSubFolders flattens the folder tree
 * recursively.
 */
package com.welvitia.context.folder;

import com.welvitia.context.AbstractBaseContextItemsManager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.documents.folder.FolderItemModel;
import com.welvitia.documents.note.NoteItemModel;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.database.model.PageEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class FolderItemsManager extends AbstractBaseContextItemsManager{

    private FolderItemModel folder;

    public FolderItemsManager(int folderId) {
        // Any negative id selects the root; otherwise the folder is read from the folder data
        // manager.
        if (folderId < 0) {
            folder = null;
        } else {
            folder = CoreDataManager.getInstance().getFolderDataManager().read(folderId);

        }
    }

    /**
     * Builds a depth-first, pre-order list with each folder followed by all its descendants.
     * Example: if root holds A (containing A1) and B, the result is [A, A1, B]. The recursion
     * depth equals the depth of the tree.
     */
    public List<FolderItemModel> loadSubFolders(FolderItemModel parent) {
        List<FolderItemModel> ret = new ArrayList<FolderItemModel>();

        List<FolderItemModel> folders = CoreDataManager.getInstance().getFolderDataManager().getSubFolders(parent);
        for (FolderItemModel folder : folders) {
            ret.add(folder);
            ret.addAll(loadSubFolders(folder));
        }
        return ret;
    }


    @Override
    public NoteItemModel createNote(String text) {
        NoteItemModel note = NoteItemModel.create();
        note.setTitle(text);
        // At the root the note keeps no folder.
        if (folder != null) {
            note.setFolder(folder);
        }
        note.push();
        return note;
    }

    public AbstractDocumentItemModel copyAndPushItem(AbstractDocumentItemModel source) {

        AbstractDocumentItemModel copy = super.copyAndPushItem(source);
        // The copy is moved into this folder, or to no folder at the root, and pushed again so
        // that change is stored.
        copy.setFolder(folder);
        copy.push();
        return copy;
    }

    public void pullAll() {

        LinkedList<AbstractDocumentItemModel> list = new LinkedList<AbstractDocumentItemModel>();
        List<AbstractDocumentItemModel> listtotrie = new LinkedList<AbstractDocumentItemModel>();

        // Only these three managers are reloaded here. The graphic and folder lists below are
        // taken as each manager currently holds them.
        CoreDataManager.getInstance().getBookmarkDataManager().loadAll();
        CoreDataManager.getInstance().getCaptureDataManager().loadAll();
        CoreDataManager.getInstance().getFreeDocumentDataManager().loadAll();

        List<BookmarkItemModel> bookmarks = CoreDataManager.getInstance().getBookmarkDataManager().getItems();
        List<PageEntity> pages = CoreDataManager.getInstance().getFreeDocumentDataManager().getItems();
        List<CaptureItemEntity> captures = CoreDataManager.getInstance().getCaptureDataManager().getItems();
        listtotrie.addAll(bookmarks);
        listtotrie.addAll(captures);
        listtotrie.addAll(pages);
        listtotrie.addAll(CoreDataManager.getInstance().getGraphicDataManager().getItems());

        List<FolderItemModel> folders = CoreDataManager.getInstance().getFolderDataManager().getItems();
        // At the root, only top-level folders are kept; inside a folder, only its direct children
        // are kept, matched by id.
        if (folders != null) {
            for (FolderItemModel f : folders) {
                if (folder == null) {
                    if (f.getFolder() == null) {
                        list.add(f);
                    }
                } else {
                    if (f.getFolder() != null && f.getFolder().getId() == folder.getId()) {
                        list.add(f);
                    }
                }

            }
        }

        for (AbstractDocumentItemModel item : listtotrie) {
            if (folder == null) {
                // Only the root level excludes items whose isOrigin() is true; inside a folder,
                // every item whose parent id matches is shown.
                if (item.getFolder() == null && !item.isOrigin()) {
                    list.add(item);
                }
            } else {
                if (item.getFolder() != null && item.getFolder().getId() == folder.getId()) {
                    list.add(item);
                }
            }
        }

        // Collections.sort is stable, so items with equal positions keep their insertion order:
        // folders, then bookmarks, captures, pages and graphics.
        Collections.sort(list, new Comparator<AbstractDocumentItemModel>() {
            @Override
            public int compare(AbstractDocumentItemModel lhs, AbstractDocumentItemModel rhs) {
                return Double.compare(lhs.getPosition(), rhs.getPosition());
            }
        });

        // The previous list is replaced as a whole, not merged.
        items = list;
    }

    public FolderItemModel getFolder() {
        return folder;
    }
}

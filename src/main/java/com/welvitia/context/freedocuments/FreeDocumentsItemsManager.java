/*
 * Collects the top-level free documents. These are the notes, folders and graphics from the core
 * data managers that have neither a parent folder nor an EPUB EAN. All three kinds go into one
 * local list, which is sorted by position and only then replaces items, so the previous list stays
 * in place until the new one is complete.
 */
package com.welvitia.context.freedocuments;

import com.welvitia.context.AbstractBaseContextItemsManager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.documents.folder.FolderItemModel;
import com.welvitia.documents.graphic.GraphicItemModel;
import com.welvitia.documents.note.NoteItemModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class FreeDocumentsItemsManager extends AbstractBaseContextItemsManager {

    /**
     * Fetch all notes, folders and graphics that belong to no folder and no book into items list
     */
    @Override
    public void pullAll() {

        /**
         * Create a new list
         */
        LinkedList<AbstractDocumentItemModel> newItems = new LinkedList<AbstractDocumentItemModel>();

        List<NoteItemModel>     notes   = CoreDataManager.getInstance().getNoteDataManager().getItems();
        List<GraphicItemModel>  graphs  = CoreDataManager.getInstance().getGraphicDataManager().getItems();
        List<FolderItemModel>   folders = CoreDataManager.getInstance().getFolderDataManager().getItems();

        // A null source list is skipped and adds nothing.
        if (notes != null) {
            for (NoteItemModel note : notes) {
                if (note.getFolder() == null && note.getEpubEan() == null) {
                    newItems.add(note);
                }
            }
        }

        if (folders != null) {
            for (FolderItemModel folder : folders) {
                if (folder.getFolder() == null && folder.getEpubEan() == null) {
                    newItems.add(folder);
                }
            }
        }

        if (graphs != null) {
            for (GraphicItemModel graph : graphs) {
                if (graph.getFolder() == null && graph.getEpubEan() == null) {
                    newItems.add(graph);
                }
            }
        }

        // One ordering covers all three kinds, so folders can sit between notes. Collections.sort
        // is stable, so items with equal positions keep the order notes, folders, graphics; for
        // example, a folder at 1.5 comes before a note at 2.0.
        Collections.sort(newItems, new Comparator<AbstractDocumentItemModel>() {
            @Override
            public int compare(AbstractDocumentItemModel lhs, AbstractDocumentItemModel rhs) {
                return Double.compare(lhs.getPosition(), rhs.getPosition());
            }
        });
        /**
         * Update list
         */
        this.items = newItems;
    }

}

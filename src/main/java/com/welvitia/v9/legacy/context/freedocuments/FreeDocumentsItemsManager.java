/*
 * Rebuilds the list of top-level free documents from the three core data managers. Notes, folders
 * and graphics are kept only when they have no parent folder and a null getEpubEan(). The kept
 * items are ordered by position, and the result replaces the inherited items field.
 */
package com.welvitia.v9.legacy.context.freedocuments;

import com.welvitia.v9.legacy.context.AbstractBaseContextItemsManager;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;
import com.welvitia.v9.legacy.documents.CoreDataManager;
import com.welvitia.v9.legacy.documents.folder.FolderItemModel;
import com.welvitia.v9.legacy.documents.graphic.GraphicItemModel;
import com.welvitia.v9.legacy.documents.note.NoteItemModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class FreeDocumentsItemsManager extends AbstractBaseContextItemsManager {

    @Override
    public void pullAll() {

        // pull the items in this context
        List<AbstractDocumentItemModel> items = new LinkedList<>();

        List<NoteItemModel> notes =  CoreDataManager.getInstance().getNoteDataManager().getItems();
        List<GraphicItemModel> graphics = CoreDataManager.getInstance().getGraphicDataManager().getItems();
        List<FolderItemModel> folders =  CoreDataManager.getInstance().getFolderDataManager().getItems();

        // A null list from a data manager counts as empty; within each kind, an item is added only
        // when getFolder() and getEpubEan() are both null.
        if (notes != null) {
            for (NoteItemModel n : notes) {
                if (n.getFolder() == null && n.getEpubEan() == null) {
                    items.add(n);
                }
            }
        }
        if (folders != null) {
            for (FolderItemModel f : folders) {
                if (f.getFolder() == null && f.getEpubEan() == null) {
                    items.add(f);
                }
            }
        }
        if (graphics != null) {
            for (GraphicItemModel g : graphics) {
                if (g.getFolder() == null && g.getEpubEan() == null) {
                    items.add(g);
                }
            }
        }

        // sort the items
        Collections.sort(items, new Comparator<AbstractDocumentItemModel>() {
            @Override
            public int compare(AbstractDocumentItemModel o1, AbstractDocumentItemModel o2) {
                return Double.compare(o1.getPosition(), o2.getPosition());
            }
        });

        // The field is replaced only after the whole list is built and sorted.
        this.items = items;
    }

}

package com.welvitia.context;

import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.folder.FolderItemModel;
import com.welvitia.documents.graphic.GraphicItemModel;
import com.welvitia.documents.note.NoteItemModel;
import com.welvitia.reader.annotations.converter.IdenticalContext;
import com.welvitia.reader.annotations.database.PageUtils;
import com.welvitia.reader.annotations.editor.EditorModel;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.model.DocumentBackground;
import com.welvitia.reader.annotations.util.ColorUtils;
import com.welvitia.utils.FilterUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Abstract class to manage data items of a context
 * Basic methods are implemented for base ContextItems.
 * Use concrete data manager to extend filtering, sort and reorder items
 */
public abstract class AbstractBaseContextItemsManager {

    /**
     * Holds every item of the context in display order; filteredItems stays null while no search
     * filter is active.
     */
    protected LinkedList<AbstractDocumentItemModel> items = new LinkedList<>();
    protected LinkedList<AbstractDocumentItemModel> filteredItems;

    public abstract void pullAll();

    /**
     * Returns the live backing list, not a copy, so callers see later reorders and pulls.
     */
    public List<AbstractDocumentItemModel> getItems() {
        if(filteredItems != null)
            return filteredItems;

        return items;
    }

    /**
     * Change the position of an existing item model, reorder all items, push
     * @param item : item to move
     * @param pos : new position
     */
    public void moveItem(AbstractDocumentItemModel item, int pos) {
        // Moving to 1 from positions 0,1,2,3 leaves two items at 1; the stable sort keeps the
        // moved one first because it was inserted ahead.
        item.setPosition(pos);
        // Removed first so pos indexes the remaining items; any pos past the end appends.
        items.remove(item);

        if(pos >= items.size()) {
            items.addLast(item);
        } else {
            items.add(pos, item);
        }

        reorderAndPushAll();
    }

    /**
     * Change the position of an existing item model and reorder all items, without pushing
     * @param item : item to move
     * @param pos : new position
     */
    public void moveItemTemp(AbstractDocumentItemModel item, int pos) {
        // Same steps as moveItem, but positions change only in memory until pushAll runs.
        item.setPosition(pos);
        items.remove(item);

        if(pos >= items.size()) {
            items.addLast(item);
        } else {
            items.add(pos, item);
        }

        reorderAll();
    }

    /**
     * Reorder all items, push
     */
    public void reorderAndPushAll() {
        reorderAll();
        pushAll();
    }

    /**
     * Reorder all items
     */
    public void reorderAll() {
        // Reorder items
        Collections.sort(items, new Comparator<AbstractDocumentItemModel>() {
            @Override
            public int compare(AbstractDocumentItemModel model, AbstractDocumentItemModel model2) {
                // Collections.sort is stable, so items with equal positions keep their current
                // list order.
                return Double.compare(model.getPosition(), model2.getPosition());
            }
        });
        // Renumbers positions to 0..n-1 so gaps and ties left by a move disappear.
        for(int i=0; i<items.size();i++) {
            items.get(i).setPosition(i);
        }
    }

    /**
     * Push all items, one by one
     */
    public void pushAll() {
        for(int i=0; i<items.size();i++) {
            items.get(i).push();
        }
    }

    /**
     * The duplicate goes first, and every item is renumbered and pushed.
     */
    public AbstractDocumentItemModel copyAndPushItem(AbstractDocumentItemModel source) {
        AbstractDocumentItemModel newItem = source.duplicate();
        moveItem(newItem, 0);
        return newItem;
    }

    /**
     * The new note is pushed but not added to items; it only appears after a pull.
     */
    public NoteItemModel createNote(String title) {
        NoteItemModel newNote = NoteItemModel.create();

        newNote.setTitle(title);
        newNote.push();

        return newNote;
    }

    public GraphicItemModel createGraphic(String title, Rect content, DocumentBackground background, Integer color) {
        GraphicItemModel newGraphic = GraphicItemModel.create();
        return fillGraphic(newGraphic, title, content, background, color);
    }

    /**
     * Stores the frame as serialized editor json and the background colour and urls, then pushes;
     * background must not be null.
     */
    public GraphicItemModel fillGraphic(GraphicItemModel item, String title, Rect content, DocumentBackground background, Integer color) {
        item.setTitle(title);

        EditorModel em = new EditorModel();
        em.setFrame(content);
        item.json = PageUtils.saveModel(new IdenticalContext(), em);
        item.backgroundColor = ColorUtils.colorToString(color);
        item.backgroundPortraitUrl = background.getPortraitUrl();
        item.backgroundLandscapeUrl = background.getLandscapeUrl();

        item.push();

        return item;
    }

    /**
     * Scans the full list, ignoring any active filter.
     */
    public List<AbstractDocumentItemModel> getFolders() {
        List<AbstractDocumentItemModel> list = new ArrayList<>();
        for(AbstractDocumentItemModel item : items) {
            if (item instanceof FolderItemModel) {
                list.add(item);
            }
        }
        return list;
    }

    ///////////////////////////////////
    // FILTER and SEARCH functions
    ///////////////////////////////////

    /**
     * Build the list of items who contains matching key, or clear it when the key is blank
     * @param key : search key
     */
    public void filter(String key) {
        // A null or whitespace-only key clears the filter instead of matching everything.
        if (key != null && !key.trim().isEmpty()) {
            filteredItems = FilterUtils.getFilteredList(items, key);
        } else {
            filteredItems = null;
        }
    }

    /**
     * Clear all filters and restore item list
     */
    public void clearFilter() {
        filteredItems = null;
    }

    /**
     * Base contexts have no folder and return null.
     */
    public FolderItemModel getFolder() {
        return null;
    }

}

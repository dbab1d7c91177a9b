/*
 * Keeps an ordered list of document items for one context, plus an optional filtered view of it
 * that getItems prefers while a filter is set. Subclasses fill items in pullAll. A move inserts an
 * item at a list index, sorts the whole list by stored position, renumbers positions from 0, and
 * may push every item. The creation helpers build notes and graphics and push them without adding
 * them to items. Filtering always starts from the full items list. Moves, sorting and folder
 * lookups act on items only, so the filtered list is rebuilt only by calling filter again.
 */
package com.welvitia.v9.legacy.context;

import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;
import com.welvitia.v9.legacy.documents.folder.FolderItemModel;
import com.welvitia.v9.legacy.documents.graphic.GraphicItemModel;
import com.welvitia.v9.legacy.documents.note.NoteItemModel;
import com.welvitia.v9.legacy.reader.annotations.converter.IdenticalContext;
import com.welvitia.v9.legacy.reader.annotations.database.PageUtils;
import com.welvitia.v9.legacy.reader.annotations.editor.EditorModel;
import com.welvitia.v9.legacy.reader.annotations.geometry.Rect;
import com.welvitia.v9.legacy.reader.annotations.model.DocumentBackground;
import com.welvitia.v9.legacy.reader.annotations.util.ColorUtils;
import com.welvitia.v9.utils.FilterUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractBaseContextItemsManager {
    /** All covred items. */
    protected LinkedList<AbstractDocumentItemModel> items = new LinkedList<>();
    /** Filtered covred items. */
    protected LinkedList<AbstractDocumentItemModel> filteredItems;

    /** Return the currents items (filtered items first). */
    public List<AbstractDocumentItemModel> getItems() {
        // While a filter is active the filtered list is returned even when it is empty, so callers
        // then see no items rather than the full list.
        if (filteredItems != null) {
            return filteredItems;
        }

        return items;
    }

    /**
     * The item's position is set before the sort so the stable sort in reorderAll keeps it ahead
     * of the item already holding that number. With A0, B1, C2, moving C to 0 gives the list C, A,
     * B with positions 0, 0, 1; the sort leaves that order and renumbers it 0, 1, 2. A position at
     * or past the end appends the item.
     */
    public void moveItem(final AbstractDocumentItemModel item, int newPosition) {
        item.setPosition(newPosition);
        items.remove(item);

        if (newPosition >= items.size()) {
            items.addLast(item);
        } else {
            items.add(newPosition, item);
        }
        reorderAndPushAll();
    }

    /**
     * Does the same reordering as moveItem but ends with reorderAll instead of reorderAndPushAll,
     * so no item is pushed.
     */
    public void moveItemTemp(final AbstractDocumentItemModel item, int newPosition) {
        item.setPosition(newPosition);
        items.remove(item);

        if (newPosition >= items.size()) {
            items.addLast(item);
        } else {
            items.add(newPosition, item);
        }
        reorderAll();
    }

    /** Reorder and push all items. */
    public void reorderAndPushAll() {
        reorderAll();

        pushAll();
    }

    /** Reorder all items. */
    public void reorderAll() {
        Collections.sort(items, new Comparator<AbstractDocumentItemModel>() {
            @Override
            public int compare(AbstractDocumentItemModel item1, AbstractDocumentItemModel item2) {
                return Double.compare(item1.getPosition(), item2.getPosition());
            }
        });

        // Renumbering after the sort turns any positions, including duplicates or gaps, into
        // consecutive indices starting at 0.
        for (int index = 0; index < items.size(); index++) {
            items.get(index).setPosition(index);
        }
    }

    /** Push all items. */
    public void pushAll() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).push();
        }
    }

    /** Make a copy of the item puts it on top of the collection, and return it. */
    public AbstractDocumentItemModel copyAndPushItem(AbstractDocumentItemModel item) {
        // The duplicate goes through moveItem at index 0, so it lands first, every item is
        // renumbered, and all items, not just the copy, are pushed.
        AbstractDocumentItemModel newItem = item.duplicate();
        moveItem(newItem, 0);
        return newItem;
    }

    /**  Create and push a note  with this title. */
    public NoteItemModel createNote(String title) {
        // The note is pushed but is not added to items.
        NoteItemModel note = NoteItemModel.create();
        note.setTitle(title);
        note.push();

        return note;
    }

    /** Create and push a graphic with this title, rect, background and backroundColor. */
    public GraphicItemModel createGraphic(String title, Rect rect, DocumentBackground background, Integer backgroundColor) {
        return fillGraphic(GraphicItemModel.create(), title, rect, background, backgroundColor);
    }

    public GraphicItemModel fillGraphic(GraphicItemModel graphic, String title, Rect rect, DocumentBackground background, Integer backgroundColor) {
        graphic.setTitle(title);

        // The graphic's json holds a fresh editor model whose only value set here is the frame
        // rect. The background must be non-null because both of its URLs are read.
        EditorModel model = new EditorModel();
        model.setFrame(rect);

        graphic.json = PageUtils.saveModel(new IdenticalContext(), model);
        graphic.backgroundColor = ColorUtils.colorToString(backgroundColor);
        graphic.backgroundPortraitUrl = background.getPortraitUrl();
        graphic.backgroundLandscapeUrl = background.getLandscapeUrl();

        graphic.push();
        return graphic;
    }

    /** Return all covered folders. */
    public List<AbstractDocumentItemModel> getFolders() {
        List<AbstractDocumentItemModel> folders = new ArrayList<>();

        for (AbstractDocumentItemModel item: items) {
            if (item instanceof FolderItemModel) {
                folders.add(item);
            }
        }

        return folders;
    }

    /** Return the current folder. */
    public FolderItemModel getFolder() {
        // A base manager has no current folder and returns null.
        return null;
    }

    /** Create new value of items collection. */
    public abstract void pullAll();

    /** Search and populate filtered list. */
    public void filter(String filter) {
        // Null, empty or whitespace-only text clears the filter. Any other text builds the
        // filtered list from the full items list, never from an earlier filtered result.
        if (filter == null || filter.trim().isEmpty()) {
            filteredItems = null;
        } else {
            filteredItems = FilterUtils.getFilteredList(items, filter);
        }
    }

    /** Clear the filter. */
    public void clearFilter() {
        filteredItems = null;
    }
}

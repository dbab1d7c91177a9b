/*
 * Stand-in for BaseDynamicGridAdapter of askerov's DynamicGrid library, which no registry serves.
 * A small replacement: an adapter over its own list of items, with a stable id per item, that
 * DynamicGridView reorders by swapping two items. Subclasses write getView.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<Object> items = new ArrayList<>();
    /** Id of each item, by identity; an item keeps its id while it stays in the adapter. */
    private final Map<Object, Long> ids = new IdentityHashMap<>();
    private long nextId;
    /** Positions whose items can't be dragged nor be swapped with the dragged one. */
    private final Set<Integer> fixedPositions = new HashSet<>();
    private int columnCount;

    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        this.context = context;
        this.columnCount = columnCount;
        addAllItems(items);
    }

    public Context getContext() {
        return context;
    }

    /** Replaces every item by those of the list (copied; the list itself isn't kept). */
    public void set(List<?> items) {
        this.items.clear();
        ids.clear();
        addAllItems(items);
        notifyDataSetChanged();
    }

    public void add(Object item) {
        addItem(item);
        notifyDataSetChanged();
    }

    public void remove(Object item) {
        int position = items.indexOf(item);
        if (position >= 0) {
            Object removed = items.remove(position);
            if (!containsSame(removed)) {
                ids.remove(removed);
            }
        }
        notifyDataSetChanged();
    }

    /** The adapter's own list, in the current order (after drags). */
    public List<Object> getItems() {
        return items;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        notifyDataSetChanged();
    }

    public void addFixedPositions(int... positions) {
        for (int position : positions) {
            fixedPositions.add(position);
        }
    }

    public boolean isFixed(int position) {
        return fixedPositions.contains(position);
    }

    /**
     * Swaps the items at two positions. Returns false, and changes nothing, when a position is out
     * of range or fixed, or both are the same.
     */
    public boolean swap(int first, int second) {
        if (first == second || first < 0 || second < 0 || first >= items.size()
                || second >= items.size() || isFixed(first) || isFixed(second)) {
            return false;
        }
        Object item = items.get(first);
        items.set(first, items.get(second));
        items.set(second, item);
        notifyDataSetChanged();
        return true;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The id of the item the subclass shows at position; a cell it adds without an item (a create
     * cell before the items) has none.
     */
    @Override
    public long getItemId(int position) {
        Object item;
        try {
            item = getItem(position);
        } catch (IndexOutOfBoundsException e) {
            return AdapterView.INVALID_ROW_ID;
        }
        Long id = ids.get(item);
        return id == null ? AdapterView.INVALID_ROW_ID : id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private void addAllItems(List<?> list) {
        for (Object item : list) {
            addItem(item);
        }
    }

    private boolean containsSame(Object item) {
        for (Object other : items) {
            if (other == item) {
                return true;
            }
        }
        return false;
    }

    private void addItem(Object item) {
        items.add(item);
        if (!ids.containsKey(item)) {
            ids.put(item, nextId++);
        }
    }
}

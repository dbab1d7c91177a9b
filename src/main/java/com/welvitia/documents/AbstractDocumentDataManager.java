/*
 * Keeps an in-memory list of the connected user's documents in step with a database table reached
 * through the DAO that each subclass returns from getDao. loadAll and getItems fill the list by
 * querying every row and keeping only rows whose userUid matches the connected user. create adds
 * an entity to both the DAO and the list, and delete removes it from both. push and pushReorderAll
 * only update rows. Lookups by id (read, delete(int), duplicate) search the cached list, not the
 * database.
 */
package com.welvitia.documents;

import android.content.Context;

import com.welvitia.db.DatabaseHelper;
import com.welvitia.hereaderepubv2.R;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract Document DAO that represent a list of entity.
 *
 * Note: please extends this class to manage your entity.
 *
 * @param <T> a subtype of {@link AbstractDocumentItemModel}
 */
public abstract class AbstractDocumentDataManager<T extends AbstractDocumentItemModel> extends DatabaseHelper {
    /**
     * Cache of the connected user's documents, in display order. pushReorderAll turns this order
     * into stored positions, so the index of an item here is its position.
     */
    protected List<T> items = new ArrayList<>();
    protected RuntimeExceptionDao<T, Integer> dao;
    protected BaseDocumentCollectionAdapter<T> adapter;

    /**
     * This constructor skips loadAll, so items stays empty until getItems or loadAll is called.
     */
    public AbstractDocumentDataManager(final Context context) {
        super(context, "", "");
    }

    public AbstractDocumentDataManager(final Context context, final String DATABASE_NAME, final String tag) {
        super(context, DATABASE_NAME, tag);
        // getDao is called here from the superclass constructor, before any subclass constructor
        // body runs. Its result must therefore be available at that point.
        loadAll();
    }

    public long getItemsCount() {
        return items.size();
    }

    /**
     * load the documents of the connected user from data manager.
     */
    public void loadAll() {
        // The query runs before clear, so if it throws a runtime exception the previous cache is
        // kept. Rows with a null userUid are always dropped.
        final List<T> itemsFromDao = getDao().queryForAll();
        items.clear();
        for (T item : itemsFromDao) {
            if (item.getUserUid() != null && item.getUserUid().equals(CoreDataManager.getInstance().getConnectedUser().UIDUser)) {
                items.add(item);
            }
        }
    }

    /**
     * @return all document contains in database and comes form the connected user
     */
    public List<T> getAll() {
        // Applies the same user filter as loadAll but returns a fresh list and leaves the items
        // cache untouched.
        final List<T> itemsFromDao = getDao().queryForAll();
        List<T> returnItems = new ArrayList<>();
        for (T item : itemsFromDao) {
            if (item.getUserUid() != null && item.getUserUid().equals(CoreDataManager.getInstance().getConnectedUser().UIDUser)) {
                returnItems.add(item);
            }
        }
        return returnItems;
    }

    public abstract RuntimeExceptionDao<T, Integer> getDao();

    public abstract String getThumbnailPathFor(final AbstractDocumentItemModel doc);

    /**
     * Gets the adapter that displays the entity.
     *
     * @return the adapter for a {@link BaseDocumentCollectionAdapter}
     */
    public BaseDocumentCollectionAdapter<T> getAdapter() {
        return adapter;
    }

    public void setAdapter(final BaseDocumentCollectionAdapter<T> adapter) {
        this.adapter = adapter;
    }

    /**
     * Unlike create(), this does not stamp userUid. An entity owned by someone else stays cached
     * now but is dropped by the next loadAll.
     */
    public T create(final T entity) {
        getDao().create(entity);
        items.add(entity);
        return entity;
    }

    public void delete(final int id) {
        // read only searches the cache. An id that is not cached yields null, and delete(T) then
        // returns without touching the database.
        delete(read(id));
    }

    public T read(final int id) {
        for (T note : items) {
            if (note.getId() == id) {
                return note;
            }
        }
        return null;
    }

    public void delete(final T entity) {
        if (entity == null) {
            return;
        }
        getDao().delete(entity);
        // remove relies on equals, which matches on class and id, so an equal copy of a cached
        // object is also removed.
        items.remove(entity);
    }

    public List<T> getItems() {
        // An empty cache triggers a reload on every call, so a user with no documents causes a
        // full query each time.
        if (items.size() == 0) {
            loadAll();
        }
        return items;
    }


    public T duplicate(final int id) {
        T original = read(id);
        // The new row is inserted first so it has a generated id. copy then overwrites its fields,
        // including userUid, and push stores them. For example, "Notes" becomes "Notes" plus a
        // space plus the copy suffix string.
        T duplicated = create();
        duplicated.copy(original);
        duplicated.setTitle(original.getTitle() + " " + context.getResources().getString(R.string.document_copy_post_string));
        push(duplicated);
        return duplicated;
    }

    protected abstract T newItem();

    public T create() {
        T item = newItem();
        // The entity is owned by the connected user before insert. The DAO create fills in the
        // generated id, so the returned item already has its id.
        item.setUserUid(CoreDataManager.getInstance().getConnectedUser().UIDUser);
        getDao().create(item);
        items.add(item);
        return item;
    }

    public void push(final T entity) {
        if (entity == null) {
            return;
        }
        // Only the row is updated. The cache is not touched, since it normally holds this same
        // object.
        getDao().update(entity);
    }


    public void pushReorderAll() {
        for (int i = 0; i < items.size(); i++) {
            T item = items.get(i);
            // Positions follow list order. Three cached items get positions 0, 1 and 2, each
            // written by a separate update.
            item.setPosition(i);
            push(item);
        }
    }


}

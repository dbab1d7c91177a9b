/*
 * Generic base for per-user document stores backed by ORMLite. Subclasses supply the DAO, a
 * factory for blank items and thumbnail paths. An in-memory list holds only the connected user's
 * documents, and create and delete change it together with the database, while read looks only in
 * that list. Order is persisted by writing each item's list index as its position, and the adapter
 * field lets the view layer reach its grid adapter through the manager.
 */
package com.welvitia.v9.legacy.documents;

import android.content.Context;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.db.DatabaseHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDocumentDataManager<T extends AbstractDocumentItemModel> extends DatabaseHelper {

    //*******************************************************************************************//
    // Attributs																				 //
    //*******************************************************************************************//

    protected RuntimeExceptionDao<T, Integer> dao;
    /**
     * Cache of the connected user's documents; its order is what pushReorderAll saves.
     */
    protected List<T> items = new ArrayList<T>();
    protected BaseDocumentCollectionAdapter<T> adapter;


    //*******************************************************************************************//
    // Constructeurs																			 //
    //*******************************************************************************************//

    public AbstractDocumentDataManager(Context context) {
        // Does not call loadAll, so the cache stays empty until getItems fills it on first use.
        super(context, "", "");
    }

    /**
     * Loads at once, so getDao and a connected user must already be usable during construction.
     */
    public AbstractDocumentDataManager(Context context, String username, String databasePath) {
        super(context, username, databasePath);
        loadAll();
    }


    //*******************************************************************************************//
    // Accesseurs																				 //
    //*******************************************************************************************//

    public long getItemsCount() {
        return items.size();
    }

    protected abstract T newItem();

    /**
     * Replaces the cache with every stored row whose userUid equals the connected user's UID; rows
     * with a null uid are skipped.
     */
    public void loadAll() {
        List<T> userFTSDocumentEntityList = getDao().queryForAll();

        items.clear();
        for (T documentEntity : userFTSDocumentEntityList) {
            if (documentEntity.getUserUid() != null && documentEntity.getUserUid().equals(CoreDataManager.getInstance().getConnectedUser().UIDUser)) {
                items.add(documentEntity);
            }
        }
    }

    /**
     * Same filter as loadAll, but it returns a fresh list and leaves the cache untouched.
     */
    public List<T> getAll() {
        List<T> userFTSDocumentEntityList = getDao().queryForAll();
        List<T> result = new ArrayList<T>();
        for (T entity : userFTSDocumentEntityList) {
            if (entity.getUserUid() != null && entity.getUserUid().equals(CoreDataManager.getInstance().getConnectedUser().UIDUser)) {
                result.add(entity);
            }
        }
        return result;
    }

    public BaseDocumentCollectionAdapter<T> getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseDocumentCollectionAdapter<T> adapter) {
        this.adapter = adapter;
    }


    //*******************************************************************************************//
    // Methodes																					 //
    //*******************************************************************************************//

    /* Insertion */

    public T create() {
        T itemModel = newItem();
        // Stamped before insertion so the new row passes the owner filter on later loads.
        itemModel.setUserUid(CoreDataManager.getInstance().getConnectedUser().UIDUser);
        this.getDao().create(itemModel);
        items.add(itemModel);
        return itemModel;
    }

    /**
     * Unlike create(), this sets no owner; the caller's item is cached as it is.
     */
    public T create(T itemModel) {
        this.getDao().create(itemModel);
        items.add(itemModel);
        return itemModel;
    }

    /* Update */

    public void push(T item) {
        if (item == null) return;
        this.getDao().update(item);
    }

    /* Suppression */

    public void delete(int id) {
        // read searches only the cache, so an id that is not cached resolves to null and nothing
        // is deleted.
        this.delete(read(id));
    }

    public void delete(T item) {
        if (item == null) return;
        getDao().delete(item);
        items.remove(item);
    }

    /* Duplication  */

    public T duplicate(int id) {
        T old = read(id);
        T copy = create();
        // The copy is inserted first, then pushed again so the copied fields and the title suffix
        // reach the database; "Notes" becomes "Notes " followed by the copy string resource.
        copy.copy(old);

        copy.setTitle(old.getTitle() + " " + context.getResources().getString(R.string.document_copy_post_string));
        push(copy);

        return copy;
    }


    /* ReOrdonnancement */

    public void pushReorderAll() {
        // Writes position = list index, so three items get 0, 1 and 2, with one update per item.
        for (int i = 0; i < items.size(); i++) {
            T item = items.get(i);
            item.setPosition(i);
            push(item);
        }
    }

    public T read(int id) {
        for (T item : items) {
            boolean isFaved = item.getId() == (id);
            if (isFaved) return item;
        }

        return null;
    }

    public List<T> getItems() {
        // An empty cache triggers a reload, so a user with no documents queries the database on
        // every call.
        if (items.size() == 0)
            loadAll();
        return items;
    }

    public abstract RuntimeExceptionDao<T, Integer> getDao();

    public abstract String getThumbnailPathFor(AbstractDocumentItemModel item);

}

/*
 * Manages sound recordings by overriding the base document manager's operations. Instead of the
 * base DAO, which this class reports as null, it uses the recording DAO from HelperFactory. Reads,
 * lookups, updates, refreshes and single-item deletes go straight to that DAO, while create only
 * appends to the in-memory items list. Create without arguments and duplicate return null, and
 * delete by id does nothing. Lookups by book use the connected user's UID from CoreDataManager.
 */
package com.welvitia.v9.legacy.documents.recording;

import android.content.Context;

import com.welvitia.v9.legacy.context.bookswithdocument.BooksItemsManager;
import com.welvitia.v9.legacy.documents.AbstractDocumentDataManager;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;
import com.welvitia.v9.legacy.documents.CoreDataManager;
import com.welvitia.v9.legacy.reader.annotations.database.HelperFactory;
import com.welvitia.v9.legacy.reader.annotations.database.model.RecordingItemEntity;
import com.welvitia.v9.legacy.user.models.UserAuthentification;
import com.welvitia.v9.utils.Logger;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;

/**
 * DataManger pour la gestion des enregistrements sonores
 *
 * @see AbstractDocumentDataManager
 */

public class RecordingDataManager extends AbstractDocumentDataManager<RecordingItemEntity> {

    public RecordingDataManager(Context context) {
        super(context);
    }

    @Override
    public RuntimeExceptionDao<RecordingItemEntity, Integer> getDao() {
        // Recordings are reached through HelperFactory's recording DAO, not through this method.
        return null;
    }


    @Override
    public void loadAll() {
        try {
            // Replaces the cached items list with every stored recording. If any exception occurs,
            // it is logged and the previous list stays in place.
            items = HelperFactory.getHelper().getRecordingItemDao().queryForAll();
        } catch (Exception e) {
            // TODO: remontée de l'erreur au client ?
            Logger.error(e);
        }
    }

    @Override
    protected RecordingItemEntity newItem() {
        return new RecordingItemEntity();
    }

    @Override
    public String getThumbnailPathFor(AbstractDocumentItemModel item) {
        return null;
    }


    @Override
    public RecordingItemEntity create(RecordingItemEntity item) {
        if (items != null)
            items.add(item);
        return item;
    }

    @Override
    public RecordingItemEntity create() {
        return null;
    }

    @Override
    public RecordingItemEntity duplicate(int id) {
        return null;
    }

    @Override
    public RecordingItemEntity read(int id) {
        try {
            // Looks up the recording by primary key. Any exception yields null.
            return HelperFactory.getHelper().getRecordingItemDao().queryForId(id);
        } catch (Exception e) {
            // TODO: remontée de l'erreur au client ?
            return null;
        }
    }

    @Override
    public void push(RecordingItemEntity item) {
        try {
            // Writes the item's current fields to its existing row; a SQLException is logged and
            // otherwise ignored.
            HelperFactory.getHelper().getRecordingItemDao().update(item);
        } catch (SQLException e) {
            Logger.error(e);
        }
    }

    public void refresh(RecordingItemEntity item) {
        try {
            // Reloads the item's fields from its stored row. Any failure is silently ignored,
            // leaving the item as it was.
            HelperFactory.getHelper().getRecordingItemDao().refresh(item);
        } catch (Exception e) {
            // TODO: remontée de l'erreur au client ?
        }
    }

    @Override
    public void delete(int id) {

    }

    @Override
    public void delete(RecordingItemEntity item) {
        try {

            // Removes the row and logs a SQLException if one occurs. BooksItemsManager then pulls
            // everything again even when the delete failed.
            HelperFactory.getHelper().getRecordingItemDao().delete(item);
        } catch (SQLException e) {
            Logger.error(e);
        }

        BooksItemsManager.getInstance().pullAll();
    }

    /**
     * Returns the connected user's recordings for the given book through the DAO's getItems. On
     * any exception the result is null, and that includes a missing connected user, because the
     * UID is read inside the try.
     */
    public List<RecordingItemEntity> getAll(String epubUid) {
        List<RecordingItemEntity> list = null;
        UserAuthentification.UserDetails userDetails = CoreDataManager.getInstance().getConnectedUser();
        try {
            list = HelperFactory.getHelper().getRecordingItemDao().getItems(userDetails.getUIDUser(), epubUid);
        } catch (Exception e) {
            Logger.error(e);
        }
        return list;
    }

    /**
     * Returns the connected user's recording matching both the book and the content id, or null
     * when the lookup throws. A missing connected user is caught the same way.
     */
    public RecordingItemEntity get(String epubUid, int contentID) {
        UserAuthentification.UserDetails userDetails = CoreDataManager.getInstance().getConnectedUser();
        RecordingItemEntity model = null;
        try {
            model = HelperFactory.getHelper().getRecordingItemDao().getItem(userDetails.getUIDUser(), epubUid, contentID);
        } catch (Exception e) {
            Logger.error(e);
        }
        return model;
    }
}

/*
 * Manages RecordingItemEntity rows through the helper's recording DAO instead of getDao, which
 * returns null here. loadAll fills the inherited items list with every stored recording. getAll
 * and get narrow results to the connected user's UID and a book id. delete removes the row and
 * then asks BooksItemsManager to pull everything again. Most failures are logged, and the method
 * then returns null or leaves its state unchanged.
 */
package com.welvitia.documents.recording;

import android.content.Context;

import com.welvitia.context.bookswithdocument.BooksItemsManager;
import com.welvitia.documents.AbstractDocumentDataManager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.reader.annotations.database.HelperFactory;
import com.welvitia.reader.annotations.database.model.RecordingItemEntity;
import com.welvitia.user.models.UserAuthentification;
import com.welvitia.utils.Logger;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;

public class RecordingDataManager extends AbstractDocumentDataManager<RecordingItemEntity> {

    public RecordingDataManager(Context context) {
        super(context);
    }

    @Override
    public void loadAll() {

        try {
            // queryForAll applies no user filter, so items holds the recordings of every user,
            // unlike getAll below.
            items = HelperFactory.getHelper().getRecordingItemDao().queryForAll();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public RecordingItemEntity create() {
        return null;
    }

    @Override
    public RecordingItemEntity create(RecordingItemEntity recording) {

        // Only the in-memory list changes, and only once loadAll has set it; nothing is written to
        // the database.
        if (items != null)
            items.add(recording);

        return recording;
    }

    @Override
    public RecordingItemEntity read(int id) {
        RecordingItemEntity recording = null;

        try {
            // Any exception is swallowed, so null covers both a missing id and a failed query.
            recording = HelperFactory.getHelper().getRecordingItemDao().queryForId(id);
        } catch (Exception e) {
        }

        return recording;
    }

    @Override
    public void delete(int id) {

    }

    public void refresh(RecordingItemEntity recording) {

        try {
            // Reloads the entity's fields from its stored row; failures are ignored, so the object
            // may keep stale values.
            HelperFactory.getHelper().getRecordingItemDao().refresh(recording);
        } catch (Exception e) {
        }
    }

    @Override
    public void delete(RecordingItemEntity recording) {
        try {
            // pullAll runs after this block whether or not the delete succeeded.
            HelperFactory.getHelper().getRecordingItemDao().delete(recording);
        } catch (SQLException e) {
            Logger.error(e);
        }

        BooksItemsManager.getInstance().pullAll();
    }

    @Override
    public void push(RecordingItemEntity recording) {
        try {
            // Writes the recording's current fields to its existing row. Any failure is logged.
            HelperFactory.getHelper().getRecordingItemDao().update(recording);
        } catch (SQLException e) {
            Logger.error(e);
        }
    }


    @Override
    protected RecordingItemEntity newItem() {
        return new RecordingItemEntity();
    }

    public List<RecordingItemEntity> getAll(String epubUid) {
        UserAuthentification.UserDetails user = CoreDataManager.getInstance().getConnectedUser();

        try {
            // The query is scoped to the connected user's UID and the given book; null signals
            // that it threw.
            return HelperFactory.getHelper().getRecordingItemDao().getItems(user.getUIDUser(), epubUid);
        }catch (Exception e){
            Logger.error(e);
        }

        return null;
    }

    public RecordingItemEntity get(String epubUid, int id) {
        UserAuthentification.UserDetails user = CoreDataManager.getInstance().getConnectedUser();

        try {
            // The recording must match the user, the book and the id together; on any exception,
            // the error is logged and null is returned.
            return HelperFactory.getHelper().getRecordingItemDao().getItem(user.getUIDUser(), epubUid, id);
        } catch (Exception e) {
            Logger.error(e);
        }

        return null;
    }

    @Override
    public RuntimeExceptionDao<RecordingItemEntity, Integer> getDao() {
        return null;
    }

    @Override
    public RecordingItemEntity duplicate(int entityId) {
        return null;
    }

    @Override
    public String getThumbnailPathFor(AbstractDocumentItemModel note) {
        return null;
    }
}

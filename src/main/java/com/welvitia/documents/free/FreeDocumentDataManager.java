/*
 * Keeps the connected user's PageEntity records, going straight to the helper's page DAO rather
 * than through getDao, which returns null here. loadAll fills the inherited items list with the
 * pages stored for the current user's UID. The no-argument create builds a page stamped with that
 * UID, inserts it and appends it to items. create(PageEntity) only appends to the list, while
 * read, delete and push each act on a single row through the DAO.
 */
package com.welvitia.documents.free;

import android.content.Context;

import com.welvitia.db.UserEPUBTable;
import com.welvitia.documents.AbstractDocumentDataManager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.reader.annotations.EPUBUtils;
import com.welvitia.reader.annotations.database.HelperFactory;
import com.welvitia.reader.annotations.database.model.PageEntity;
import com.welvitia.user.models.UserAuthentification;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

public class FreeDocumentDataManager extends AbstractDocumentDataManager<PageEntity> {

    public FreeDocumentDataManager(Context context) {
        super(context);
    }

    @Override
    public void loadAll() {

        // The table is opened and at once closed; nothing is read from it in this method.
        UserEPUBTable userEPUBTable = new UserEPUBTable(Application.getContext());
        userEPUBTable.open();
        userEPUBTable.close();
        UserAuthentification.UserDetails user = CoreDataManager.getInstance().getConnectedUser();

        try {
            // The query is keyed on the connected user's UID; if anything throws, the trace is
            // printed and items keeps whatever it held before.
            items = HelperFactory.getHelper().getPageDao().queryForUser(user.getUIDUser());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public PageEntity create(PageEntity page) {
        // No database write happens here: the page is only appended to the in-memory list, and
        // only when that list has been loaded.
        if (items != null)
            items.add(page);

        return page;
    }

    @Override
    public PageEntity read(int id) {
        PageEntity page = null;

        try {
            // Every exception is swallowed, so a null result means either that no row has this id
            // or that the query failed.
            page = HelperFactory.getHelper().getPageDao().queryForId(id);
        } catch (Exception e) {
        }

        return page;
    }

    @Override
    public void delete(PageEntity page) {
        try {
            // The row goes first and the cached annotation image second; if the delete throws, the
            // cache is left untouched and the SQLException is rethrown unchecked.
            HelperFactory.getHelper().getPageDao().delete(page);
            // Delete cache image
            EPUBUtils.clearAnnotationCache(page);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public PageEntity create() {

        PageEntity freeDocumentModel = newItem();
        freeDocumentModel.setUserUid(CoreDataManager.getInstance().getConnectedUser().UIDUser);

        try {

            // The page joins items only after the insert succeeds; on SQLException the list is
            // unchanged and the method falls through to return null.
            HelperFactory.getHelper().getPageDao().create(freeDocumentModel);
            items.add(freeDocumentModel);

            return freeDocumentModel;

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void push(PageEntity freeDocumentModel) {
        try {
            // Overwrites the existing row with the entity's current fields, and any SQLException
            // reaches the caller as a RuntimeException.
            HelperFactory.getHelper().getPageDao().update(freeDocumentModel);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }


    @Override
    protected PageEntity newItem() {
        return new PageEntity();
    }

    @Override
    public void delete(int id) {

    }

    @Override
    public RuntimeExceptionDao<PageEntity, Integer> getDao() {
        return null;
    }

    @Override
    public String getThumbnailPathFor(AbstractDocumentItemModel freeDocumentModel) {
        return null;
    }
}

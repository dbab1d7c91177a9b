/*
 * Stores string values per connected user, book and key in the PageContextItemModel table. save,
 * load and getAll each build an ORMLite query on the userUid, epubUid and key columns through the
 * DAO that getDao creates and caches on first use. save updates the first matching row, or creates
 * a new one when none match. load returns the first match, and getAll lists the user's values for
 * one book, or for every book when no book id is set.
 */
package com.welvitia.documents.pagecontext;

import android.content.Context;

import com.welvitia.documents.AbstractDocumentDataManager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.CoreDataManager;
import com.welvitia.utils.StringUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * Saves and loads page context values
 */
public class PageContextDataManager extends AbstractDocumentDataManager<PageContextItemModel> {

    public PageContextDataManager(Context context) {
        super(context);
    }

    /**
     * Returns the updated or newly built model, or null when the query throws SQLException.
     */
    public PageContextItemModel save(String epubUid, String key, String value) {


        try {
            QueryBuilder query = getDao().queryBuilder();

            // The eq/and/eq sequence builds a single AND of three equalities, so a row matches
            // only when the user, the book and the key all agree.
            Where where = query.where();
            where.eq("userUid", CoreDataManager.getInstance().getConnectedUser().UIDUser);
            where.and();
            where.eq("epubUid", epubUid);
            where.and();
            where.eq("key", key);

            PreparedQuery prepare = query.prepare();
            List<PageContextItemModel> read = getDao().query(prepare);

            if (read.size() > 0) {

                // The loop returns on its first pass, so only the first matching row gets the new
                // value; any further duplicates keep their old values.
                for (PageContextItemModel itemModel : read) {
                    itemModel.setValue(value);

                    push(itemModel);

                    return itemModel;
                }

            } else {

                PageContextItemModel pageContextItemModel = newItem();
                pageContextItemModel.setUserUid(CoreDataManager.getInstance().getConnectedUser().UIDUser);
                pageContextItemModel.setEpubEan(epubUid);
                pageContextItemModel.setKey(key);
                pageContextItemModel.setValue(value);

                // After the inherited create, the in-memory items list is emptied.
                create(pageContextItemModel);
                items.clear();

                return pageContextItemModel;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public RuntimeExceptionDao getDao() {
        // The DAO is built once from the inherited orm and reused on later calls.
        if (dao == null) {
            dao = orm.getRuntimeExceptionDao(PageContextItemModel.class);
        }

        return dao;
    }

    @Override
    protected PageContextItemModel newItem() {
        return new PageContextItemModel();
    }

    public PageContextItemModel load(String epubUid, String key) {
        try {
            QueryBuilder query = getDao().queryBuilder();

            Where where = query.where();
            where.eq("userUid", CoreDataManager.getInstance().getConnectedUser().UIDUser);
            where.and();
            where.eq("epubUid", epubUid);
            where.and();
            where.eq("key", key);

            PreparedQuery prepare = query.prepare();
            List<PageContextItemModel> unitePageContexts = getDao().query(prepare);
            // Returns the first matching row, or null when none match; unlike save, an
            // SQLException here is rethrown unchecked.
            if (unitePageContexts.size() > 0) {
                for (PageContextItemModel unitePageContext : unitePageContexts) {
                    return unitePageContext;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        return null;
    }

    public List<PageContextItemModel> getAll(String epubUid) {
        List<PageContextItemModel> removable = null;

        try {
            QueryBuilder query = getDao().queryBuilder();

            Where where = query.where();
            where.eq("userUid", CoreDataManager.getInstance().getConnectedUser().UIDUser);
            // When StringUtils.isSet rejects epubUid, only the user filter applies and the result
            // spans every book; a query failure returns null.
            if(StringUtils.isSet(epubUid)) {
                where.and();
                where.eq("epubUid", epubUid);
            }

            PreparedQuery prepare = query.prepare();
            removable = getDao().query(prepare);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return removable;
    }

    @Override
    public String getThumbnailPathFor(AbstractDocumentItemModel item) {
        return null;
    }
}

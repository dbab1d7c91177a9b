/*
 * Stores per-user, per-book key/value contexts, such as the page last reached in a book. save,
 * load and getAll all filter on the UID of the user returned by CoreDataManager's
 * getConnectedUser, so a connected user must be available before calling them. save updates the
 * first matching row or creates a new one, load returns the first match, and getAll lists the
 * user's contexts, optionally limited to one book.
 */
package com.welvitia.v9.legacy.documents.pagecontext;

import android.content.Context;

import com.welvitia.v9.legacy.documents.AbstractDocumentDataManager;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;
import com.welvitia.v9.legacy.documents.CoreDataManager;
import com.welvitia.v9.utils.StringUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

/**
 * DataManager de gestion des données sur un contexte de page ou le mémorisation de la page courrante pour chaque livre et chaque utilisateur
 *
 * @see PageContextItemModel
 * @see AbstractDocumentDataManager
 */
public class PageContextDataManager extends AbstractDocumentDataManager<PageContextItemModel> {
    public PageContextDataManager(Context context) {
        super(context);
    }

    /**
     * Works as an upsert keyed on user, book and key. A SQLException raised while building or
     * running the query is printed, and the method then returns null.
     */
    public PageContextItemModel save(String stringEpubUid, String key, String value) {
        PageContextItemModel itemModel = null;
        try {
            QueryBuilder<PageContextItemModel, Integer> mQueryBuider = getDao().queryBuilder();
            Where<PageContextItemModel, Integer> where = mQueryBuider.where();
            where.eq("userUid", CoreDataManager.getInstance().getConnectedUser().UIDUser);
            where.and();
            where.eq("epubUid", stringEpubUid);
            where.and();
            where.eq("key", key);
            PreparedQuery<PageContextItemModel> mPreparedQuery = mQueryBuider.prepare();
            List<PageContextItemModel> list = getDao().query(mPreparedQuery);

            //si le context n'existe pas on le crée
            if (list.size() <= 0) {
                // When no row matches, a new item is filled with the user, book, key and value and
                // created. The inherited items list is then emptied.
                itemModel = newItem();
                itemModel.setUserUid(CoreDataManager.getInstance().getConnectedUser().UIDUser);
                itemModel.setEpubEan(stringEpubUid);
                itemModel.setKey(key);
                itemModel.setValue(value);
                create(itemModel);
                items.clear();
            } else {
                // seul le premier contexte trouvé est mis à jour
                for (PageContextItemModel item : list) {
                    item.setValue(value);
                    push(item);
                    itemModel = item;
                    break;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return itemModel;
    }

    @Override
    public RuntimeExceptionDao getDao() {
        if (dao == null) {
            // Lazily created and cached like the other managers' DAOs, but declared with a raw
            // type.
            dao = orm.getRuntimeExceptionDao(PageContextItemModel.class);
        }
        return dao;
    }

    @Override
    protected PageContextItemModel newItem() {
        return new PageContextItemModel();
    }

    @Override
    public String getThumbnailPathFor(AbstractDocumentItemModel item) {
        // Page contexts have no preview image, so no path is given.
        return null;
    }

    /**
     * Uses the same three-field filter as save and returns the first matching row, or null when
     * none matches. Unlike save and getAll, it rethrows a SQLException wrapped in a
     * RuntimeException after printing it.
     */
    public PageContextItemModel load(String stringEpubUid, String key) {
        try {
            QueryBuilder<PageContextItemModel, Integer> mQueryBuider = getDao().queryBuilder();
            Where<PageContextItemModel, Integer> where = mQueryBuider.where();
            where.eq("userUid", CoreDataManager.getInstance().getConnectedUser().UIDUser);
            where.and();
            where.eq("epubUid", stringEpubUid);
            where.and();
            where.eq("key", key);
            PreparedQuery<PageContextItemModel> mPreparedQuery = mQueryBuider.prepare();
            List<PageContextItemModel> list = getDao().query(mPreparedQuery);
            if(list.size()>0){
                for (PageContextItemModel item: list) {
                    return item;
                }
            } return null;
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * When stringEpubUid is not set according to StringUtils.isSet, only the user filter applies
     * and the result covers every book. Otherwise the result is limited to that book. After a
     * SQLException the result is null rather than an empty list.
     */
    public List<PageContextItemModel> getAll(String stringEpubUid) {
        try {
            QueryBuilder<PageContextItemModel, Integer> mQueryBuider = getDao().queryBuilder();
            Where<PageContextItemModel, Integer> where = mQueryBuider.where();
            where.eq("userUid", CoreDataManager.getInstance().getConnectedUser().UIDUser);
            if (StringUtils.isSet(stringEpubUid)) {
                where.and();
                where.eq("epubUid", stringEpubUid);
            }
            PreparedQuery<PageContextItemModel> mPreparedQuery = mQueryBuider.prepare();

            return getDao().query(mPreparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }
}

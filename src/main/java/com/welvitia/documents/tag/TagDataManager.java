/*
 * Manages tags stored through ORMLite on top of DatabaseHelper. create inserts a new tag and then
 * reloads the in-memory list, and read looks a tag up by id in that list without querying the
 * database. The list is filled only by reloadAll, which create also calls.
 */
package com.welvitia.documents.tag;

import android.content.Context;

import com.welvitia.db.DatabaseHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

public class TagDataManager extends DatabaseHelper {

    protected RuntimeExceptionDao<TagItemModel, Integer> dao;
    protected List<TagItemModel> items;

    public TagDataManager(Context context, String databaseName, String dbPath) {
        super(context, databaseName, dbPath);
    }

    /**
     * Passes an empty database name and path on to DatabaseHelper.
     */
    public TagDataManager(Context context) {
        super(context, "", "");
    }

    public TagItemModel create(String name) {
        TagItemModel item = new TagItemModel(name);
        RuntimeExceptionDao<TagItemModel, Integer> dao = getDao();
        dao.create(item);
        reloadAll();
        return item;
    }

    public RuntimeExceptionDao<TagItemModel, Integer> getDao() {
        if (dao == null) {
            dao = orm.getRuntimeExceptionDao(TagItemModel.class);
        }
        return dao;
    }

    /**
     * Replaces the cached list with every row of the table.
     */
    public void reloadAll() {
        items = getDao().queryForAll();
    }

    /**
     * Needs create or reloadAll to have run first, because items stays null until then; returns
     * null when no tag has the id.
     */
    public TagItemModel read(int id) {
        for (TagItemModel item : items) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

}

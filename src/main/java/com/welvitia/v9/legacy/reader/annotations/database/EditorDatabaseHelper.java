package com.welvitia.v9.legacy.reader.annotations.database;

import android.content.Context;

import com.welvitia.v9.legacy.db.DatabaseHelper;
import com.welvitia.v9.legacy.reader.annotations.database.dao.BookDao;
import com.welvitia.v9.legacy.reader.annotations.database.dao.BookmarkItemDao;
import com.welvitia.v9.legacy.reader.annotations.database.dao.CaptureItemDao;
import com.welvitia.v9.legacy.reader.annotations.database.dao.PageDao;
import com.welvitia.v9.legacy.reader.annotations.database.dao.RecordingItemDao;

import java.sql.SQLException;

/**
 * Opens the "datas.db" database at schema version 12 through the parent helper. Each DAO is
 * created on first request and then reused until close() runs.
 */
public class EditorDatabaseHelper extends DatabaseHelper.OrmHelper {

    /**
     * Constants.
     */
    public static final String DATABASE_NAME_V4 = "editor.db";

    /**
     * Fields.
     */
    private BookDao bookDao;
    private PageDao pageDao;
    private CaptureItemDao captureItemDao;
    private RecordingItemDao recordingItemDao;
    private BookmarkItemDao bookmarkItemDao;

    //-- Constructor --//

    public EditorDatabaseHelper(final Context context) {
        super(context,"datas.db", null, 12);
    }

    /**
     * Gets book dao.
     *
     * @return book dao.
     * @throws SQLException from dao constructor.
     */
    public BookDao getBookDao() throws SQLException {
        // This null check has no lock. Concurrent first calls can each construct a DAO, and only
        // the last one assigned is kept.
        if (bookDao == null) {
            bookDao = new BookDao(getConnectionSource());
        }
        return bookDao;
    }

    /**
     * Gets page dao.
     *
     * @return page dao.
     * @throws SQLException from dao constructor.
     */
    public PageDao getPageDao() throws SQLException {
        if (pageDao == null) {
            pageDao = new PageDao(getConnectionSource());
        }
        return pageDao;
    }

    /**
     * Gets capture item dao.
     *
     * @return capture item dao.
     * @throws SQLException from dao constructor.
     */

    public CaptureItemDao getCaptureItemDao() throws SQLException {
        if (captureItemDao == null) {
            captureItemDao = new CaptureItemDao(getConnectionSource());
        }
        return captureItemDao;
    }

    /**
     * Gets recording item dao.
     *
     * @return recording item dao.
     * @throws SQLException from dao constructor.
     */
    public RecordingItemDao getRecordingItemDao() throws SQLException {
        if (recordingItemDao == null) {
            recordingItemDao = new RecordingItemDao(getConnectionSource());
        }
        return recordingItemDao;
    }
    /**
     * Gets bookmark item dao.
     *
     * @return bookmark item dao.
     * @throws SQLException from dao constructor.
     */
    public BookmarkItemDao getBookmarkItemDao() throws SQLException {
        if (bookmarkItemDao == null) {
            bookmarkItemDao = new BookmarkItemDao(getConnectionSource());
        }
        return bookmarkItemDao;
    }
    @Override
    public void close() {
        // Clearing the cached DAOs makes the next getter build new ones from
        // getConnectionSource(). Otherwise a caller could get a DAO created before the close.
        super.close();

        bookDao = null;
        pageDao = null;
        captureItemDao = null;
        recordingItemDao = null;
        bookmarkItemDao = null;
    }
}

/*
 * Opens the annotation database through the app's ORM helper base and hands out one DAO per
 * annotation table. Each DAO is built lazily from the shared connection source on first request
 * and then reused. close releases the connections and drops every cached DAO, so the next getter
 * call builds a fresh one from a new connection source.
 */
package com.welvitia.reader.annotations.database;

import android.content.Context;

import com.welvitia.db.DatabaseHelper;
import com.welvitia.reader.annotations.database.dao.BookDao;
import com.welvitia.reader.annotations.database.dao.BookmarkItemDao;
import com.welvitia.reader.annotations.database.dao.CaptureItemDao;
import com.welvitia.reader.annotations.database.dao.PageDao;
import com.welvitia.reader.annotations.database.dao.RecordingItemDao;

import java.sql.SQLException;

/**
 * Database helper that provides the annotation DAOs.
 */
public class EditorDatabaseHelper extends DatabaseHelper.OrmHelper {

    // Database data
    public static final String DATABASE_NAME_V4 = "editor.db";
    private static final String DATABASE_NAME = "datas.db";
    /**
     * Schema version passed to the base helper together with the DATABASE_NAME file.
     */
    private static final int DATABASE_VERSION = 10;

    // Defined DAO
    private BookDao bookDao;
    private PageDao pageDao;
    private CaptureItemDao captureItemDao;
    private RecordingItemDao recordingItemDao;
    private BookmarkItemDao bookmarkItemDao;

    public EditorDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public BookDao getBookDao() throws SQLException {
        // Building a DAO can throw SQLException, which reaches the caller; a failed build leaves
        // the field null, so the next call tries again.
        if (bookDao == null) {
            bookDao = new BookDao(getConnectionSource());
        }
        return bookDao;
    }

    public PageDao getPageDao() throws SQLException {
        if (pageDao == null) {
            pageDao = new PageDao(getConnectionSource());
        }
        return pageDao;
    }

    public CaptureItemDao getCaptureItemDao() throws SQLException {
        if (captureItemDao == null) {
            captureItemDao = new CaptureItemDao(getConnectionSource());
        }
        return captureItemDao;
    }

    public RecordingItemDao getRecordingItemDao() throws SQLException {
        if (recordingItemDao == null) {
            recordingItemDao = new RecordingItemDao(getConnectionSource());
        }
        return recordingItemDao;
    }

    public BookmarkItemDao getBookmarkItemDao() throws SQLException {
        if (bookmarkItemDao == null) {
            bookmarkItemDao = new BookmarkItemDao(getConnectionSource());
        }
        return bookmarkItemDao;
    }

    /**
     * Close the database connections and clear any cached DAOs.
     */
    @Override
    public void close() {
        // The base close runs first; clearing the fields afterwards stops a later getter from
        // returning a DAO bound to the closed connection source.
        super.close();
        bookDao = null;
        pageDao = null;
        captureItemDao = null;
        recordingItemDao = null;
        bookmarkItemDao = null;
    }

}

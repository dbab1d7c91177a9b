/*
 * Gives table-specific data classes a shared base over one SQLite file, DATABASE_NAME, plus static
 * helpers that format and parse date strings and build ALTER TABLE statements. The nested
 * OrmHelper, an OrmLite open helper, creates the full schema on a fresh install and migrates older
 * files step by step up to DATABASE_VERSION. Each subclass instance passes a table name and id
 * column to the constructor, which builds its own OrmHelper. open() must run before any query or
 * write method, because all of them use the bdd handle it sets. The protected query, insert,
 * update and remove methods then act on that one table, matching rows by the id column.
 */
package com.welvitia.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvitia.comparator.ComparatorEntity;
import com.welvitia.db.entities.FTSPageContentEntity;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.documents.folder.FolderItemModel;
import com.welvitia.documents.graphic.GraphicItemModel;
import com.welvitia.documents.note.NoteItemModel;
import com.welvitia.documents.pagecontext.PageContextItemModel;
import com.welvitia.documents.resources.ResourceItemEntity;
import com.welvitia.documents.tag.TagItemModel;
import com.welvitia.reader.annotations.database.model.BookEntity;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.reader.annotations.database.model.PageEntity;
import com.welvitia.reader.annotations.database.model.RecordingItemEntity;
import com.welvitia.scoring.DBScore;
import com.welvitia.utils.ThreadUtils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * DatabaseHelper Classe de base pour la gestion de la base de donnée
 */
@SuppressLint("SimpleDateFormat")
public abstract class DatabaseHelper {
    /**
     * Both values go to every OrmHelper; raising DATABASE_VERSION makes the open helper call
     * onUpgrade with the file's stored version as oldVersion.
     */
    public final static String DATABASE_NAME = "datas.db";
    public final static int DATABASE_VERSION = 10;

    /**
     * Thresholds for the steps in onUpgrade: a step runs when oldVersion is below its constant, so
     * a file at version 4 runs the steps guarded by VERSION_5 and every later one, in order.
     */
    private final static int VERSION_2 = 2;
    private final static int VERSION_3 = 3;
    private final static int VERSION_4 = 4;
    private final static int VERSION_5 = 5;
    private final static int VERSION_6 = 6;
    private final static int VERSION_7 = 7;
    private final static int VERSION_8 = 8;
    private final static int VERSION_9 = 9;
    private final static int VERSION_10 = 10;

    /**
     * open() tries this many times, 100 ms apart, so it waits about one second in all before
     * giving up.
     */
    static final int NUMBER_OF_RETRIES = 10;

    protected Context context;
    protected OrmHelper orm;

    /**
     * Stays null until open() succeeds; tableName and colId are set once by the constructor and
     * used in every WHERE clause built below.
     */
    private SQLiteDatabase bdd;
    private String tableName;
    private String colId;

    /**
     * Returns the date as "yyyy-MM-dd HH:mm:ss" in the default time zone and locale, or null for a
     * null date. A new formatter per call means no formatter instance is shared between threads.
     */
    public static String format(Date date) {
        if (date != null) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return df.format(date);
        }
        return null;
    }

    /**
     * Tries three patterns in order and returns the first successful result, or null when none
     * matches or the input is null. The date-only pattern comes last because parsing may stop
     * before the end of the text, so it would also accept the start of a full timestamp and drop
     * its time.
     */
    public static Date parse(String timeStr) {
        if (timeStr != null) {
            Date date = parse(timeStr, "yyyy-MM-dd HH:mm:ss");
            if (date == null) {
                date = parse(timeStr, "EEE, d MMM yyyy HH:mm:ss z");
            }
            if (date == null) {
                date = parse(timeStr, "yyyy-MM-dd");
            }
            return date;
        }
        return null;
    }

    /**
     * Any exception, including a ParseException, yields null so the caller can try the next
     * pattern; Locale.US makes day and month names parse in English.
     */
    private static Date parse(String timeStr, String format) {
        Date date = null;
        try {
            SimpleDateFormat df = new SimpleDateFormat(format, Locale.US);
            date = df.parse(timeStr);
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * Open helper for DATABASE_NAME; onCreate and onUpgrade run inside getWritableDatabase, called
     * from open().
     */
    public static class OrmHelper extends OrmLiteSqliteOpenHelper {
        public OrmHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
            super(context, databaseName, factory, databaseVersion);
        }

        /**
         * Copies every row of five tables from editor.db, in the same directory as this database,
         * into same-named tables here, then fills columns the old rows lack. Runs synchronized on
         * this helper. If editor.db cannot be opened, the exception leaves this method before the
         * UPDATE statements and reaches the catch in onUpgrade.
         */
        private void updateDatabaseDataV2_V3(SQLiteDatabase db) {
            synchronized (this) {
                Log.d(OrmHelper.class.getName(), "updateDatabaseDataV2_V3");
                String editorDbPath = (new File(db.getPath())).getParent() + File.separator + "editor.db";
                Log.d(OrmHelper.class.getName(), "editorDbPath:" + editorDbPath);

                SQLiteDatabase editorDb = SQLiteDatabase.openDatabase(editorDbPath, null, SQLiteDatabase.OPEN_READONLY);

                // Rows are keyed by the source column names, so each of these tables must exist
                // here with columns of the same names.
                String[] allTables = {"books", "pages", "captures", "recordings", "bookmark"};

                if (editorDb != null) {
                    try {
                    for (String tableName : allTables) {
                        // One transaction per table; the cursor is closed in finally even when the
                        // copy fails.
                        Cursor c = editorDb.query(tableName, null, null, null, null, null, null);
                        try {
                        db.beginTransaction();
                        try {
                        while (c.moveToNext()) {
                            ContentValues values = new ContentValues();
                            for (int i = 0; i < c.getColumnCount(); i++) {
                                // Each cell is copied by its own storage type, so a column may
                                // hold mixed types from row to row.
                                switch (c.getType(i)) {
                                    case Cursor.FIELD_TYPE_NULL:
                                        values.putNull(c.getColumnName(i));
                                        break;
                                    case Cursor.FIELD_TYPE_INTEGER:
                                        values.put(c.getColumnName(i), c.getLong(i));
                                        break;
                                    case Cursor.FIELD_TYPE_FLOAT:
                                        values.put(c.getColumnName(i), c.getFloat(i));
                                        break;
                                    case Cursor.FIELD_TYPE_STRING:
                                        values.put(c.getColumnName(i), c.getString(i));
                                        break;
                                    case Cursor.FIELD_TYPE_BLOB:
                                        values.put(c.getColumnName(i), c.getBlob(i));
                                        break;
                                    default:
                                        break;
                                }
                            }

                            // A row that fails to insert, such as one with a duplicate key, is
                            // logged and skipped so the remaining rows still copy and the
                            // transaction still commits.
                            try {
                                db.insertOrThrow(tableName, null, values);
                            } catch (android.database.SQLException e) {
                                Log.d(OrmHelper.class.getName(), "SQLException:" + e.toString());
                            }
                        }
                        // Marks the table's transaction as committed; if an exception escapes the
                        // loop instead, endTransaction rolls back only this table, and tables
                        // copied earlier stay.
                        db.setTransactionSuccessful();
                        } finally {
                        db.endTransaction();
                        }
                        } finally {
                        c.close();
                        }

                    }
                    } finally {
                    editorDb.close();
                    }
                }
                // Sets each bookmark's userUid from a users_epubs row with the same epub whose
                // bookrmaked_pages text contains the page index as a substring; with no such row
                // the value becomes NULL.
                db.execSQL("update bookmark set userUid = (select distinct user_uid from users_epubs u where u.epub_uid = bookmark.epud_uid and u.bookrmaked_pages like '%'||bookmark.page_index||'%')");
                // Copied rows with no value in data_in_carttable get 1; rows that already have one
                // are left as they are.
                db.execSQL("update captures set data_in_carttable = 1 where data_in_carttable is null");
                db.execSQL("update pages set data_in_carttable = 1 where data_in_carttable is null");
            }
        }


        /**
         * Runs only when the file does not exist yet and builds the latest schema directly, so no
         * onUpgrade step runs on a fresh install. A column or table added by a new upgrade step
         * must also be added here, or new installs will lack it.
         */
        @Override
        public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
            try {
                Log.i(OrmHelper.class.getName(), "onCreate");
                db.execSQL("CREATE TABLE users " +
                        "(uid TEXT PRIMARY KEY," +
                        " username TEXT," +
                        "password TEXT," +
                        "account_type TEXT," +
                        "first_name TEXT," +
                        "last_name TEXT," +
                        "email TEXT," +
                        "is_connected INTEGER DEFAULT 0," +
                        "last_connected INTEGER," +
                        "user_token INTEGER DEFAULT 0," +
                        "role TEXT," +
                        "school_uai TEXT," +
                        "secondary_server TEXT" +
                        ");");


                db.execSQL("CREATE TABLE epubs" +
                        " (UID TEXT PRIMARY KEY NOT NULL," +
                        " ean TEXT NOT NULL," +
                        " title TEXT," +
                        "url TEXT," +
                        "name TEXT," +
                        "token TEXT," +
                        "downloaded INTEGER," +
                        "size INTEGER," +
                        "cover TEXT," +
                        "editors TEXT," +
                        "authors TEXT," +
                        "categories TEXT," +
                        "date_modified TEXT," +
                        "has_update INTEGER," +
                        "reader_label TEXT," +
                        " one_click INTEGER," +
                        "version TEXT," +
                        " update_date TEXT," +
                        "update_infos TEXT," +
                        " update_url TEXT," +
                        "s_version TEXT," +
                        " s_update_date TEXT," +
                        " s_update_infos TEXT," +
                        " s_update_url TEXT" +
                        ");");

                // Links users to epubs; one row per user and epub pair, with a generated integer
                // key.
                db.execSQL("CREATE TABLE users_epubs (" +
                        "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                        " user_uid TEXT NOT NULL," +
                        "epub_uid TEXT NOT NULL," +
                        "status TEXT," +
                        "saved_context TEXT," +
                        "bookrmaked_pages TEXT," +
                        "license TEXT," +
                        "epub_position INTEGER," +
                        " FOREIGN KEY (user_uid) REFERENCES users (uid), " +
                        " FOREIGN KEY (epub_uid) REFERENCES epubs (UID) " +
                        ");");


                db.execSQL("CREATE TABLE statistics" +
                        " (userid TEXT," +
                        " ean TEXT," +
                        " schooleai TEXT,usertype TEXT,installed INTEGER,downloads INTEGER,fails INTEGER,viewconnected INTEGER,viewdisconnected INTEGER" +
                        ");");


                // These tables are built from the entity classes' ORM annotations; TableUtils
                // reports failures as java.sql.SQLException, caught below.
                TableUtils.createTable(connectionSource, NoteItemModel.class);
                TableUtils.createTable(connectionSource, GraphicItemModel.class);
                TableUtils.createTable(connectionSource, FolderItemModel.class);
                TableUtils.createTable(connectionSource, TagItemModel.class);
                TableUtils.createTable(connectionSource, PageContextItemModel.class);
                TableUtils.createTable(connectionSource, ResourceTable.DBResourceAlternative.class);
                TableUtils.createTable(connectionSource, ComparatorEntity.class);
                TableUtils.createTable(connectionSource, DBScore.class);
                TableUtils.createTable(connectionSource, BookEntity.class);
                TableUtils.createTable(connectionSource, PageEntity.class);
                TableUtils.createTable(connectionSource, CaptureItemEntity.class);
                TableUtils.createTable(connectionSource, RecordingItemEntity.class);
                TableUtils.createTable(connectionSource, BookmarkItemModel.class);
                TableUtils.createTable(connectionSource, ResourceItemEntity.class);
                TableUtils.createTable(connectionSource, FTSPageContentEntity.class);


                db.execSQL("CREATE TABLE plugins " +
                        "(UID TEXT PRIMARY KEY NOT NULL," +
                        " name TEXT," +
                        " package_url TEXT," +
                        "launcher_url TEXT," +
                        "version INTEGER," +
                        "readonly INTEGER," +
                        "installed INTEGER," +
                        "installed_version INTEGER," +
                        "hermioneversion TEXT,hermionecreationdate TEXT,hermioneupdatedate TEXT," +
                        "hermionev INTEGER,hermioneid TEXT,metadata TEXT);");

                db.execSQL("CREATE TABLE contents (UUID TEXT PRIMARY KEY NOT NULL," +
                        " title TEXT," +
                        " ean TEXT," +
                        "id TEXT," +
                        "source TEXT," +
                        "type TEXT," +
                        "booktitle TEXT," +
                        "contentype TEXT," +
                        "url TEXT," +
                        "data TEXT," +
                        "usr TEXT" +
                        ");");


            } catch (java.sql.SQLException e) {
                // Rethrowing makes creation fail as a whole; the open helper runs onCreate inside
                // a transaction, so the partial schema is rolled back and the database does not
                // open.
                Log.e(OrmHelper.class.getName(), "Can't create database", e);
                throw new RuntimeException(e);
            }
        }

        /**
         * Each step sits in its own try and only logs failures, so later steps still run and the
         * stored version still moves to newVersion. Steps run in ascending order; a new step
         * belongs at the end under a new threshold, with the same change made in onCreate.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
            Log.i(OrmHelper.class.getName(), "onUpgrade(oldVersion = " + oldVersion + ", newVersion = " + newVersion + ")");
            // From version 1, every user is marked as not connected before the new columns and
            // tables are added.
            if (oldVersion < VERSION_2) {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("is_connected", 0);
                    db.update("users", cv, null, null);
                    db.execSQL(DatabaseHelper.getAddColumnString("users", "role", ColumnType.TEXT));
                    db.execSQL(DatabaseHelper.getAddColumnString("epubs", "reader_label", ColumnType.TEXT));
                    TableUtils.createTable(connectionSource, ResourceTable.DBResourceAlternative.class);
                    TableUtils.createTable(connectionSource, ComparatorEntity.class);
                    TableUtils.createTable(connectionSource, DBScore.class);

                } catch (Exception e) {
                    Log.e(OrmHelper.class.getName(), "error upgrading db V2 " + DATABASE_NAME + "from ver " + oldVersion, e);
                }
            }

            if (oldVersion < VERSION_3) {
                try {
                    TableUtils.createTable(connectionSource, BookEntity.class);
                    TableUtils.createTable(connectionSource, PageEntity.class);
                    TableUtils.createTable(connectionSource, CaptureItemEntity.class);
                    TableUtils.createTable(connectionSource, RecordingItemEntity.class);
                    TableUtils.createTable(connectionSource, BookmarkItemModel.class);
                } catch (Exception e) {
                    Log.e(OrmHelper.class.getName(), "error upgrading db V3 " + DATABASE_NAME + "from ver " + oldVersion, e);
                }
            }

            // The ResourceItemEntity table is created before the editor.db import, so a failed
            // import leaves the table in place.
            if (oldVersion < VERSION_4) {
                try {
                    TableUtils.createTable(connectionSource, ResourceItemEntity.class);
                    updateDatabaseDataV2_V3(db);
                } catch (Exception e) {
                    Log.e(OrmHelper.class.getName(), "error upgrading db V4 " + DATABASE_NAME + "from ver " + oldVersion, e);
                }
            }

            if (oldVersion < VERSION_5) {
                try {
                    TableUtils.createTable(connectionSource, FTSPageContentEntity.class);
                } catch (Exception e) {
                    Log.e(OrmHelper.class.getName(), "error upgrading db V5 " + DATABASE_NAME + "from ver " + oldVersion, e);
                }
            }

            // Each statement has its own try, so a failed ADD COLUMN or drop does not stop the FTS
            // table from being recreated. Dropping and recreating discards all indexed page
            // content.
            if (oldVersion < VERSION_7) {
                try {
                    db.execSQL(DatabaseHelper.getAddColumnString("epubs", "one_click", ColumnType.INTEGER));
                } catch (Exception e) {
                    Log.e(OrmHelper.class.getName(), "error upgrading db V7 " + DATABASE_NAME + "from ver " + oldVersion, e);
                }

                try {
                    // The true flag makes TableUtils ignore errors, such as the table not
                    // existing.
                    TableUtils.dropTable(connectionSource, FTSPageContentEntity.class, true);
                } catch (Exception e) {
                    Log.e(OrmHelper.class.getName(), "error upgrading db V7 " + DATABASE_NAME + "from ver " + oldVersion, e);
                }

                try {
                    TableUtils.createTable(connectionSource, FTSPageContentEntity.class);
                } catch (Exception e) {
                    Log.e(OrmHelper.class.getName(), "error upgrading db V7 " + DATABASE_NAME + "from ver " + oldVersion, e);
                }
            }

            // Same definition as the plugins table in onCreate, so upgraded and fresh files match.
            if (oldVersion < VERSION_8) {
                try {
                    db.execSQL("CREATE TABLE plugins (UID TEXT PRIMARY KEY NOT NULL," +
                            " name TEXT," +
                            " package_url TEXT," +
                            "launcher_url TEXT," +
                            "version INTEGER," +
                            "readonly INTEGER," +
                            "installed INTEGER," +
                            "installed_version INTEGER," +
                            "hermioneversion TEXT,hermionecreationdate TEXT,hermioneupdatedate TEXT," +
                            "hermionev INTEGER,hermioneid TEXT,metadata TEXT);");
                } catch (Exception e) {
                    Log.e(OrmHelper.class.getName(), "error upgrading db V8 " + DATABASE_NAME + "from ver " + oldVersion, e);
                }
            }

            if (oldVersion < VERSION_8) {
                try {
                    db.execSQL("CREATE TABLE contents (UUID TEXT PRIMARY KEY NOT NULL," +
                            " title TEXT," +
                            " ean TEXT," +
                            "id TEXT," +
                            "source TEXT," +
                            "type TEXT," +
                            "booktitle TEXT," +
                            "contentype TEXT," +
                            "url TEXT," +
                            "data TEXT," +
                            "usr TEXT" +
                            ");");
                } catch (Exception e) {
                    Log.e(OrmHelper.class.getName(), "error upgrading db V8 " + DATABASE_NAME + "from ver " + oldVersion, e);
                }
            }


            // Separate tries so an error on the first column does not stop the second from being
            // added.
            if (oldVersion < VERSION_9) {
                try {
                    db.execSQL(DatabaseHelper.getAddColumnString("users", "school_uai", ColumnType.TEXT));
                } catch (Exception e) {
                    Log.e(OrmHelper.class.getName(), "error upgrading db V9 " + DATABASE_NAME + "from ver " + oldVersion, e);
                }
                try {
                    db.execSQL(DatabaseHelper.getAddColumnString("users", "secondary_server", ColumnType.TEXT));
                } catch (Exception e) {
                    Log.e(OrmHelper.class.getName(), "error upgrading db V9 " + DATABASE_NAME + "from ver " + oldVersion, e);
                }
            }

            if (oldVersion < VERSION_10) {
                try {
                    db.execSQL("CREATE TABLE statistics" +
                            " (userid TEXT," +
                            " ean TEXT," +
                            " schooleai TEXT,usertype TEXT,installed INTEGER,downloads INTEGER,fails INTEGER,viewconnected INTEGER,viewdisconnected INTEGER" +
                            ");");
                } catch (Exception e) {
                    Log.e(OrmHelper.class.getName(), "error upgrading db V8 " + DATABASE_NAME + "from ver " + oldVersion, e);
                }
                // All eight columns share one try: the first failing statement skips the ones
                // after it.
                try {
                    db.execSQL(DatabaseHelper.getAddColumnString("epubs", "version", ColumnType.TEXT));
                    db.execSQL(DatabaseHelper.getAddColumnString("epubs", "update_date", ColumnType.TEXT));
                    db.execSQL(DatabaseHelper.getAddColumnString("epubs", "update_infos", ColumnType.TEXT));
                    db.execSQL(DatabaseHelper.getAddColumnString("epubs", "update_url", ColumnType.TEXT));
                    db.execSQL(DatabaseHelper.getAddColumnString("epubs", "s_version", ColumnType.TEXT));
                    db.execSQL(DatabaseHelper.getAddColumnString("epubs", "s_update_date", ColumnType.TEXT));
                    db.execSQL(DatabaseHelper.getAddColumnString("epubs", "s_update_infos", ColumnType.TEXT));
                    db.execSQL(DatabaseHelper.getAddColumnString("epubs", "s_update_url", ColumnType.TEXT));
                } catch (Exception e) {
                    Log.e(OrmHelper.class.getName(), "error upgrading db V7 " + DATABASE_NAME + "from ver " + oldVersion, e);
                }
            }


            Log.i(OrmHelper.class.getName(), "onUpgradeEnd()");
        }
    }

    /**
     * The constant's name() is written into the SQL as the column type.
     */
    public enum ColumnType {
        INTEGER, TEXT;
    }

    /**
     * Same statement as below, with no DEFAULT clause.
     */
    public static String getAddColumnString(String tableName, String columnName, ColumnType columnType) {
        return getAddColumnString(tableName, columnName, columnType, null);
    }

    /**
     * Builds the statement with String.format; a non-null defaultValue is inserted verbatim, so a
     * text default must carry its own quotes. Example: ("users", "role", TEXT) gives "ALTER TABLE
     * users ADD COLUMN role TEXT", and adding "0" gives "... role TEXT DEFAULT 0".
     */
    public static String getAddColumnString(String tableName, String columnName, ColumnType columnType, String defaultValue) {
        String sql;
        if (defaultValue == null) {
            sql = String.format("ALTER TABLE %s ADD COLUMN %s %s", tableName, columnName, columnType.name());
        } else {
            sql = String.format("ALTER TABLE %s ADD COLUMN %s %s DEFAULT %s", tableName, columnName, columnType.name(), defaultValue);
        }
        return sql;
    }

    /**
     * Does not open the database; each instance gets its own OrmHelper on the same file, and
     * open() must be called before use.
     */
    public DatabaseHelper(Context context, String tableName, String idName) {
        this.context = context;
        this.tableName = tableName;
        this.colId = idName;
        orm = new OrmHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Null until open() succeeds.
     */
    public SQLiteDatabase getBDD() {
        return bdd;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Retries getWritableDatabase up to NUMBER_OF_RETRIES times, sleeping 100 ms after each
     * failure. If every try fails, no exception is thrown and bdd keeps its previous value, null
     * on the first call, so callers can check isOpen(). The first successful call may run onCreate
     * or onUpgrade.
     */
    public void open() {
        int count = 0;
        while (count < NUMBER_OF_RETRIES) {
            try {
                bdd = orm.getWritableDatabase();
                break;
            } catch (Exception e) {
                ThreadUtils.sleep(100);
                count++;
            }
        }
    }

    /**
     * Closes the handle set by open(); bdd must have been assigned first.
     */
    public void close() {
        bdd.close();
    }

    /**
     * True only when a handle exists and has not been closed.
     */
    public boolean isOpen() {
        return bdd != null && bdd.isOpen();
    }

    /**
     * Runs a statement that returns no needed rows: moving to the first row makes the cursor
     * execute it, and the cursor is then closed in finally.
     */
    protected void rawQuery(String query) {
        Cursor c = bdd.rawQuery(query, null);
        try {
            c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * The id is turned into text with String.valueOf and bound as a parameter; the caller owns and
     * must close the returned cursor.
     */
    protected Cursor getById(String[] columns, Object id) {
        Cursor cursor = bdd.query(tableName, columns, colId + " = ?", new String[]{String.valueOf(id)}, null, null, null);
        return cursor;
    }

    /**
     * The value is bound to LIKE, so the caller supplies any wildcards, as in "abc%" for a prefix
     * match; the caller closes the cursor.
     */
    protected Cursor query(String[] columns, String constraintCol, String constraint) {
        Cursor cursor = bdd.query(tableName, columns, constraintCol + " LIKE ?", new String[]{constraint}, null, null, null);
        return cursor;
    }

    /**
     * The int is concatenated into the clause, so constraintCol "status" with 2 gives "status =
     * 2"; the caller closes the cursor.
     */
    protected Cursor query(String[] columns, String constraintCol, int constraint) {
        Cursor cursor = bdd.query(tableName, columns, constraintCol + " = " + constraint, null, null, null, null);
        return cursor;
    }

    /**
     * A null distinct picks the overload without the flag; otherwise the Boolean is unboxed and
     * passed on. The caller closes the cursor.
     */
    protected Cursor query(Boolean distinct, String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
                           String orderBy, String limit) {
        Cursor cursor;
        if (distinct == null) {
            cursor = bdd.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        } else {
            cursor = bdd.query(distinct, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        }

        return cursor;
    }

    /**
     * Returns every row in table order; the caller closes the cursor.
     */
    protected Cursor queryAll(String[] columns) {
        Cursor cursor = bdd.query(tableName, columns, null, null, null, null, null);
        return cursor;
    }

    /**
     * Same as above, sorted by the given ORDER BY text.
     */
    protected Cursor queryAll(String[] columns, String orderBy) {
        Cursor cursor = bdd.query(tableName, columns, null, null, null, null, orderBy);
        return cursor;
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    protected long insert(ContentValues values) {
        return bdd.insert(tableName, null, values);
    }

    /**
     * Updates rows whose id column equals the value as text, and returns how many rows changed.
     */
    protected int update(Object colIdValue, ContentValues values) {
        return bdd.update(tableName, values, colId + " = ?", new String[]{String.valueOf(colIdValue)});
    }

    /**
     * With no WHERE clause the values are written to every row of the table.
     */
    protected int updateAll(ContentValues valuesContent) {
        return bdd.update(tableName, valuesContent, null, null);
    }

    /**
     * Deletes rows whose id column equals the value as text and returns how many were removed;
     * unlike the other helpers this one is public.
     */
    public int remove(Object colRefValue) {
        return bdd.delete(tableName, colId + " = ?", new String[]{String.valueOf(colRefValue)});
    }

}

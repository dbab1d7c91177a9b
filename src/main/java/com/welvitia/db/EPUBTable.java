/*
 * Maps EPUBInfo objects to and from rows of the epubs SQLite table, building on the DatabaseHelper
 * base for querying, inserting and opening or closing the connection. The static helpers each
 * create a table object, call open(), run one operation and call close(), which is the call order
 * instance methods rely on. Lookups select the columns in PROJECTION, and cursorToEpub hands only
 * the first row to EPUBInfo(Cursor), so the NUM_COL_* indexes must follow PROJECTION order. Writes
 * build ContentValues with text passed through SqlUtils.escape, and update() reads the stored row
 * first to decide the has_update flag.
 */
package com.welvitia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.welvitia.EPUB.EPUBInfo;
import com.dralavio.utils.SqlUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Classe d'accès à la base de donnée de type <code>Table</code> pour gérer la table
 * <code>epubs</code>.
 * <ul>
 * <li>Il propose les méthodes suivantes :
 * <ul>
 * <li>{@link #insert(EPUBInfo)} : Pour ajouter une <code>epub</code> dans la base de données
 * <li>{@link #update(EPUBInfo)} : Pour mettre à jour le <code>epub</code> dans la base de données selon une requête où
 * <code>epubInfo.uid = ?</code>
 * <li>{@link #getByEan(String)} : Pour obtenir une <code>epub</code> de la base de données selon une requête où
 * <code>epubInfo.ean = ?</code>
 * <li>{@link #getById(String)} : Pour obtenir une <code>epub</code> de la base de données selon une requête où
 * <code>epubInfo.uid = ?</code>
 * <li>{@link #getByName(String)} : Pour obtenir une <code>epub</code> de la base de données selon une requête où
 * <code>epubInfo.name = ?</code>
 * <li>{@link #getAll()} : Pour obtenir toutes les <code>epub</code> de la base de données
 * <li>{@link #getEpubInfo(Context, String)} : Pour obtenir une <code>epub</code> selon une requête épurée où
 * <code>epubInfo.ean = ?</code>
 * <li>{@link #insert(Context, EPUBInfo)} : Méthode statique d'insertion d'une <code>epub</code> dans
 * la base de données.
 * </ul>
 * </ul>
 * <br>
 * 
 * @see EPUBInfo
 */
public class EPUBTable extends DatabaseHelper {

  /**
   * Gates the column addition in performUpgrade; while it is true, every performUpgrade call tries
   * to add the one_click column.
   */
  static final boolean IS_ONE_CLICK_ENABLED = true;

  public static final String TABLE_NAME = "epubs";

  public static final String COL_UID = "UID";
  public static final String COL_EAN = "ean";
  public static final String COL_TITLE = "title";
  public static final String COL_NAME = "name";
  public static final String COL_URL = "url";
  public static final String COL_TOKEN = "token";
  public static final String COL_DOWNLOAD = "downloaded";
  public static final String COL_SIZE = "size";
  public static final String COL_COVER = "cover";
  public static final String COL_EDITORS = "editors";
  public static final String COL_AUTHORS = "authors";
  public static final String COL_CATEGORIES = "categories";
  public static final String COL_DATE_MODIFIED = "date_modified";
  public static final String COL_HAS_UPDATE = "has_update";
  public static final String COL_VERSION = "version";
  public static final String COL_UPDATE_DATE = "update_date";
  public static final String COL_UPDATE_INFOS = "update_infos";
  public static final String COL_UPDATE_URL = "update_url";
  public static final String COL_SERVER_VERSION = "s_version";
  public static final String COL_SERVER_UPDATE_DATE = "s_update_date";
  public static final String COL_SERVER_UPDATE_INFOS = "s_update_infos";
  public static final String COL_SERVER_UPDATE_URL = "s_update_url";
  public static final String COL_READER_LABEL = "reader_label";
  public static final String COL_ONE_CLICK = "one_click";

  /**
   * Indexes are positions in PROJECTION, not in the declaration order of the COL_ names above: url
   * is 3 and name is 4 here. Reordering PROJECTION without changing these shifts the values read
   * from the cursor.
   */
  public static final int NUM_COL_UID = 0;
  public static final int NUM_COL_EAN = 1;
  public static final int NUM_COL_TITLE = 2;
  public static final int NUM_COL_URL = 3;
  public static final int NUM_COL_NAME = 4;
  public static final int NUM_COL_TOKEN = 5;
  public static final int NUM_COL_DOWNLOAD = 6;
  public static final int NUM_COL_SIZE = 7;
  public static final int NUM_COL_COVER = 8;
  public static final int NUM_COL_EDITORS = 9;
  public static final int NUM_COL_AUTHORS = 10;
  public static final int NUM_COL_CATEGORIES = 11;
  public static final int NUM_COL_DATE_MODIFIED = 12;
  public static final int NUM_COL_HAS_UPDATE = 13;
  public static final int NUM_COL_READER_LABEL = 14;
  public static final int NUM_COL_ONE_CLICK = 15;
  public static final int NUM_COL_VERSION = 16;
  public static final int NUM_COL_UPDATE_DATE = 17;
  public static final int NUM_COL_UPDATE_INFOS = 18;
  public static final int NUM_COL_UPDATE_URL = 19;
  public static final int NUM_COL_SERVER_VERSION = 20;
  public static final int NUM_COL_SERVER_UPDATE_DATE = 21;
  public static final int NUM_COL_SERVER_UPDATE_INFOS = 22;
  public static final int NUM_COL_SERVER_UPDATE_URL = 23;
  /**
   * Its order matches both CREATE_BDD and the NUM_COL_* indexes, so a cursor from
   * query(PROJECTION, ...) can be read by fixed position.
   */
  private static final String[] PROJECTION = {COL_UID, COL_EAN, COL_TITLE, COL_URL, COL_NAME, COL_TOKEN, COL_DOWNLOAD, COL_SIZE, COL_COVER, COL_EDITORS, COL_AUTHORS, COL_CATEGORIES, COL_DATE_MODIFIED, COL_HAS_UPDATE, COL_READER_LABEL, COL_ONE_CLICK, COL_VERSION, COL_UPDATE_DATE, COL_UPDATE_INFOS, COL_UPDATE_URL, COL_SERVER_VERSION, COL_SERVER_UPDATE_DATE, COL_SERVER_UPDATE_INFOS, COL_SERVER_UPDATE_URL};

  /**
   * Only uid (primary key) and ean are NOT NULL; boolean flags such as downloaded, has_update and
   * one_click are stored as INTEGER 0 or 1.
   */
  public static final String CREATE_BDD = "CREATE TABLE " + TABLE_NAME + " ("
                                          + COL_UID + " TEXT PRIMARY KEY NOT NULL, "
                                          + COL_EAN + " TEXT NOT NULL, "
                                          + COL_TITLE + " TEXT,"
                                          + COL_URL + " TEXT,"
                                          + COL_NAME + " TEXT,"
                                          + COL_TOKEN + " TEXT,"
                                          + COL_DOWNLOAD + " INTEGER,"
                                          + COL_SIZE + " INTEGER,"
                                          + COL_COVER + " TEXT,"
                                          + COL_EDITORS + " TEXT,"
                                          + COL_AUTHORS + " TEXT,"
                                          + COL_CATEGORIES + " TEXT,"
                                          + COL_DATE_MODIFIED + " TEXT,"
                                          + COL_HAS_UPDATE + " INTEGER,"
                                          + COL_READER_LABEL + " TEXT, "
                                          + COL_ONE_CLICK + " INTEGER,"
                                          + COL_VERSION + " TEXT, "
                                          + COL_UPDATE_DATE + " TEXT,"
                                          + COL_UPDATE_INFOS + " TEXT, "
                                          + COL_UPDATE_URL + " TEXT,"
                                          + COL_SERVER_VERSION + " TEXT,"
                                          + COL_SERVER_UPDATE_DATE + " TEXT, "
                                          + COL_SERVER_UPDATE_INFOS + " TEXT,"
                                          + COL_SERVER_UPDATE_URL + " TEXT"
                                          + ");";

  /**
   * Passes the table name and uid as key column to the base class; no connection is opened until
   * open() is called.
   */
  public EPUBTable(Context context) {
    super(context, TABLE_NAME, COL_UID);
  }

  /**
   * Returns null when no row has this EAN, and only the first row when several do.
   */
  public static EPUBInfo getEpubInfo(Context appContext, String ean) {
    EPUBTable epubTable = new EPUBTable(appContext);
    epubTable.open();
    EPUBInfo byEan = epubTable.getByEan(ean);
    epubTable.close();
    return byEan;
  }

  public static void insert(Context appContext, EPUBInfo epubInfo) {
    EPUBTable epubTable = new EPUBTable(appContext);
    epubTable.open();
    epubTable.insert(epubInfo);
    epubTable.close();
  }

  /**
   * Presence is tested by EAN, while the update branch targets the row whose uid equals epubInfo's
   * uid.
   */
  public static void upsert(Context appContext, EPUBInfo epubInfo) {
    EPUBTable epubTable = new EPUBTable(appContext);
    epubTable.open();
    EPUBInfo epub = epubTable.getByEan(epubInfo.getEAN());
    if (epub != null) {
      epubTable.update(epubInfo);
    } else {
      epubTable.insert(epubInfo);
    }
    epubTable.close();
  }

  public EPUBInfo getByEan(String ean) {
    return getEpub(COL_EAN, ean);
  }

  /**
   * Matches a single column against one value and converts the first row of the result.
   */
  private EPUBInfo getEpub(String key, String value) {
    return cursorToEpub(query(PROJECTION, key, value));
  }

  /**
   * Closes the cursor on both paths; an empty result gives null, and rows after the first are
   * ignored.
   */
  private EPUBInfo cursorToEpub(Cursor c) {
    if (c.getCount() == 0) {
      c.close();
      return null;
    }
    c.moveToFirst();
    EPUBInfo epubinfo = new EPUBInfo(c);
    c.close();
    return epubinfo;
  }

  /**
   * Writes a complete row, resetting has_update to 0 and stamping date_modified with the current
   * time; the return value is that of the base insert(ContentValues).
   */
  public long insert(EPUBInfo epubinfo) {
    ContentValues values = new ContentValues();
    values.put(COL_UID, SqlUtils.escape(epubinfo.getUid()));
    values.put(COL_EAN, SqlUtils.escape(epubinfo.getEAN()));
    values.put(COL_TITLE, SqlUtils.escape(epubinfo.getTitle()));
    values.put(COL_URL, SqlUtils.escape(epubinfo.getUrl()));
    values.put(COL_NAME, SqlUtils.escape(epubinfo.getName()));
    values.put(COL_TOKEN, SqlUtils.escape(epubinfo.getToken()));
    values.put(COL_DOWNLOAD, epubinfo.isDownloaded());
    values.put(COL_SIZE, epubinfo.getSize());
    values.put(COL_COVER, SqlUtils.escape(epubinfo.getCover()));
    values.put(COL_EDITORS, SqlUtils.escape(epubinfo.getEditors()));
    values.put(COL_AUTHORS, SqlUtils.escape(epubinfo.getAuthors()));
    values.put(COL_CATEGORIES, SqlUtils.escape(epubinfo.getCategories()));
    // This records when the row was written, not the date carried by epubinfo, so update() later
    // compares server dates against this local time.
    values.put(COL_DATE_MODIFIED, format(new Date()));
    values.put(COL_HAS_UPDATE, 0);
    values.put(COL_READER_LABEL, SqlUtils.escape(epubinfo.getReaderLabel()));
    values.put(COL_ONE_CLICK, epubinfo.isOneClick() ? 1 : 0);
    values.put(COL_VERSION, SqlUtils.escape(epubinfo.getVersion()));
    values.put(COL_UPDATE_DATE, format(epubinfo.getUpdateDate()));
    values.put(COL_UPDATE_INFOS, SqlUtils.escape(epubinfo.getUpdateInfos()));
    values.put(COL_UPDATE_URL, SqlUtils.escape(epubinfo.getUpdateUrl()));
    values.put(COL_SERVER_VERSION, SqlUtils.escape(epubinfo.getRemoteVersion()));
    values.put(COL_SERVER_UPDATE_DATE, format(epubinfo.getRemoteDate()));
    values.put(COL_SERVER_UPDATE_INFOS, SqlUtils.escape(epubinfo.getRemoteInfos()));
    values.put(COL_SERVER_UPDATE_URL, SqlUtils.escape(epubinfo.getRemoteUrl()));
    return insert(values);
  }

  /**
   * The row is selected by the uid inside epubInfo; the return value is the number of rows
   * changed, 0 when none has that uid.
   */
  public int update(EPUBInfo epubInfo) {
    return update(epubInfo.getUid(), epubInfo);
  }

  private int update(String uid, EPUBInfo epub) {
    ContentValues values = new ContentValues();
    values.put(COL_EAN, SqlUtils.escape(epub.getEAN()));
    values.put(COL_TITLE, SqlUtils.escape(epub.getTitle()));
    values.put(COL_URL, SqlUtils.escape(epub.getUrl()));
    values.put(COL_NAME, SqlUtils.escape(epub.getName()));
    values.put(COL_TOKEN, SqlUtils.escape(epub.getToken()));
    values.put(COL_SIZE, epub.getSize());
    values.put(COL_COVER, SqlUtils.escape(epub.getCover()));
    values.put(COL_EDITORS, SqlUtils.escape(epub.getEditors()));
    values.put(COL_AUTHORS, SqlUtils.escape(epub.getAuthors()));
    values.put(COL_CATEGORIES, SqlUtils.escape(epub.getCategories()));
    // Written only when true, so an update never clears the downloaded flag; only setUndownloaded
    // sets it back to 0.
    if (epub.isDownloaded()) {
      values.put(COL_DOWNLOAD, epub.isDownloaded());
    }
    // When the incoming epub has no date, date_modified keeps its stored value.
    Date dateModifiedInServer = epub.getDateModified();
    if (dateModifiedInServer != null) {
      values.put(COL_DATE_MODIFIED, format(dateModifiedInServer));
    }
    // Reads the stored row before writing so the comparison uses the old date_modified. Example:
    // stored date day 1, row downloaded, incoming date day 2, so has_update becomes 1; if the row
    // was not downloaded, no flag is set.
    EPUBInfo dbEpub = getById(epub.getUid());
    if (dbEpub != null
        && dateModifiedInServer != null
        && dbEpub.getDateModified() != null
        && dateModifiedInServer.after(dbEpub.getDateModified())
        && dbEpub.isDownloaded()) {
      values.put(COL_HAS_UPDATE, 1);
      Log.d("EPUBTable - UPDATE", "UPDATE AVAILABLE FOR EPUB [" + epub.getTitle() + "]");
    } else if (dbEpub != null && dbEpub.hasUpdate != null && dbEpub.hasUpdate) {
      values.put(COL_HAS_UPDATE, 1);
    }
    values.put(COL_ONE_CLICK, epub.isOneClick() ? 1 : 0);
    values.put(COL_READER_LABEL, SqlUtils.escape(epub.getReaderLabel()));
    values.put(COL_VERSION, SqlUtils.escape(epub.getVersion()));
    values.put(COL_UPDATE_DATE, format(epub.getUpdateDate()));
    values.put(COL_UPDATE_INFOS, SqlUtils.escape(epub.getUpdateInfos()));
    values.put(COL_UPDATE_URL, SqlUtils.escape(epub.getUpdateUrl()));
    values.put(COL_SERVER_VERSION, SqlUtils.escape(epub.getRemoteVersion()));
    values.put(COL_SERVER_UPDATE_DATE, format(epub.getRemoteDate()));
    values.put(COL_SERVER_UPDATE_INFOS, SqlUtils.escape(epub.getRemoteInfos()));
    values.put(COL_SERVER_UPDATE_URL, SqlUtils.escape(epub.getRemoteUrl()));
    // The row is matched by epub.getUid(); the count of changed rows comes back from
    // SQLiteDatabase.update.
    return updateByUid(epub.getUid(), values);
  }

  private int updateByUid(String uid, ContentValues values) {
    // The uid is bound as a selection argument rather than concatenated into the WHERE clause.
    return getBDD().update(TABLE_NAME, values, COL_UID + "=?", new String[] {uid});
  }

  public EPUBInfo getById(String uid) {
    return getEpub(COL_UID, uid);
  }

  /**
   * Marks the row downloaded, clears has_update and stamps the current time; unlike insert and
   * update, the cover is stored without SqlUtils.escape.
   */
  public int setDownloaded(EPUBInfo epub) {
    ContentValues values = new ContentValues();
    values.put(COL_COVER, epub.getCover());
    values.put(COL_DATE_MODIFIED, format(new Date()));
    values.put(COL_DOWNLOAD, 1);
    values.put(COL_HAS_UPDATE, 0);
    return updateByUid(epub.getUid(), values);
  }

  /**
   * Besides clearing downloaded and has_update, also turns one_click off.
   */
  public int setUndownloaded(EPUBInfo epub) {
    ContentValues values = new ContentValues();
    values.put(COL_COVER, epub.getCover());
    values.put(COL_DATE_MODIFIED, format(new Date()));
    values.put(COL_DOWNLOAD, 0);
    values.put(COL_HAS_UPDATE, 0);
    values.put(COL_ONE_CLICK, 0);
    return updateByUid(epub.getUid(), values);
  }

  /**
   * Returns the first row whose title equals the argument, or null.
   */
  public EPUBInfo getByTitle(String title) {
    return getEpub(COL_TITLE, title);
  }

  /**
   * Returns the first row whose name equals the argument, or null.
   */
  public EPUBInfo getByName(String name) {
    return getEpub(COL_NAME, name);
  }

  /**
   * Returns null, not an empty list, both when the table has no rows and when the query throws
   * SQLiteException, so callers must test for null.
   */
  public ArrayList<EPUBInfo> getAll() {
    try {
      Cursor cr = queryAll(PROJECTION);
      if (cr.getCount() == 0) {
        cr.close();
        return null;
      }
      ArrayList<EPUBInfo> epubinfo = new ArrayList<EPUBInfo>();
      cr.moveToFirst();
      // Walks every row from the first until the cursor passes the last, building one EPUBInfo per
      // row in query order.
      while (!cr.isAfterLast()) {
        epubinfo.add(new EPUBInfo(cr));
        cr.moveToNext();
      }
      cr.close();
      return epubinfo;

    } catch (SQLiteException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Adds the one_click column to a table created without it. The statement from getAddColumnString
   * runs through rawQuery; any exception, such as SQLite rejecting a column that already exists,
   * is printed and swallowed, so calling this on an already upgraded table does not fail.
   */
  public static void performUpgrade(Context appContext) {
    EPUBTable epubTable = new EPUBTable(appContext);
    epubTable.open();
    if (IS_ONE_CLICK_ENABLED) {
      try {
        epubTable.rawQuery(getAddColumnString(TABLE_NAME, COL_ONE_CLICK, DatabaseHelper.ColumnType.INTEGER));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // The connection is closed whether or not the column addition threw, since the exception is
    // caught above.
    epubTable.close();
  }
}

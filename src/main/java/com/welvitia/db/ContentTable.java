package com.welvitia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;

import com.welvitia.service.ServiceProvider;
import com.welvitia.service.content.ContentObject;
import com.welvitia.service.content.ContentObjectCollection;
import com.welvitia.service.context.ContextService;
import com.welvitia.utils.StringUtils;
import com.dralavio.utils.SqlUtils;

public class ContentTable extends DatabaseHelper {

  public static final String TABLE_NAME = "contents";

  public static final String COL_UUID = "UUID";
  public static final int NUM_COL_UID = 0;
  public static final String COL_TITLE = "title";
  public static final int NUM_COL_TITLE = 1;
  public static final String COL_EAN = "ean";
  public static final int NUM_COL_EAN = 2;
  public static final String COL_ID = "id";
  public static final int NUM_COL_ID = 3;
  public static final String COL_SOURCE = "source";
  public static final int NUM_COL_SOURCE = 4;
  public static final String COL_TYPE = "type";
  public static final int NUM_COL_TYPE = 5;
  public static final String COL_BOOK_TITLE = "booktitle";
  public static final int NUM_COL_BOOK_TITLE = 6;
  public static final String COL_CONTENT_TYPE = "contentype";
  public static final int NUM_COL_CONTENT_TYPE = 7;
  public static final String COL_URL = "url";
  public static final int NUM_COL_URL = 8;
  public static final String COL_DATA = "data";
  public static final int NUM_COL_DATA = 9;
  public static final String COL_USER = "usr";
  public static final int NUM_COL_USER = 10;

  public static final String CREATE_INSTRUCTIONS =
          "CREATE TABLE " + TABLE_NAME + " (" +
                  COL_UUID + " TEXT PRIMARY KEY NOT NULL, " +
                  COL_TITLE + " TEXT, " +
                  COL_EAN + " TEXT," +
                  COL_ID + " TEXT," +
                  COL_SOURCE + " TEXT," +
                  COL_TYPE + " TEXT," +
                  COL_BOOK_TITLE + " TEXT," +
                  COL_CONTENT_TYPE + " TEXT," +
                  COL_URL + " TEXT," +
                  COL_DATA + " TEXT," +
                  COL_USER + " TEXT" +
                  ");";

  /**
   * The order here matches the NUM_COL_* constants, from UUID at 0 to usr at 10; reordering one
   * without the other shifts every index.
   */
  private static final String[] PROJECTION =
    {
      COL_UUID,
      COL_TITLE,
      COL_EAN,
      COL_ID,
      COL_SOURCE,
      COL_TYPE,
      COL_BOOK_TITLE,
      COL_CONTENT_TYPE,
      COL_URL,
      COL_DATA,
      COL_USER
    };

  /**
   * Constructor
   * @param context Context of the application
   */
  public ContentTable(Context context) {
    super(context, TABLE_NAME, COL_UUID);
  }

  /**
   * Returns the specified content in the database
   * @param UUID Identifier of the specified content
   * @return ContentObject instance
   */
  public static ContentObject getContent(String UUID) {
    // Each static helper opens its own connection and closes it before returning.
    Context context = ServiceProvider.get(ContextService.class).getContext();
    ContentTable database = new ContentTable(context);
    database.open();
    ContentObject object = database.get(UUID);
    database.close();

    return object;
  }

  /**
   * Add a content in the database
   * @param context Context of the application
   * @param o Content to add
   */
  public static void insert(Context context, ContentObject o) {
    ContentTable database = new ContentTable(context);
    database.open();
    database.insert(o);
    database.close();
  }

  /**
   * Save a content in the database
   * @param content ContentObject to save
   */
  public static void save(ContentObject content) {
    Context context = ServiceProvider.get(ContextService.class).getContext();
    ContentTable database = new ContentTable(context);
    database.open();
    try {
      // UUID is the primary key, so the row is looked up first to choose between insert and
      // update; inserting an existing UUID would be rejected. The lookup goes through getContent,
      // which opens a second connection.
      if (getContent(content.UUID()) == null) {
        database.insert(content);
      } else {
        database.update(content);
      }
    } catch (Exception e) {
      database.close();
      throw e;
    }
    database.close();
  }

  /**
   * Delete a content in the database
   * @param content ContentObject to delete
   */
  public static boolean delete(ContentObject content) {
    Context context = ServiceProvider.get(ContextService.class).getContext();
    ContentTable database = new ContentTable(context);
    database.open();
    boolean result = false;
    try {
      database.remove(content);
      // True whenever remove did not throw, even if no row matched the UUID.
      result = true;
    } catch (Exception e) {

    }
    database.close();

    return result;
  }

  /**
   * Returns the cursor in a ContentObject instance
   * @param cursor Cursor of a specified ContentObject
   * @return ContentObject instance
   */
  private ContentObject cursorToContentObject(Cursor cursor) {
    // Returns null when nothing matches. Only the first row is read; get queries on the primary
    // key, so there is at most one.
    if (cursor.getCount() == 0) {
      cursor.close();
      return null;
    }

    cursor.moveToFirst();
    ContentObject c = new ContentObject(cursor);

    cursor.close();
    return c;
  }

  /**
   * Add a content in the database
   * @param content Content to add
   */
  private long insert(@NonNull ContentObject content) {
    ContentValues values = new ContentValues();
    values.put(COL_UUID, SqlUtils.escape(content.UUID()));
    values.put(COL_TITLE, SqlUtils.escape(content.getTitle()));
    values.put(COL_EAN, SqlUtils.escape(content.getEan()));
    values.put(COL_ID, SqlUtils.escape(content.getId()));
    values.put(COL_SOURCE, SqlUtils.escape(content.getSource()));
    values.put(COL_TYPE, SqlUtils.escape(content.getType()));
    values.put(COL_BOOK_TITLE, SqlUtils.escape(content.getBookTitle()));
    values.put(COL_CONTENT_TYPE, SqlUtils.escape(content.getContentType()));
    values.put(COL_URL, SqlUtils.escape(content.getUrl()));
    values.put(COL_DATA, SqlUtils.escape(content.getRawData()));
    values.put(COL_USER, SqlUtils.escape(content.getUser()));
    return insert(values);
  }

  /**
   * Update a content in the database
   * @param content Content to update
   */
  private long update(@NonNull ContentObject content) {
    // UUID is left out of the values, so the key never changes; the row is chosen by the quoted
    // UUID below.
    ContentValues values = new ContentValues();
    values.put(COL_TITLE, SqlUtils.escape(content.getTitle()));
    values.put(COL_EAN, SqlUtils.escape(content.getEan()));
    values.put(COL_ID, SqlUtils.escape(content.getId()));
    values.put(COL_SOURCE, SqlUtils.escape(content.getSource()));
    values.put(COL_TYPE, SqlUtils.escape(content.getType()));
    values.put(COL_BOOK_TITLE, SqlUtils.escape(content.getBookTitle()));
    values.put(COL_CONTENT_TYPE, SqlUtils.escape(content.getContentType()));
    values.put(COL_URL, SqlUtils.escape(content.getUrl()));
    values.put(COL_DATA, SqlUtils.escape(content.getRawData()));
    values.put(COL_USER, SqlUtils.escape(content.getUser()));

    // The UUID is bound as an argument of "UUID = ?", so it goes in as it is.
    return update(content.UUID(), values);
  }

  /**
   * Delete a content in the database
   * @param content Content to delete
   * @return Number of deleted rows
   */
  public int remove(@NonNull ContentObject content) {
    // String.valueOf turns a null UUID into the text "null" instead of throwing, so that case
    // matches only a row whose UUID is literally null.
    String addrFilter = COL_UUID + "='" + String.valueOf(content.UUID()).replace("'", "''") + "'";
    return getBDD().delete(TABLE_NAME, addrFilter, null);
  }

  /**
   * Returns the specified ContentObject instance
   * @param UUID Identifier of the specified content
   * @return ContentObject instance
   */
  public ContentObject get(String UUID) {
    return get(COL_UUID, UUID);
  }

  private ContentObject get(String col, String uuid) {
    Cursor cursor = query(PROJECTION, col, uuid);

    return cursorToContentObject(cursor);
  }

  /**
   * Returns the content which came from the web
   * @param user Identifier of the user which uses the application
   * @param ean Content that matches with the specific user
   * @return ContentObjectCollection instance if the user matches with an ean
   */
  public static ContentObjectCollection getAllWebContents(String user, String ean) {
    Context context = ServiceProvider.get(ContextService.class).getContext();
    ContentTable database = new ContentTable(context);
    database.open();
    ContentObjectCollection objects = database.getWebContents(user, ean);
    database.close();

    return objects;
  }

  /**
   * Returns the content which came from the web
   * @param user Identifier of the user which uses the application
   * @param ean Content that matches with the specific user
   * @return ContentObjectCollection instance if the user matches with an ean
   */
  public ContentObjectCollection getWebContents(String user, String ean) {
    try {
      Cursor cursor = getCursor(user, ean);
      // An empty result gives null rather than an empty collection, as does an SQLiteException, so
      // callers must check for null.
      if (cursor.getCount() == 0) {
        cursor.close();
        return null;
      }
      ContentObjectCollection objects = new ContentObjectCollection();
      ContentObject o;

      for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
        o = new ContentObject(cursor);
        objects.add(o);
      }

      cursor.close();

      return objects;
    } catch (SQLiteException e) {
      e.printStackTrace();
      return null;
    }
  }

  private Cursor getCursor(String user, String ean) {
    // A null or blank ean returns every content of the user whatever its ean; user must not be
    // null, since replace is called on it.
    if (StringUtils.isNullOrBlank(ean)) {
      return query(
        null,
        PROJECTION,
        COL_USER + " = '" + user.replace("'","''") + "'",
        null, null, null, null, null);
    } else {
      return query(
        null,
        PROJECTION,
        COL_EAN + " = '"+ ean.replace("'","''") +"' AND " + COL_USER + " = '" + user.replace("'","''") + "'",
        null, null, null, null, null);
    }
  }
}

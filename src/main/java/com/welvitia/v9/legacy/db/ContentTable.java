/*
 * Stores ContentObject records in a SQLite table keyed by UUID, built on DatabaseHelper. The
 * static methods each create a ContentTable from a Context, call open(), run one instance
 * operation and then close(); the Context comes from ServiceProvider's ContextService, or from the
 * caller in insert. Instance methods assume open() has already been called. Writes pass every
 * ContentObject field through SqlUtils.escape into its column. Reads rebuild ContentObject
 * instances from cursor rows, either the single row for a UUID or all rows matching a user, an ean
 * and a content type.
 */
package com.welvitia.v9.legacy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.welvitia.v9.ServiceProvider;
import com.welvitia.v9.service.content.ContentObject;
import com.welvitia.v9.service.content.ContentObjectCollection;
import com.welvitia.v9.service.context.ContextService;
import com.welvitia.v9.utils.SqlUtils;
import com.welvitia.v9.utils.StringUtils;

public class ContentTable extends DatabaseHelper
{
	public static final String TABLE_NAME = "contents";
	/**
	 * The column order here must match PROJECTION and the NUM_COL_* indexes; changing one of the
	 * three means changing the others.
	 */
	public static final String CREATE_INSTRUCTIONS = "CREATE TABLE " +TABLE_NAME+ " (UUID TEXT PRIMARY KEY NOT NULL, " 
			+ "title TEXT, "
			+ "ean TEXT,"
			+ "id TEXT,"
			+ "source TEXT,"
			+ "type TEXT,"
			+ "booktitle TEXT,"
			+ "contentype TEXT,"
			+ "url TEXT,"
			+ "data TEXT,"
			+ "usr TEXT);";
	
	public static final String COL_UUID = "UUID";
    public final static String COL_TITLE = "title";
    public final static String COL_EAN = "ean";
    public final static String COL_ID = "id";
    public final static String COL_SOURCE = "source";
    public final static String COL_TYPE = "type";
    public final static String COL_BOOK_TITLE = "booktitle";
    public final static String COL_CONTENT_TYPE = "contentype";
    public final static String COL_URL = "url";
    public final static String COL_USER = "usr";
    public final static String COL_DATA = "data";
    
    /**
     * These are column positions in cursors queried with PROJECTION; for example, url is read at
     * index 8 and usr at index 10.
     */
    public static final int NUM_COL_UID = 0;
    public static final int NUM_COL_TITLE = 1;
    public static final int NUM_COL_EAN = 2;
    public final static int NUM_COL_ID = 3;
    public final static int NUM_COL_SOURCE = 4;
    public final static int NUM_COL_TYPE = 5;
    public final static int NUM_COL_BOOK_TITLE = 6;
    public final static int NUM_COL_CONTENT_TYPE = 7;
    public final static int NUM_COL_URL = 8;
    public final static int NUM_COL_DATA = 9;
    public final static int NUM_COL_USER = 10;
    
    /**
     * The order follows the CREATE statement, so cursor indexes line up with the NUM_COL_*
     * constants.
     */
    private final static String[] PROJECTION = new String[] { COL_UUID, COL_TITLE, COL_EAN, COL_ID, COL_SOURCE, COL_TYPE, COL_BOOK_TITLE, COL_CONTENT_TYPE, COL_URL, COL_DATA, COL_USER };
	
	public ContentTable(Context pContext) {
		super(pContext, TABLE_NAME, COL_UUID);
	}
	
	public static ContentObject getContent(String UUID) {
		Context context = ServiceProvider.get(ContextService.class).getContext();
		ContentTable contentTable = new ContentTable(context);
    	contentTable.open();
		ContentObject content = contentTable.get(UUID);
		contentTable.close();
		return content;
	}
	
	public static void insert(Context context, ContentObject content) {
		ContentTable contentTable = new ContentTable(context);
    	contentTable.open();
		contentTable.insert(content);
		contentTable.close();
	}
	
	public static void save(ContentObject content) {
		Context context = ServiceProvider.get(ContextService.class).getContext();
		ContentTable contentTable = new ContentTable(context);
    	contentTable.open();
    	try {
    		// getContent opens its own ContentTable while this one is still open, and its result
    		// decides between insert and update.
    		ContentObject dbCO = getContent(content.UUID());
    		if (dbCO == null) {
    			contentTable.insert(content);
    		} else {
    			contentTable.update(content);
    		}
    	} catch (Exception e) {
    		contentTable.close();
    		throw e;
    	}
		contentTable.close();
	}
	
	/**
	 * This returns true whenever remove throws nothing, even when no row matched, because the row
	 * count from remove is ignored. Any exception gives false, and the table is closed in both
	 * cases.
	 */
	public static boolean delete(ContentObject content) {
		Context context = ServiceProvider.get(ContextService.class).getContext();
		ContentTable contentTable = new ContentTable(context);
    	contentTable.open();
    	boolean deleted = false;
    	try {
    		contentTable.remove(content);
    		deleted = true;
    	} catch (Exception e) {
    		deleted = false;
    	}
		contentTable.close();
		return deleted;
	}
	
	/**
	 * This takes ownership of the cursor and closes it on both paths. Only the first row is read,
	 * so any further matches are ignored. An empty result gives null.
	 */
	private ContentObject cursorToContentObject(Cursor cursor)
	{
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		ContentObject co = new ContentObject(cursor);
		cursor.close();
		return co;
	}
	
	/**
	 * Every value, the UUID included, goes through SqlUtils.escape before it is stored. The long
	 * result from the base insert is returned unchanged.
	 */
	private long insert(ContentObject co)
	{
		ContentValues values = new ContentValues();
		values.put(COL_UUID, SqlUtils.escape(co.UUID()));
		values.put(COL_TITLE, SqlUtils.escape(co.getTitle()));
		values.put(COL_EAN, SqlUtils.escape(co.getEan()));
		values.put(COL_ID, SqlUtils.escape(co.getId()));
		values.put(COL_SOURCE, SqlUtils.escape(co.getSource()));
		values.put(COL_TYPE, SqlUtils.escape(co.getType()));
		values.put(COL_BOOK_TITLE, SqlUtils.escape(co.getBookTitle()));
		values.put(COL_CONTENT_TYPE, SqlUtils.escape(co.getContentType()));
		values.put(COL_URL, SqlUtils.escape(co.getUrl()));
		values.put(COL_DATA, SqlUtils.escape(co.getRawData()));
		values.put(COL_USER, SqlUtils.escape(co.getUser()));
        return insert(values);
	}

    /**
     * This writes the same columns as insert except UUID, which selects the row. The UUID is
     * single-quoted with embedded quotes doubled, so ab'c becomes 'ab''c'.
     */
    private long update(ContentObject co)
    {
    	ContentValues values = new ContentValues();
		values.put(COL_TITLE, SqlUtils.escape(co.getTitle()));
		values.put(COL_EAN, SqlUtils.escape(co.getEan()));
		values.put(COL_ID, SqlUtils.escape(co.getId()));
		values.put(COL_SOURCE, SqlUtils.escape(co.getSource()));
		values.put(COL_TYPE, SqlUtils.escape(co.getType()));
		values.put(COL_BOOK_TITLE, SqlUtils.escape(co.getBookTitle()));
		values.put(COL_CONTENT_TYPE, SqlUtils.escape(co.getContentType()));
		values.put(COL_URL, SqlUtils.escape(co.getUrl()));
		values.put(COL_DATA, SqlUtils.escape(co.getRawData()));
		values.put(COL_USER, SqlUtils.escape(co.getUser()));
        return update("'" + co.UUID().replace("'", "''") + "'", values);
    }

    public int remove(ContentObject co)
    {
		// This deletes through getBDD() with a literal where clause and returns the number of rows
		// SQLiteDatabase.delete reports as removed.
		return getBDD().delete(TABLE_NAME, COL_UUID + "='" + co.UUID().replace("'", "''") + "'", null);
    }
	
	public ContentObject get(String uuid)
	{
		return get(COL_UUID, uuid);
	}
	
    private ContentObject get(String key, String entry)
	{
    	// cursorToContentObject closes the cursor returned by query, so this method does not have
    	// to.
    	return cursorToContentObject(query(PROJECTION, key, entry));
	}
    
    /**
     * This is a static wrapper that opens a table, fetches every row for the user and ean with no
     * content-type filter, and closes the table again.
     */
    public static ContentObjectCollection getAllWebContents(String user, String ean) {
		Context context = ServiceProvider.get(ContextService.class).getContext();
		ContentTable contentTable = new ContentTable(context);
    	contentTable.open();
		ContentObjectCollection contents = contentTable.getWebContents(user, ean);
		contentTable.close();
		return contents;
    }
    
    public static ContentObjectCollection getAllWebContents(String user, String ean, String contentType) {
		Context context = ServiceProvider.get(ContextService.class).getContext();
		ContentTable contentTable = new ContentTable(context);
    	contentTable.open();
		ContentObjectCollection contents = contentTable.getWebContents(user, ean, contentType);
		contentTable.close();
		return contents;
    }
    
    public ContentObjectCollection getWebContents(String user, String ean) {
    	// A null content type makes getCursor leave out the type condition.
    	return getWebContents(user, ean, null);
    }
    /**
     * This returns null, not an empty collection, both when no row matches and when the query
     * throws, so callers have to check for null. When rows exist, each one becomes its own
     * ContentObject, in cursor order.
     */
    public ContentObjectCollection getWebContents(String user, String ean, String contentType) {
    	ContentObjectCollection cl = null;
    	try {
			Cursor c = getCursor(user, ean, contentType);
			if (c.getCount() == 0) {
				c.close();
				return cl;
			}
			cl = new ContentObjectCollection();
			c.moveToFirst();
	        while (!c.isAfterLast()) {
	        	cl.add(new ContentObject(c));
	        	c.moveToNext();
	        }
	        c.close();
		} catch (SQLiteException e) {
			// An SQLiteException is printed and then treated like an empty result.
			e.printStackTrace();
			return null;
		}
        return cl;
    }
    
    /**
     * This builds a where clause with single quotes doubled in each value. With user bob, ean 978
     * and type pdf it becomes ean = '978' AND usr = 'bob'  AND contentype = 'pdf'. A blank ean
     * drops the ean condition, and a blank type drops the contentype condition. The user must not
     * be null, because replace is called on it.
     */
    private Cursor getCursor(String user, String ean, String contentType) {
    	String se = "";
    	if (!StringUtils.isNullOrBlank(contentType)) {
    		se = " AND contentype = '" + contentType.replace("'", "''") + "'";
    	}
    	if (StringUtils.isNullOrBlank(ean)) {
    		return query(null, PROJECTION, COL_USER+" = '" + user.replace("'", "''") + "' " + se, null, null, null, null, null);
    	}
    	return query(null, PROJECTION, COL_EAN+" = '" + ean.replace("'", "''") + "' AND "+ COL_USER +" = '" + user.replace("'", "''") + "' " + se, null, null, null, null, null);
    }
}

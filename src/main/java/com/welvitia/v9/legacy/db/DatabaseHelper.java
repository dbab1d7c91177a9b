/*
 * Gives each subclass typed access to one table in the shared SQLite file named by DATABASE_NAME,
 * opened through an OrmLite open helper. The helper builds the full schema on first creation and
 * replays stepwise upgrades for older stored versions. A subclass passes its table name and id
 * column to the constructor, and every protected query, insert, update and delete method then runs
 * against that table through the handle that open() stores. open() has to be called first, because
 * that handle stays null until getWritableDatabase returns. Static helpers build ALTER TABLE
 * statements and convert dates to and from text.
 */
package com.welvitia.v9.legacy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvitia.v9.legacy.comparator.ComparatorEntity;
import com.welvitia.v9.legacy.db.entities.FTSPageContentEntity;
import com.welvitia.v9.legacy.documents.bookmark.BookmarkItemModel;
import com.welvitia.v9.legacy.documents.folder.FolderItemModel;
import com.welvitia.v9.legacy.documents.graphic.GraphicItemModel;
import com.welvitia.v9.legacy.documents.note.NoteItemModel;
import com.welvitia.v9.legacy.documents.pagecontext.PageContextItemModel;
import com.welvitia.v9.legacy.documents.resources.ResourceItemEntity;
import com.welvitia.v9.legacy.documents.tag.TagItemModel;
import com.welvitia.v9.legacy.reader.annotations.database.model.BookEntity;
import com.welvitia.v9.legacy.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.v9.legacy.reader.annotations.database.model.PageEntity;
import com.welvitia.v9.legacy.reader.annotations.database.model.RecordingItemEntity;
import com.welvitia.v9.legacy.scoring.DBScore;
import com.welvitia.v9.utils.ThreadUtils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Each instance builds its own OrmHelper on the same file, so several subclasses share one schema
 * and one version number while each keeps its own handle.
 */
public abstract class DatabaseHelper {

	public static final String DATABASE_NAME = "datas.db";

	private static final int VERSION_2 = 2;
	private static final int VERSION_3 = 3;
	private static final int VERSION_4 = 4;
	private static final int VERSION_5 = 5;
	private static final int VERSION_6 = 6;
	private static final int VERSION_7 = 7;
	private static final int VERSION_8 = 8;
	private static final int VERSION_9 = 9;
	private static final int VERSION_10 = 10;
	private static final int VERSION_11 = 11;
	private static final int VERSION_12 = 12;

	/**
	 * This is the number handed to OrmHelper. Raising it makes the framework call onUpgrade with
	 * the stored version, so a new schema step needs both a statement in onCreate and a matching
	 * oldVersion guard in onUpgrade for fresh and upgraded installs to end up alike.
	 */
	public static final int DATABASE_VERSION = VERSION_12;
	protected Context context;
	/**
	 * Stays null until open() succeeds, and every table method dereferences it.
	 */
	private SQLiteDatabase bdd;
	protected OrmHelper orm;
	/**
	 * This and colId are fixed per instance and are concatenated into the WHERE clauses of
	 * getById, update, remove and delete.
	 */
	private final String tableName;
	private final String colId;

	/**
	 * getWritableDatabase calls onCreate when the file has no stored version, and onUpgrade when
	 * the stored version is below the one passed to the constructor.
	 */
	public static class OrmHelper extends OrmLiteSqliteOpenHelper {

		public OrmHelper(Context context, String databaseName,
				SQLiteDatabase.CursorFactory factory, int databaseVersion) {
			super(context, databaseName, factory, databaseVersion);
		}

		@Override
		public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
			try {
				Log.i(OrmHelper.class.getName(), "onCreate");
				db.execSQL("CREATE TABLE users (uid TEXT PRIMARY KEY, username TEXT,password TEXT,account_type TEXT,first_name TEXT,last_name TEXT,email TEXT,is_connected INTEGER DEFAULT 0,last_connected INTEGER,user_token INTEGER DEFAULT 0,role TEXT,school_uai TEXT,secondary_server TEXT);");
				db.execSQL("CREATE TABLE epubs (UID TEXT PRIMARY KEY NOT NULL, ean TEXT NOT NULL, title TEXT,url TEXT,name TEXT,token TEXT,downloaded INTEGER,size INTEGER,cover TEXT,editors TEXT,authors TEXT,categories TEXT,date_modified TEXT,has_update INTEGER,reader_label TEXT, one_click INTEGER,version TEXT, update_date TEXT,update_infos TEXT, update_url TEXT,s_version TEXT,s_update_date TEXT, s_update_infos TEXT,s_update_url TEXT);");
				db.execSQL("CREATE TABLE users_epubs (ID INTEGER PRIMARY KEY AUTOINCREMENT, user_uid TEXT NOT NULL,epub_uid TEXT NOT NULL,status TEXT,saved_context TEXT,bookrmaked_pages TEXT,license TEXT,epub_position INTEGER, FOREIGN KEY (user_uid) REFERENCES users (uid),  FOREIGN KEY (epub_uid) REFERENCES epubs (UID) );");
				// This table has no primary key, so repeated rows for the same user and ean are
				// allowed.
				db.execSQL("CREATE TABLE statistics (userid TEXT, ean TEXT, schooleai TEXT,usertype TEXT,installed INTEGER,downloads INTEGER,fails INTEGER,viewconnected INTEGER,viewdisconnected INTEGER);");

				TableUtils.createTable(connectionSource, NoteItemModel.class);
				TableUtils.createTable(connectionSource, GraphicItemModel.class);
				TableUtils.createTable(connectionSource, FolderItemModel.class);
				TableUtils.createTable(connectionSource, TagItemModel.class);
				TableUtils.createTable(connectionSource, PageContextItemModel.class);
				TableUtils.createTable(connectionSource, ResourceTable.DBResourceAlternative.class);
				TableUtils.createTable(connectionSource, ComparatorEntity.class);
				TableUtils.createTable(connectionSource, DBScore.class);

				// VERSION_3 table from editor bdd
				TableUtils.createTable(connectionSource, BookEntity.class);
				TableUtils.createTable(connectionSource, PageEntity.class);
				TableUtils.createTable(connectionSource, CaptureItemEntity.class);
				TableUtils.createTable(connectionSource, RecordingItemEntity.class);
				TableUtils.createTable(connectionSource, BookmarkItemModel.class);

				// VERSION_4 table
				TableUtils.createTable(connectionSource, ResourceItemEntity.class);

				TableUtils.createTable(connectionSource, FTSPageContentEntity.class);

				db.execSQL("CREATE TABLE plugins (UID TEXT PRIMARY KEY NOT NULL, name TEXT, package_url TEXT,launcher_url TEXT,version INTEGER,readonly INTEGER,installed INTEGER,installed_version INTEGER,hermioneversion TEXT, hermionecreationdate TEXT,hermioneupdatedate TEXT,hermionev INTEGER,hermioneid TEXT,metadata TEXT);");
				db.execSQL("CREATE TABLE contents (UUID TEXT PRIMARY KEY NOT NULL, title TEXT, ean TEXT,id TEXT,source TEXT,type TEXT,booktitle TEXT,contentype TEXT,url TEXT,data TEXT,usr TEXT);");

			} catch (java.sql.SQLException e) {
				Log.e(OrmHelper.class.getName(), "Can't create database", e);
				throw new RuntimeException(e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
				int oldVersion, int newVersion) {
			// The guards are cumulative rather than exclusive. A file at version 1 passes through
			// every block in order, while one at version 9 runs only the blocks for 10, 11 and 12.
			// Each block catches and logs its own exceptions, so a failed step does not stop the
			// later steps.
			Log.i(OrmHelper.class.getName(), "onUpgrade(oldVersion = " + oldVersion + ", newVersion = " + newVersion + ")");
			if (oldVersion < VERSION_2) {
				try {
					// Sets is_connected to 0 on every existing user row; null selection and
					// arguments mean no row is filtered out.
					ContentValues cv = new ContentValues();
					cv.put("is_connected", 0);
					db.update("users", cv, null, null);

					db.execSQL(getAddColumnString("users", "role", ColumnType.TEXT));
					db.execSQL(getAddColumnString("epubs", "reader_label", ColumnType.TEXT));

					TableUtils.createTable(connectionSource, ResourceTable.DBResourceAlternative.class);
					TableUtils.createTable(connectionSource, ComparatorEntity.class);
					TableUtils.createTable(connectionSource, DBScore.class);

				} catch (Exception e) {
					Log.e(OrmHelper.class.getName(), "error upgrading db V2 " + DATABASE_NAME + "from ver " + oldVersion, e);
				}
			}

			if (oldVersion < VERSION_3) {
				try {
					// VERSION_3 table from editor bdd
					TableUtils.createTable(connectionSource, BookEntity.class);
					TableUtils.createTable(connectionSource, PageEntity.class);
					TableUtils.createTable(connectionSource, CaptureItemEntity.class);
					TableUtils.createTable(connectionSource, RecordingItemEntity.class);
					TableUtils.createTable(connectionSource, BookmarkItemModel.class);

				} catch (Exception e) {
					Log.e(OrmHelper.class.getName(), "error upgrading db V3 " + DATABASE_NAME + "from ver " + oldVersion, e);
				}
			}

			if (oldVersion < VERSION_4) {
				try {
					// VERSION_4 table
					TableUtils.createTable(connectionSource, ResourceItemEntity.class);

					// Runs after the tables from the version 3 block exist, either just created
					// above for older files or already present at version 3, because it copies
					// rows into those tables.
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

			// Each of the three steps has its own try, so a failed drop still lets the create run.
			// Dropping with errors ignored and then recreating discards every row the full-text
			// table held.
			if (oldVersion < VERSION_7) {
				try {
					db.execSQL(getAddColumnString("epubs", "one_click", ColumnType.INTEGER));
				} catch (Exception e) {
					Log.e(OrmHelper.class.getName(), "error upgrading db V7 " + DATABASE_NAME + "from ver " + oldVersion, e);
				}

				try {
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

			// The plugins and contents tables sit under separate guards, so a failure creating one
			// does not skip the other.
			if (oldVersion < VERSION_8) {
				try {
					db.execSQL("CREATE TABLE plugins (UID TEXT PRIMARY KEY NOT NULL, name TEXT, package_url TEXT,launcher_url TEXT,version INTEGER,readonly INTEGER,installed INTEGER,installed_version INTEGER,hermioneversion TEXT, hermionecreationdate TEXT,hermioneupdatedate TEXT,hermionev INTEGER,hermioneid TEXT,metadata TEXT);");
				} catch (Exception e) {
					Log.e(OrmHelper.class.getName(), "error upgrading db V8 " + DATABASE_NAME + "from ver " + oldVersion, e);
				}
			}
			if (oldVersion < VERSION_8) {
				try {
					db.execSQL("CREATE TABLE contents (UUID TEXT PRIMARY KEY NOT NULL, title TEXT, ean TEXT,id TEXT,source TEXT,type TEXT,booktitle TEXT,contentype TEXT,url TEXT,data TEXT,usr TEXT);");
				} catch (Exception e) {
					Log.e(OrmHelper.class.getName(), "error upgrading db V8 " + DATABASE_NAME + "from ver " + oldVersion, e);
				}
			}

			if (oldVersion < VERSION_9) {
				try {
					 db.execSQL(getAddColumnString("users", "school_uai", ColumnType.TEXT));
				} catch (Exception e) {
					Log.e(OrmHelper.class.getName(), "error upgrading db V9 " + DATABASE_NAME + "from ver " + oldVersion, e);
				}
				// Each column gets its own try, so a failure on school_uai still lets
				// secondary_server be added.
				try {
					 db.execSQL(getAddColumnString("users", "secondary_server", ColumnType.TEXT));
				} catch (Exception e) {
					Log.e(OrmHelper.class.getName(), "error upgrading db V9 " + DATABASE_NAME + "from ver " + oldVersion, e);
				}
			}

			if (oldVersion < VERSION_10) {
				try {
					db.execSQL("CREATE TABLE statistics (userid TEXT, ean TEXT, schooleai TEXT,usertype TEXT,installed INTEGER,downloads INTEGER,fails INTEGER,viewconnected INTEGER,viewdisconnected INTEGER);");
				} catch (Exception e) {
					Log.e(OrmHelper.class.getName(), "error upgrading db V8 " + DATABASE_NAME + "from ver " + oldVersion, e);
				}
				// All eight ALTER statements share one try, so the first failing one skips the
				// rest of this group.
				try {
					db.execSQL(getAddColumnString("epubs", "version", ColumnType.TEXT));
					db.execSQL(getAddColumnString("epubs", "update_date", ColumnType.TEXT));
					db.execSQL(getAddColumnString("epubs", "update_infos", ColumnType.TEXT));
					db.execSQL(getAddColumnString("epubs", "update_url", ColumnType.TEXT));
					db.execSQL(getAddColumnString("epubs", "s_version", ColumnType.TEXT));
					db.execSQL(getAddColumnString("epubs", "s_update_date", ColumnType.TEXT));
					db.execSQL(getAddColumnString("epubs", "s_update_infos", ColumnType.TEXT));
					db.execSQL(getAddColumnString("epubs", "s_update_url", ColumnType.TEXT));
				} catch (Exception e) {
					Log.e(OrmHelper.class.getName(), "error upgrading db V7 " + DATABASE_NAME + "from ver " + oldVersion, e);
				}

			}
			// For files upgraded from below version 8, plugins was just created with these
			// columns. The first ALTER then throws on the existing column and the catch only logs
			// it, which skips the rest of the group. Files at version 8 to 10 get the columns
			// added here.
			if (oldVersion < VERSION_11) {
				try {
					db.execSQL(getAddColumnString("plugins", "hermioneversion", ColumnType.TEXT));
					db.execSQL(getAddColumnString("plugins", "hermionecreationdate", ColumnType.TEXT));
					db.execSQL(getAddColumnString("plugins", "hermioneupdatedate", ColumnType.TEXT));
					db.execSQL(getAddColumnString("plugins", "hermionev", ColumnType.INTEGER));
					db.execSQL(getAddColumnString("plugins", "hermioneid", ColumnType.TEXT));
				} catch (Exception e) {
					Log.e(OrmHelper.class.getName(), "error upgrading db V7 " + DATABASE_NAME + "from ver " + oldVersion, e);
				}
			}

			if (oldVersion < VERSION_12) {
				try {
					db.execSQL(getAddColumnString("plugins", "metadata", ColumnType.TEXT));
				} catch (Exception e) {
					Log.e(OrmHelper.class.getName(), "error upgrading db V7 " + DATABASE_NAME + "from ver " + oldVersion, e);
				}
			}

			Log.i(OrmHelper.class.getName(), "onUpgradeEnd()");
		}

		/**
		 * Opens editor.db read-only next to the main file and copies every row of five same-named
		 * tables into this database, then derives the missing fields with three UPDATE statements.
		 * The work is synchronized on the helper instance.
		 */
		private void updateDatabaseDataV2_V3(SQLiteDatabase db) {
			synchronized (this) {
				Log.d(OrmHelper.class.getName(), "updateDatabaseDataV2_V3");
				SQLiteDatabase bddEditor = null;
				// get conntentValue from editor database
				String str = new File(db.getPath()).getParent() + File.separator + "editor.db";
				Log.d(OrmHelper.class.getName(), "editorDbPath:" + str);
				// openDatabase throws when the file cannot be opened. That exception leaves this
				// method before any copy or UPDATE and is caught by the version 4 block in
				// onUpgrade.
				bddEditor = SQLiteDatabase.openDatabase(str, null, SQLiteDatabase.OPEN_READONLY);
				String[] tableList = { "books", "pages", "captures", "recordings", "bookmark" };
				if (bddEditor != null) {
					try {
					for (int j = 0; j < tableList.length; j++) {

						Cursor cursorTmp = null;
						String tableName = tableList[j];
						// Null projection and null selection fetch every column of every row.
						cursorTmp = bddEditor.query(tableName, null, null, null, null, null, null);
						try {
						db.beginTransaction();
						try {
						while (cursorTmp.moveToNext()) {
							ContentValues contentValues = new ContentValues();
							// The type is read per cell rather than per column because SQLite
							// stores a type with each value. A cell of an unlisted type is left
							// out of the ContentValues.
							for (int i = 0; i < cursorTmp.getColumnCount(); i++) {
								int uneLigneType = cursorTmp.getType(i);
								switch (uneLigneType) {
								case Cursor.FIELD_TYPE_BLOB:
									contentValues.put(cursorTmp.getColumnName(i), cursorTmp.getBlob(i));
									break;
								case Cursor.FIELD_TYPE_FLOAT:
									contentValues.put(cursorTmp.getColumnName(i), cursorTmp.getFloat(i));
									break;
								case Cursor.FIELD_TYPE_INTEGER:
									contentValues.put(cursorTmp.getColumnName(i), cursorTmp.getLong(i));
									break;
								case Cursor.FIELD_TYPE_STRING:
									contentValues.put(cursorTmp.getColumnName(i), cursorTmp.getString(i));
									break;
								case Cursor.FIELD_TYPE_NULL:
									contentValues.putNull(cursorTmp.getColumnName(i));
									break;
								default:
									break;
								}
							}
							// Rows that fail to insert, for example on a duplicate key, are logged
							// and skipped inside the loop, so the transaction is still marked
							// successful for the rest of the table.
							try {
								db.insertOrThrow(tableName, null, contentValues);
							} catch (SQLException exsql) {
								Log.d(OrmHelper.class.getName(), "SQLException:" + exsql.toString());
							}
						}

						// Each source table is committed in its own transaction, so tables copied
						// before a later failure stay copied.
						db.setTransactionSuccessful();
						} finally {
						db.endTransaction();
						}
						} finally {
						cursorTmp.close();
						}

					}
					} finally {
					bddEditor.close();
					}
				}
				// For each bookmark, takes the user_uid of a users_epubs row with the same epub
				// uid whose bookrmaked_pages text contains the page index as a substring. Page
				// index 1 therefore also matches a list holding 12. With several matches SQLite
				// uses the first row of the subquery, and with none the column becomes null.
				String sql = "update bookmark set userUid = (select distinct user_uid from users_epubs u where u.epub_uid = bookmark.epud_uid and u.bookrmaked_pages like '%'||bookmark.page_index||'%')";
				db.execSQL(sql);
				// This and the next statement set data_in_carttable to 1 only on copied rows where
				// it is still null.
				sql = "update captures set data_in_carttable = 1 where data_in_carttable is null";
				db.execSQL(sql);
				sql = "update pages set data_in_carttable = 1 where data_in_carttable is null";
				db.execSQL(sql);
			}
		}
	}

	/**
	 * The constant's name() is written verbatim as the SQL column type by getAddColumnString.
	 */
	public enum ColumnType {
		INTEGER, TEXT
	}

	/**
	 * The attempt limit for both open() and update().
	 */
	static final int NUMBER_OF_RETRIES = 10;

	/**
	 * Builds a new SimpleDateFormat on every call instead of sharing one, since that class keeps
	 * mutable parse state. It uses the default locale and time zone, while parse uses Locale.US.
	 */
	public static String format(Date date) {
		if (date != null) {
			String dateFormat = "yyyy-MM-dd HH:mm:ss";
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			return sdf.format(date);
		} else {
			return null;
		}
	}

	/**
	 * Tries the full timestamp pattern, then the RFC-style pattern with weekday and zone, then
	 * date only, and returns the first success. A date-only string fails the first two because the
	 * hour fields are missing and is read by the third, giving midnight. When all three fail the
	 * result is null.
	 */
	public static Date parse(String text) {
		if (text != null) {
			Date mDate = parse(text, "yyyy-MM-dd HH:mm:ss");

			if (mDate == null) {
				mDate = parse(text, "EEE, d MMM yyyy HH:mm:ss z");
			}
			if (mDate == null) {
				mDate = parse(text, "yyyy-MM-dd");
			}
			return mDate;
		} else {
			return null;
		}
	}

	/**
	 * Any exception, including a ParseException, becomes null so the caller can fall through to
	 * the next pattern. Locale.US makes the weekday and month names in the second pattern English.
	 */
	private static Date parse(String text, String mDateFormat) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(mDateFormat, Locale.US);
			return format.parse(text);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Only creates the helper. No database file is opened or created until open() calls
	 * getWritableDatabase.
	 */
	public DatabaseHelper(Context context, String tableName, String colId) {
		this.context = context;
		this.tableName = tableName;
		this.colId = colId;
		orm = new OrmHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static String getAddColumnString(String tableName, String colonne,
			ColumnType colType) {
		return getAddColumnString(tableName, colonne, colType, null);
	}

	/**
	 * defaultValue is inserted verbatim, so a text default must carry its own quotes. For example
	 * ("epubs", "one_click", INTEGER, "0") yields ALTER TABLE epubs ADD COLUMN one_click INTEGER
	 * DEFAULT 0, and a null default drops the DEFAULT clause.
	 */
	public static String getAddColumnString(String tableName, String colonne, ColumnType colType,
			String defaultValue) {
		if (defaultValue == null) {
			return String.format("ALTER TABLE %s ADD COLUMN %s %s",
					tableName, colonne, colType.name());
		} else {
			return String.format("ALTER TABLE %s ADD COLUMN %s %s DEFAULT %s", tableName,
					colonne, colType.name(), defaultValue);
		}
	}

	public SQLiteDatabase getBDD() {
		return this.bdd;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Makes up to ten attempts with a 100 ms pause after each failure, about one second in the
	 * worst case. If every attempt fails, no exception reaches the caller and bdd keeps its
	 * earlier value, null on first use, so isOpen() is how a caller can tell.
	 */
	public void open() {
		int nTry = 0;
		while (nTry < NUMBER_OF_RETRIES) {
			try {
				bdd = orm.getWritableDatabase();
				break;
			} catch (Exception e) {
				ThreadUtils.sleep(100);
			}
			nTry++;
		}
	}

	/**
	 * Closes only the handle; the OrmHelper stays, so open() can be called again on the same
	 * instance.
	 */
	public void close() {
		bdd.close();
	}

	public boolean isOpen() {
		return bdd != null && bdd.isOpen();
	}

	/**
	 * The result is discarded. Moving to the first row is what makes the statement run, because an
	 * Android cursor fills lazily.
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
	 * id is appended as its string form without quotes, which suits numeric keys. Text keys go
	 * through delete(String), which quotes them.
	 */
	protected Cursor getById(String[] cols, Object id) {
		return bdd.query(tableName, cols, colId + " = " + id, null, null, null,
				null);
	}

	/**
	 * name is bound as an argument, so % and _ inside it act as LIKE wildcards, and SQLite's LIKE
	 * ignores ASCII case.
	 */
	protected Cursor query(String[] cols, String column, String name) {
		return bdd.query(tableName, cols, column + " LIKE ?",
				new String[] { name }, null, null, null);
	}

	protected Cursor query(String[] cols, String column, int value) {
		return bdd.query(tableName, cols, column + " = " + value,
				null, null, null, null);
	}

	/**
	 * A null distinct selects the overload without the flag, which behaves the same as passing
	 * false.
	 */
	protected Cursor query(Boolean distinct, String[] cols, String selection, String[] params,
			String groupBy, String having, String sortCol, String limit) {
		if (distinct == null) {
			return bdd.query(tableName, cols, selection, params, groupBy, having, sortCol, limit);
		} else {
			return bdd.query(distinct, tableName, cols, selection, params, groupBy, having, sortCol,
					limit);
		}
	}

	protected Cursor queryAll(String[] cols) {
		return bdd.query(tableName, cols, null, null, null, null, null);
	}

	protected Cursor queryAll(String[] cols, String sortCol) {
		return bdd.query(tableName, cols, null, null, null, null, sortCol);
	}

	/**
	 * Returns the new row id, or -1 when the insert fails.
	 */
	protected long insert(ContentValues values) {
		return bdd.insert(tableName, null, values);
	}

	/**
	 * Retries only when update throws, up to NUMBER_OF_RETRIES times with a 50 ms pause between
	 * tries, and otherwise returns the number of rows changed at once. Ten straight failures end
	 * in an IllegalArgumentException.
	 */
	protected int update(Object id, ContentValues values) {
		int nTry = 0;
		while (nTry < NUMBER_OF_RETRIES) {
			try {
				return bdd.update(tableName, values, colId + " = " + id, null);
			} catch (Exception e) {
				nTry++;
				ThreadUtils.sleep(50);
			}
		}
		throw new IllegalArgumentException("Invalid operation");
	}

	protected int updateAll(ContentValues values) {
		return bdd.update(tableName, values, null, null);
	}

	/**
	 * id is appended unquoted, as in getById, and the result is the number of rows deleted.
	 */
	public int remove(Object id) {
		return bdd.delete(tableName, colId + " = " + id, null);
	}

	/**
	 * Doubling single quotes keeps the literal intact: the id a'b becomes 'a''b'.
	 */
	public int delete(String id) {
		return bdd.delete(tableName,
				colId + " = " + "'" + id.replace("'", "''") + "'", null);
	}

}

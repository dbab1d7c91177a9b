/*
 * Stores plugin records in the plugins SQLite table and rebuilds Plugin objects from them through
 * the inherited DatabaseHelper query and insert methods. Each static helper builds a table, opens
 * it, runs one instance operation and closes it again, so callers never hold a connection. Writes
 * flatten a Plugin into ContentValues, with booleans stored as 1 or 0. Reads hand a cursor
 * positioned on a row to the Plugin constructor. Rows are keyed on UID, while the single-row
 * lookup goes by name.
 */
package com.welvitia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.welvitia.service.webplugin.Plugin;
import com.welvitia.service.webplugin.PluginCollection;
import com.dralavio.utils.SqlUtils;

public class PluginTable extends DatabaseHelper {

    public static final  String TABLE_NAME             = "plugins";
    public static final  String COL_UID                = "UID";
    public static final  String COL_NAME               = "name";
    public static final  String COL_PACKAGE_URL        = "package_url";
    public static final  String COL_LAUNCHER_URL       = "launcher_url";
    public static final  String COL_VERSION            = "version";
    public static final  String COL_READONLY           = "readonly";
    public static final  String COL_INSTALLED          = "installed";
    public static final  String COL_INSTALLED_VERSION  = "installed_version";
    public static final  String COL_HERMIONE_VERSION   = "hermioneversion";
    public static final  String COL_HERMIONE_CREATION_DATE  = "hermionecreationdate";
    public static final  String COL_HERMIONE_UPDATE_DATE    = "hermioneupdatedate";
    public static final  String COL_HERMIONE_V        = "hermionev";
    public static final  String COL_HERMIONE_ID        = "hermioneid";
    public static final  String COL_META_DATA        = "metadata";

    /**
     * Column positions within PROJECTION, 0 through 13 in the same order as that array; keep both
     * in step when adding or reordering a column.
     */
    public static final  int    NUM_COL_UID                = 0;
    public static final  int    NUM_COL_NAME               = 1;
    public static final  int    NUM_COL_PACKAGE_URL        = 2;
    public static final  int    NUM_COL_LAUNCHER_URL       = 3;
    public static final  int    NUM_COL_VERSION            = 4;
    public static final  int    NUM_COL_READONLY           = 5;
    public static final  int    NUM_COL_INSTALLED          = 6;
    public static final  int    NUM_COL_INSTALLED_VERSION  = 7;
    public static final  int    NUM_COL_HERMIONE_VERSION   = 8;

    public static final  int    NUM_COL_HERMIONE_CREATION_DATE  = 9;
    public static final  int    NUM_COL_HERMIONE_UPDATE_DATE  = 10;
    public static final  int    NUM_COL_HERMIONE_V  = 11;
    public static final  int    NUM_COL_HERMIONE_ID  = 12;
    public static final  int    NUM_COL_META_DATA  = 13;


    /**
     * Column order matches PROJECTION and the NUM_COL positions; UID is the only column that
     * rejects nulls and duplicates.
     */
    public static final String CREATE_INSTRUCTIONS = "CREATE TABLE " + TABLE_NAME + " ("
            + COL_UID + " TEXT PRIMARY KEY NOT NULL, "
            + COL_NAME + " TEXT, "
            + COL_PACKAGE_URL + " TEXT,"
            + COL_LAUNCHER_URL + " TEXT,"
            + COL_VERSION + " INTEGER,"
            + COL_READONLY + " INTEGER,"
            + COL_INSTALLED + " INTEGER,"
            + COL_INSTALLED_VERSION + " INTEGER,"
            + COL_HERMIONE_VERSION + " TEXT, "
            + COL_HERMIONE_CREATION_DATE + " TEXT,"
            + COL_HERMIONE_UPDATE_DATE + " TEXT,"
            + COL_HERMIONE_V + " INTEGER,"
            + COL_HERMIONE_ID + " TEXT,"
            + COL_META_DATA + " TEXT" + ");";


    /**
     * Column list used for every read here, so each cursor row reaches Plugin in the NUM_COL
     * order.
     */
    private final static String[] PROJECTION = new String[] {
            COL_UID, COL_NAME, COL_PACKAGE_URL, COL_LAUNCHER_URL,
            COL_VERSION, COL_READONLY, COL_INSTALLED, COL_INSTALLED_VERSION,
            COL_HERMIONE_VERSION, COL_HERMIONE_CREATION_DATE, COL_HERMIONE_UPDATE_DATE, COL_HERMIONE_V, COL_HERMIONE_ID,
            COL_META_DATA
    };

    public PluginTable(Context context) {
        // UID is handed to the helper as the table's key column, alongside the table name.
        super(context, TABLE_NAME, COL_UID);
    }

    public static PluginCollection getPlugins(Context context) {

        PluginTable table = new PluginTable(context);
        table.open();
        PluginCollection collection = table.getAll();
        table.close();

        return collection;
    }

    public static Plugin getPlugin(Context context, String name) {

        PluginTable table = new PluginTable(context);
        table.open();
        // Looks the plugin up by its name column, not by UID; null when no row has that name.
        Plugin plugin = table.get(name);
        table.close();

        return plugin;
    }

    public static void insert(Context context, Plugin plugin) {

        PluginTable table = new PluginTable(context);
        table.open();
        table.insert(plugin);
        table.close();

    }

    /**
     * Updates the row matched on UID, and inserts a new row when no stored row has that UID.
     */
    public static void upsert(Context context, Plugin plugin) {

        PluginTable table = new PluginTable(context);
        table.open();

        // update returns the number of rows matched on UID, and only 0 leads to an insert, so a
        // stored plugin is rewritten in place rather than added twice. Both paths escape the
        // identifier the same way, which lets the UID match find a row written by insert.
        if (table.update(plugin) == 0) {
            table.insert(plugin);
        }

        table.close();
    }

    public static void delete(Context context, Plugin plugin) {

        PluginTable table = new PluginTable(context);
        table.open();
        table.remove(plugin.getIdentifier());
        table.close();
    }

    public Plugin get(String name) {
        return get(COL_NAME, name);
    }

    private Plugin get(String field, String value)
    {
        // Runs the helper's query for rows whose given column equals value, with the full
        // PROJECTION.
        Cursor cursor = query(PROJECTION, field, value);
        return cursorToPlugin(cursor);
    }

    private Plugin cursorToPlugin(Cursor cursor)
    {
        //if cursor is empty
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        // Only the first row becomes a Plugin; further rows with the same name are ignored. The
        // cursor is closed on both paths, so no open cursor reaches the caller.
        cursor.moveToFirst();
        Plugin plugin = new Plugin(cursor);
        cursor.close();

        return plugin;

    }

    public long insert(Plugin plugin) {

        ContentValues values = new ContentValues();
        // Text fields pass through SqlUtils.escape before storage, and update makes the same
        // calls, so both paths store text in the same form.
        values.put(COL_UID, SqlUtils.escape(plugin.getIdentifier()));
        values.put(COL_NAME, SqlUtils.escape(plugin.getName()));
        values.put(COL_LAUNCHER_URL, SqlUtils.escape(plugin.getLauncherUrl()));
        values.put(COL_PACKAGE_URL, SqlUtils.escape(plugin.getPackageUrl()));
        values.put(COL_VERSION, plugin.getVersion());
        values.put(COL_READONLY, (plugin.isReadOnly() ? 1 : 0));
        values.put(COL_INSTALLED_VERSION, plugin.getInstalledVersion());
        // Stores 1 only when the status equals STATUS_INSTALLED; every other status is stored as
        // 0.
        values.put(COL_INSTALLED, plugin.getStatus() == Plugin.STATUS_INSTALLED ? 1 : 0);
        values.put(COL_HERMIONE_VERSION,  SqlUtils.escape(plugin.getHermioneVersion()));
        values.put(COL_HERMIONE_ID,  SqlUtils.escape(plugin.getHermioneId()));

        values.put(COL_HERMIONE_CREATION_DATE,  SqlUtils.escape(plugin.getHermioneCreationDate()));
        values.put(COL_HERMIONE_UPDATE_DATE,  SqlUtils.escape(plugin.getHermioneUpdateDate()));
        values.put(COL_HERMIONE_V,  plugin.getHermioneV());
        String metaData = plugin.getRawMetaData();
        values.put(COL_META_DATA,  metaData);

        // A second row with an already stored UID would violate the primary key, which is why
        // upsert tries update first.
        return insert(values);
    }

    /**
     * Writes every column except UID, which instead selects the row through a bound ? argument;
     * the returned count is 0 or 1 given the primary key.
     */
    private long update(Plugin plugin)
    {
        ContentValues values = new ContentValues();

        values.put(COL_NAME, SqlUtils.escape(plugin.getName()));
        values.put(COL_LAUNCHER_URL, SqlUtils.escape(plugin.getLauncherUrl()));
        values.put(COL_PACKAGE_URL, SqlUtils.escape(plugin.getPackageUrl()));
        values.put(COL_VERSION, plugin.getVersion());
        values.put(COL_READONLY, (plugin.isReadOnly() ? 1 : 0));
        values.put(COL_INSTALLED_VERSION, plugin.getInstalledVersion());
        values.put(COL_INSTALLED, plugin.getStatus() == Plugin.STATUS_INSTALLED ? 1 : 0);
        values.put(COL_LAUNCHER_URL, SqlUtils.escape(plugin.getLauncherUrl()));
        values.put(COL_PACKAGE_URL, SqlUtils.escape(plugin.getPackageUrl()));
        values.put(COL_HERMIONE_VERSION,  SqlUtils.escape(plugin.getHermioneVersion()));
        values.put(COL_HERMIONE_ID,  SqlUtils.escape(plugin.getHermioneId()));

        values.put(COL_HERMIONE_CREATION_DATE,  SqlUtils.escape(plugin.getHermioneCreationDate()));
        values.put(COL_HERMIONE_UPDATE_DATE,  SqlUtils.escape(plugin.getHermioneUpdateDate()));
        values.put(COL_HERMIONE_V,  plugin.getHermioneV());
        String metaData = plugin.getRawMetaData();
        values.put(COL_META_DATA,  metaData);

        return getBDD().update(TABLE_NAME, values, COL_UID + " = ?",
                new String[] { SqlUtils.escape(plugin.getIdentifier()) });
    }


    public PluginCollection getAll() {

        try {
            Cursor cursor = queryAll(PROJECTION);

            // An empty table yields null rather than an empty collection, so callers must check
            // for null.
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }else {

                PluginCollection collection = new PluginCollection();
                cursor.moveToFirst();

                // Walks from the first row until past the last, adding one Plugin per row, so the
                // collection keeps the query's row order.
                while (!cursor.isAfterLast()) {
                    collection.add(new Plugin(cursor));
                    cursor.moveToNext();
                }

                cursor.close();
                return collection;
            }

        }
        catch(SQLiteException exception){
            // A query error is printed and reported as null, the same as an empty table, so
            // callers cannot tell the two apart.
            exception.printStackTrace();
            return null;
        }
    }

}

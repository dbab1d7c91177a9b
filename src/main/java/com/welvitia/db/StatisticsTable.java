/*
 * Keeps per-book usage counters in the statistics table, with rows told apart by EAN, installed
 * flag, user type and, when set, school and user id. The table has no key column, so every read,
 * update and delete finds rows through the WHERE string that getWhereClause builds from those
 * fields. save looks a record up first and then either rewrites its counters or inserts a full
 * row. Each static helper wraps its one call between open and close.
 */
package com.welvitia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.welvitia.service.statistics.Statistics;
import com.dralavio.utils.SqlUtils;

import java.util.ArrayList;
import java.util.List;

public class StatisticsTable extends DatabaseHelper {


    public static final  String TABLE_NAME         =  "statistics";

    public static final  String COL_USER_ID        = "userid";
    public static final  String COL_EAN            = "ean";
    public static final  String COL_SCHOOL_EAI     = "schooleai";
    public static final  String COL_USER_TYPE      = "usertype";
    public static final  String COL_INSTALLED      = "installed";
    public static final  String COL_DOWNLOADS      = "downloads";
    public static final  String COL_FAILS          = "fails";
    public static final  String COL_VIEW_CONNECTED    = "viewconnected";
    public static final  String COL_VIEW_DISCONNECTED = "viewdisconnected";

    /**
     * Positions match the PROJECTION order, 0 through 8.
     */
    public static final  int    NUM_COL_USER_ID        = 0;
    public static final  int    NUM_COL_EAN            = 1;
    public static final  int    NUM_COL_SCHOOL_EAI     = 2;
    public static final  int    NUM_COL_USER_TYPE      = 3;
    public static final  int    NUM_COL_INSTALLED      = 4;
    public static final  int    NUM_COL_DOWNLOADS      = 5;
    public static final  int    NUM_COL_FAILS          = 6;
    public static final  int    NUM_COL_VIEW_CONNECTED    = 7;
    public static final  int    NUM_COL_VIEW_DISCONNECTED = 8;

    public static final String CREATE_INSTRUCTIONS = "CREATE TABLE " + TABLE_NAME + " ("
            + COL_USER_ID + " TEXT, "
            + COL_EAN + " TEXT, "
            + COL_SCHOOL_EAI + " TEXT,"
            + COL_USER_TYPE + " TEXT,"
            + COL_INSTALLED + " INTEGER,"
            + COL_DOWNLOADS + " INTEGER,"
            + COL_FAILS + " INTEGER,"
            + COL_VIEW_CONNECTED + " INTEGER,"
            + COL_VIEW_DISCONNECTED + " INTEGER"
            + ");";

    private final static String[] PROJECTION = new String[] {
            COL_USER_ID, COL_EAN, COL_SCHOOL_EAI, COL_USER_TYPE,
            COL_INSTALLED, COL_DOWNLOADS, COL_FAILS,
            COL_VIEW_CONNECTED, COL_VIEW_DISCONNECTED
    };

    public StatisticsTable(Context context) {
        super(context, TABLE_NAME, "");
    }

    public static List<Statistics> getAll(Context context) {

        StatisticsTable table = new StatisticsTable(context);
        table.open();
        // null when the table is empty or the query fails, never an empty list.
        List<Statistics> listStats = table.getAll();
        table.close();

        return listStats;
    }

    public static Statistics getStatistics(Context context, Statistics statistics) {

        StatisticsTable table = new StatisticsTable(context);
        table.open();
        Statistics stats = table.get(statistics);
        table.close();

        return stats;
    }

    public static void save(Context context, Statistics statistics) {

        StatisticsTable table = new StatisticsTable(context);
        table.open();

        // The lookup uses the same clause that update later applies, so the update matches the row
        // just found.
        if (table.get(statistics) != null) {
            table.update(statistics);
        } else {
            table.insert(statistics);
        }

        table.close();
    }

    public static void delete(Context context, Statistics statistics) {

        StatisticsTable table = new StatisticsTable(context);
        table.open();
        table.delete(statistics);
        table.close();
    }

    public long insert(Statistics statistics) {

        ContentValues values = new ContentValues();
        values.put(COL_USER_ID, SqlUtils.escape(statistics.getUserId()));
        values.put(COL_EAN, SqlUtils.escape(statistics.getEan()));
        values.put(COL_SCHOOL_EAI, SqlUtils.escape(statistics.getSchoolEai()));
        values.put(COL_USER_TYPE, SqlUtils.escape(statistics.getUserType()));
        values.put(COL_INSTALLED, (statistics.isInstalled() ? 1 : 0));
        values.put(COL_DOWNLOADS, statistics.getDownloads());
        values.put(COL_FAILS, statistics.getFails());
        values.put(COL_VIEW_CONNECTED, statistics.getViewConnected());
        values.put(COL_VIEW_DISCONNECTED, statistics.getViewDisconnected());

        return insert(values);
    }

    private long update(Statistics statistics)
    {
        ContentValues values = new ContentValues();

        // Only the four counters change; the identity fields stay fixed because they form the
        // WHERE clause that picks the row, and every row matching it is updated.
        values.put(COL_DOWNLOADS, statistics.getDownloads());
        values.put(COL_FAILS, statistics.getFails());
        values.put(COL_VIEW_CONNECTED, statistics.getViewConnected());
        values.put(COL_VIEW_DISCONNECTED, statistics.getViewDisconnected());

        return getBDD().update(TABLE_NAME, values, getWhereClause(statistics), null);
    }

    public List<Statistics> getAll() {

        try {
            Cursor cursor = queryAll(PROJECTION);

            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }else {

                List<Statistics> list = new ArrayList<>();
                cursor.moveToFirst();

                // Adds one Statistics per row from first to last, keeping the query's row order.
                while (!cursor.isAfterLast()) {
                    list.add(new Statistics(cursor));
                    cursor.moveToNext();
                }

                cursor.close();
                return list;
            }

        }
        catch(SQLiteException exception){
            exception.printStackTrace();
            return null;
        }
    }

    public Statistics get(Statistics statistics) {

        String clause= getWhereClause(statistics);
        // The clause is passed whole, with no selection arguments; only the first matching row is
        // returned.
        Cursor cursor = getBDD().query(
                TABLE_NAME,
                PROJECTION,
                clause,
                null, null, null, null
        );

        return cursorToStatistics(cursor);
    }

    public boolean delete(Statistics statistics)
    {
        String clause= getWhereClause(statistics);
        // True when at least one row was removed; every row matching the clause goes.
        return getBDD().delete(TABLE_NAME, clause, null) > 0;
    }

    private String getWhereClause(Statistics statistics)
    {
        String subClause = "";
        // School and user id join the clause only when non-null, so a null school matches rows
        // with any school.
        if (statistics.getSchoolEai() != null) {
            subClause += " AND " + COL_SCHOOL_EAI + " = '" + statistics.getSchoolEai().replace("'", "''") + "' ";
        }

        // closes the user type literal, followed by the user id condition when present
        String subClause2 = "'";
        if (statistics.getUserId() != null) {
            subClause2 += " AND " + COL_USER_ID + " = '" + statistics.getUserId().replace("'", "''") + "' ";
        }

        // Single quotes are doubled, so O'Neil is compared as 'O''Neil'; a null EAN or user type
        // becomes the text null through String.valueOf. Example: EAN 978, installed, no school,
        // user type T, user id U gives ean = '978' AND installed = 1  AND usertype = 'T' AND
        // userid = 'U' .
        String where = COL_EAN + " = '" + String.valueOf(statistics.getEan()).replace("'", "''") + "'"
                + " AND " + COL_INSTALLED + " = " + (statistics.isInstalled() ? "1" : "0")
                + subClause
                + " "
                + " AND " + COL_USER_TYPE + " = '" + String.valueOf(statistics.getUserType()).replace("'", "''") + subClause2;

        return where;
    }

    private Statistics cursorToStatistics(Cursor cursor)
    {

        //if cursor is empty
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        // Reads only the first row, and the cursor is closed on both paths.
        cursor.moveToFirst();
        Statistics statistics = new Statistics(cursor);
        cursor.close();

        return statistics;
    }


}

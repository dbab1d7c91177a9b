/*
 * Opens the classroom SQLite database through OrmLite and builds its four entity tables when the
 * file is first created. On upgrade it adds columns to pe_users, choosing which ones by comparing
 * the stored old version with fixed thresholds. Each DAO getter builds its DAO on the first call
 * and caches it. close drops those caches, so the next getter call builds a new DAO over the
 * helper's connection source. A failed DAO build or table creation is logged and rethrown
 * unchecked, while a failed upgrade statement is only logged.
 */
package com.dralavio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvitia.db.DatabaseHelper;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dralavio.models.Connection;
import com.dralavio.models.Group;
import com.dralavio.models.GroupMember;
import com.dralavio.models.User;

import java.sql.SQLException;

public class ClassroomDatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = "ClassroomDatabaseHelper";
    /**
     * Passed to the open helper; raising it makes an existing database run onUpgrade with its
     * stored version as oldVersion.
     */
    private static final int DATABASE_VERSION = 6;
    private static final int VERSION_3 = 3;
    private static final int VERSION_6 = 6;
    private static final String DATABASE_NAME = "classrooms.sqlite";
    /**
     * Cached DAOs, null until their getter first runs and again after close.
     */
    private GroupDAO groupDAO = null;
    private GroupMemberDAO groupMemberDAO = null;
    private UserDAO userDAO = null;
    private ConnectionDAO connectionDAO = null;

    public ClassroomDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public GroupDAO getGroupDAO() {
        try {
            if (groupDAO == null) {
                groupDAO = new GroupDAO(getConnectionSource(), Group.class);
            }
            return groupDAO;
        } catch (SQLException e) {
            Log.e(TAG, "error getting groupDAO");
            // Wrapped in an unchecked exception so callers of the getters need not handle
            // SQLException.
            throw new RuntimeException(e);
        }

    }

    public GroupMemberDAO getGroupMemberDAO() {
        try {
            if (groupMemberDAO == null) {
                groupMemberDAO = new GroupMemberDAO(getConnectionSource(), GroupMember.class);
            }
            return groupMemberDAO;
        } catch (SQLException e) {
            Log.e(TAG, "error getting groupMemberDAO");
            throw new RuntimeException(e);
        }

    }

    public UserDAO getUserDAO() {
        try {
            if (userDAO == null) {
                userDAO = new UserDAO(getConnectionSource(), User.class);
            }
            return userDAO;
        } catch (SQLException e) {
            Log.e(TAG, "error getting userDAO");
            throw new RuntimeException(e);
        }

    }

    public ConnectionDAO getConnectionDAO() {
        try {
            if (connectionDAO == null) {
                connectionDAO = new ConnectionDAO(getConnectionSource(), Connection.class);
            }
            return connectionDAO;
        } catch (SQLException e) {
            Log.e(TAG, "error getting connectionDAO");
            throw new RuntimeException(e);
        }

    }

    /**
     * This is where we need to create out table's in the database
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Group.class);
            TableUtils.createTable(connectionSource, GroupMember.class);
            TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, Connection.class);
        } catch (SQLException e) {
            // Rethrown so a failed table creation stops database creation instead of leaving
            // missing tables.
            Log.e(TAG, "error creating DB " + DATABASE_NAME);
            throw new RuntimeException(e);
        }
    }

    /**
     * This is where we need to write create/upgrade the database from old versions to
     * newer versions.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSources, int oldVersion, int newVersion) {
        // Each column is added in its own try, so one failed statement is logged and the remaining
        // columns are still attempted. For example, oldVersion 2 adds all four columns, oldVersion
        // 4 adds only the two EXB columns, and oldVersion 6 adds none.
        if (oldVersion < VERSION_3) {
            try {
                // Only this column is added with the extra "0" argument; the other three calls
                // pass none.
                getUserDAO().executeRaw(DatabaseHelper.getAddColumnString("pe_users", "cgu_accepted", DatabaseHelper.ColumnType.INTEGER, "0"));
            } catch (SQLException e) {
                Log.e(TAG, "error upgrading db " + DATABASE_NAME + "from version " + oldVersion);
            }
        }
        if (oldVersion < VERSION_3) {
            try {
                getUserDAO().executeRaw(DatabaseHelper.getAddColumnString("pe_users", "cgu_version", DatabaseHelper.ColumnType.TEXT));
            } catch (SQLException e) {
                Log.e(TAG, "error upgrading db " + DATABASE_NAME + "from version " + oldVersion);
            }
        }
        if (oldVersion < VERSION_6) {
            try {
                // getUserDAO here builds and caches the UserDAO during the upgrade if no earlier
                // call has built it.
                getUserDAO().executeRaw(DatabaseHelper.getAddColumnString("pe_users", "userTokenEXB", DatabaseHelper.ColumnType.TEXT));
            } catch (SQLException e) {
                Log.e(TAG, "error upgrading db " + DATABASE_NAME + "from version " + oldVersion);
            }
        }
        if (oldVersion < VERSION_6) {
            try {
                getUserDAO().executeRaw(DatabaseHelper.getAddColumnString("pe_users", "userIdEXB", DatabaseHelper.ColumnType.TEXT));
            } catch (SQLException e) {
                Log.e(TAG, "error upgrading db " + DATABASE_NAME + "from version " + oldVersion);
            }
        }
    }

    /**
     * Close the database connections and clear any cached DAOs.
     */
    @Override
    public void close() {
        // The parent closes the connections first, then the cached DAOs are dropped so none is
        // reused afterwards.
        super.close();
        groupDAO = null;
        groupMemberDAO = null;
        userDAO = null;
        connectionDAO = null;
    }
}

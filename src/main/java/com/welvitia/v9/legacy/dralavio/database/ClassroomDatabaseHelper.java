/*
 * Opens the classrooms SQLite database through ORMLite and hands out one lazily built DAO per
 * table. On a fresh install onCreate builds the group, group member, user and connection tables;
 * on an older install onUpgrade adds the user columns introduced in later versions. The DAOs are
 * cached in fields and dropped in close, so a getter called after close builds a new DAO on the
 * connection source current at that time. Any SQLException while building a DAO or creating tables
 * is rethrown unchecked, while upgrade errors are only logged.
 */
package com.welvitia.v9.legacy.dralavio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvitia.v9.legacy.db.DatabaseHelper;
import com.welvitia.v9.legacy.dralavio.models.Connection;
import com.welvitia.v9.legacy.dralavio.models.Group;
import com.welvitia.v9.legacy.dralavio.models.GroupMember;
import com.welvitia.v9.legacy.dralavio.models.User;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class ClassroomDatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Database version history :
	 * 3 : CGU columns on users
	 * 6 : EXB columns on users
	 */
	private static final int VERSION_3 = 3;
	private static final int VERSION_6 = 6;

	private static final String TAG = ClassroomDatabaseHelper.class.getSimpleName();
	private static final String DATABASE_NAME= "classrooms.sqlite";
	// any time you make changes to your database objects, you may have to increase the database version
	private static final int DATABASE_VERSION = VERSION_6;
	/**
	 * Cached DAOs, null until their getter is first called and reset to null by close.
	 */
	private GroupDAO groupDAO = null;
	private GroupMemberDAO groupMemberDAO = null;
	private UserDAO userDAO = null;
	private ConnectionDAO connectionDAO = null;

	public ClassroomDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Builds the DAO on first use and returns the same instance afterwards; failure is logged and
	 * rethrown as RuntimeException, so callers never receive null.
	 */
	public GroupDAO getGroupDAO() {
		if (groupDAO == null) {
			try {
				groupDAO = new GroupDAO(getConnectionSource(), Group.class);
			} catch (SQLException e) {
				Log.e(TAG, "error getting groupDAO");
				throw new RuntimeException(e);
			}
		}
		return groupDAO;
	}

	public GroupMemberDAO getGroupMemberDAO() {
		if (groupMemberDAO == null) {
			try {
				groupMemberDAO = new GroupMemberDAO(getConnectionSource(), GroupMember.class);
			} catch (SQLException e) {
				Log.e(TAG, "error getting groupMemberDAO");
				throw new RuntimeException(e);
			}
		}
		return groupMemberDAO;
	}

	public UserDAO getUserDAO() {
		if (userDAO == null) {
			try {
				userDAO = new UserDAO(getConnectionSource(), User.class);
			} catch (SQLException e) {
				Log.e(TAG, "error getting userDAO");
				throw new RuntimeException(e);
			}
		}
		return userDAO;
	}

	public ConnectionDAO getConnectionDAO() {
		if (connectionDAO == null) {
			try {
				connectionDAO = new ConnectionDAO(getConnectionSource(), Connection.class);
			} catch (SQLException e) {
				Log.e(TAG, "error getting connectionDAO");
				throw new RuntimeException(e);
			}
		}
		return connectionDAO;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Group.class);
			TableUtils.createTable(connectionSource, GroupMember.class);
			TableUtils.createTable(connectionSource, User.class);
			TableUtils.createTable(connectionSource, Connection.class);
		} catch (SQLException e) {
			Log.e(TAG, "error creating DB " + DATABASE_NAME);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

		// Each ALTER runs in its own try, so one failing column, for instance one already present,
		// is logged and the rest are still added. From version 4 only the two EXB columns are
		// added; from version 2 all four are.
		if (oldVersion < VERSION_3) {
			try {
				// The statement is built from table, column and type, and run as raw SQL on the
				// user DAO's connection.
				getUserDAO().executeRaw(DatabaseHelper.getAddColumnString("pe_users", "cgu_accepted", DatabaseHelper.ColumnType.INTEGER, "0"));
			}
			catch (SQLException e) {
				Log.e(TAG, "error upgrading db "+DATABASE_NAME + "from version " + oldVersion);
			}
		}

		if (oldVersion < VERSION_3) {
			try {
				getUserDAO().executeRaw(DatabaseHelper.getAddColumnString("pe_users", "cgu_version", DatabaseHelper.ColumnType.TEXT));
			}
			catch (SQLException e) {
				Log.e(TAG, "error upgrading db "+DATABASE_NAME + "from version " + oldVersion);
			}
		}

		if (oldVersion < VERSION_6) {
			try {
				getUserDAO().executeRaw(DatabaseHelper.getAddColumnString("pe_users", "userTokenEXB", DatabaseHelper.ColumnType.TEXT));
			}
			catch (SQLException e) {
				Log.e(TAG, "error upgrading db "+DATABASE_NAME + "from version " + oldVersion);
			}
		}

		if (oldVersion < VERSION_6) {
			try {
				getUserDAO().executeRaw(DatabaseHelper.getAddColumnString("pe_users", "userIdEXB", DatabaseHelper.ColumnType.TEXT));
			}
			catch (SQLException e) {
				Log.e(TAG, "error upgrading db "+DATABASE_NAME + "from version " + oldVersion);
			}
		}
	}

	@Override
	public void close() {
		// The parent closes the connection first; clearing the fields afterwards keeps stale DAOs
		// from being handed out.
		super.close();
		groupDAO = null;
		groupMemberDAO = null;
		userDAO = null;
		connectionDAO = null;
	}

}

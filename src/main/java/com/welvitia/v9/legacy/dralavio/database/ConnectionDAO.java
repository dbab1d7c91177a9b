/*
 * Keeps the id of the connected user in the connection table, which setConnectedUserId empties
 * before inserting, so the table holds one row afterwards.
 */
package com.welvitia.v9.legacy.dralavio.database;

import android.util.Log;

import com.welvitia.v9.legacy.dralavio.models.Connection;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ConnectionDAO extends BaseDaoImpl<Connection, Integer> {

	private static final String TAG = ConnectionDAO.class.getSimpleName();

	protected ConnectionDAO(ConnectionSource connectionSource,
			Class<Connection> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public int getConnectedUserId() {
		List<Connection> results = new ArrayList<Connection>();
		try {
			results = queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		}

		// -1 means no connected user: the table is empty, the query failed, or the clear in
		// setConnectedUserId succeeded but the insert did not.
		int result = results.size() > 0 ? results.get(0).getUserId() : -1;
		
		return result;
	}

	public void setConnectedUserId(int userId) {
		try {
			TableUtils.clearTable(getConnectionSource(), Connection.class);

			Connection connectedUser = new Connection();
			connectedUser.setUserId(userId);
			create(connectedUser);
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage());
		}
	}

}

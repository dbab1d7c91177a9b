/*
 * Keeps the signed-in user id as the single row of the Connection table. setConnectedUserId clears
 * the table and inserts one row, and getConnectedUserId reads the first row. Database errors are
 * logged, never thrown.
 */
package com.dralavio.database;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dralavio.models.Connection;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ConnectionDAO extends BaseDaoImpl<Connection, Integer> {

    private static final String TAG = "ConnectionDAO";

    protected ConnectionDAO(ConnectionSource connectionSource, Class<Connection> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public int getConnectedUserId() {
        List<Connection> connections = new ArrayList<>();
        try {
            connections = queryForAll();
        } catch (SQLException e) {
            Log.e(TAG,e.getMessage());
        }
        // Returns -1 when the table is empty or the query failed, since the list then stays empty.
        return connections.size() > 0 ? connections.get(0).getUserId() : -1;
    }

    public void setConnectedUserId(int userId) {
        try {
            // Clearing first keeps at most one row, so the first row read is the last id set; if
            // create fails after the clear, the table is left empty and the getter returns -1.
            TableUtils.clearTable(getConnectionSource(), Connection.class);
            Connection connection = new Connection();
            connection.setUserId(userId);
            create(connection);
        } catch (SQLException e) {
            Log.e(TAG,e.getMessage());
        }
    }
}

package com.dralavio.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The signed-in user of the classroom layer; ConnectionDAO keeps at most one row.
 */
@DatabaseTable(tableName = "pe_connection")
public class Connection {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int userId;

    public Connection() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}

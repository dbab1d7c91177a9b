/*
 * Maps a row of the ORMLite "books" table, holding a book's generated id, epub uid, directory, ean
 * and user id. The ean and user id getters reload the whole row from the book DAO the first time
 * they find their field null. An entity that starts with only its id set therefore fills itself in
 * on demand.
 */
package com.welvitia.v9.legacy.reader.annotations.database.model;

import com.welvitia.v9.legacy.reader.annotations.database.HelperFactory;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

@DatabaseTable(tableName = BookEntity.TABLE_NAME)
public class BookEntity {

    public static final String TABLE_NAME = "books";

    public static final String ID = "id";

    public static final String USER_ID = "user_id";

    public static final String EAN = "ean";

    /**
     * ORMLite assigns this id when the row is created, so it stays 0 on an entity that has not
     * been saved yet.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    private int id;

    @DatabaseField(columnName = "epub")
    private String epubUid;

    @DatabaseField(columnName = "directory")
    private String directory;

    @DatabaseField(columnName = EAN)
    private String ean;

    @DatabaseField(columnName = USER_ID)
    private String userId;

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getEpubUid() {
        return epubUid;
    }

    public void setEpubUid(String epubUid) {
        this.epubUid = epubUid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * A null ean is taken to mean the row has not been loaded yet. The refresh fills every column
     * from the database. A failed reload is thrown as an IllegalStateException.
     */
    public String getEan() {
        if (ean == null){
            try {
                HelperFactory.getHelper().getBookDao().refresh(this);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return ean;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    /**
     * Works like getEan. If the column is also null in the database, every call runs another
     * refresh and still returns null.
     */
    public String getUserId() {
        if(userId==null){
            try {
                HelperFactory.getHelper().getBookDao().refresh(this);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

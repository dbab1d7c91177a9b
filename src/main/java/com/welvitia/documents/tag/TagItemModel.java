package com.welvitia.documents.tag;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One tag word, stored in the "tags" table. Every word of a document's tag sentence is stored as
 * its own row.
 */
@DatabaseTable(tableName = "tags")
public class TagItemModel {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String name;

    /**
     * Needed by ORMLite to build rows read from the table.
     */
    public TagItemModel() {
    }

    public TagItemModel(String name) {
        this.name = name;
    }

    /**
     * Stays 0 until the DAO insert assigns it.
     */
    public int getId() {
        return id;
    }
}

package com.welvitia.documents.pagecontext;

import com.welvitia.documents.AbstractDocumentDataManager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.CoreDataManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One value saved by a page of a book under a key, for one user. The user and the book are the
 * inherited userUid and epubUid columns, which PageContextDataManager queries together with "key".
 */
@DatabaseTable(tableName = "pagecontext")
public class PageContextItemModel extends AbstractDocumentItemModel {

    public static final String KEY = "key";
    public static final String VALUE = "value";

    @DatabaseField(columnName = KEY, index = true)
    private String key;

    @DatabaseField(columnName = VALUE)
    private String value;

    public PageContextItemModel() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getPrefix() {
        // Page contexts are never listed, so they have no prefix.
        return "";
    }

    @Override
    public AbstractDocumentDataManager getDataManager() {
        return CoreDataManager.getInstance().getPageContextDataManager();
    }
}

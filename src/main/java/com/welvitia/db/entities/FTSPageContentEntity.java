/*
 * Maps one row of the page-content table, holding a single page of a book identified by ean. Each
 * row stores the text for display and a stripped copy used for matching, and the DAO builds its
 * queries from the column-name constants declared here.
 */
package com.welvitia.db.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = FTSPageContentEntity.FTS_TABLE_NAME)
public class FTSPageContentEntity {

    public static final String FTS_TABLE_NAME = "fts_page_content_table2";

    public static final String FTS_TABLE_FIELD_EAN = "ean";
    public static final String FTS_TABLE_FIELD_PAGE_CONTENT = "text_content";
    public static final String FTS_TABLE_FIELD_STRIPPED_PAGE_CONTENT = "stripped_text_content";
    public static final String FTS_TABLE_FIELD_PAGE = "page";

    /**
     * Indexed because both DAO queries filter on equality with this column.
     */
    @DatabaseField(columnName = FTS_TABLE_FIELD_EAN, index = true)
    private String ean;

    @DatabaseField(columnName = FTS_TABLE_FIELD_PAGE)
    private int page;

    @DatabaseField(columnName = FTS_TABLE_FIELD_PAGE_CONTENT)
    private String content;

    /**
     * Must line up character for character with content, since search slices content at offsets
     * found in this string.
     */
    @DatabaseField(columnName = FTS_TABLE_FIELD_STRIPPED_PAGE_CONTENT)
    private String strippedContent;

    public String getEan() {
        return ean;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getStrippedContent() {
        return strippedContent;
    }

    public void setStrippedContent(String strippedContent) {
        this.strippedContent = strippedContent;
    }
}

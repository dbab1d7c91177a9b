/*
 * Sync payload for one page annotation inside an epub, serialised by Gson. The JSON keys come from
 * the SerializedName values rather than the Java field names, so renaming a field is safe but
 * changing a key changes the wire format. The editor content is held as a nested object here, not
 * as the JSON string that PageEntity uses.
 */
package com.welvitia.sync.model;

import com.google.gson.annotations.SerializedName;
import com.welvitia.reader.annotations.database.model.EditorEntity;
import com.welvitia.reader.annotations.model.PageFormatStyle;

public class AnnotationDocumentEntity {

    @SerializedName("epub")
    private String epub;
    /**
     * Boxed Integer, so a missing page number stays null instead of becoming 0.
     */
    @SerializedName("first_page")
    private Integer firstPage;
    @SerializedName("second_page")
    private Integer secondPage;
    @SerializedName("format")
    private PageFormatStyle format;
    /**
     * Primitive boolean, so it reads as false whenever it is not set.
     */
    @SerializedName("single_page")
    private boolean singlePage;
    /**
     * Parsed editor content. AnnotationConverter fills it from, and turns it back into, the page's
     * JSON text.
     */
    @SerializedName("document")
    private EditorEntity document;

    public String getEpub() {
        return epub;
    }

    public void setEpub(String epub) {
        this.epub = epub;
    }

    public Integer getFirstPage() {
        return firstPage;
    }

    public void setFirstPage(Integer firstPage) {
        this.firstPage = firstPage;
    }

    public Integer getSecondPage() {
        return secondPage;
    }

    public void setSecondPage(Integer secondPage) {
        this.secondPage = secondPage;
    }

    public boolean isSinglePage() {
        return singlePage;
    }

    public void setSinglePage(boolean singlePage) {
        this.singlePage = singlePage;
    }

    public PageFormatStyle getFormat() {
        return format;
    }

    public void setFormat(PageFormatStyle format) {
        this.format = format;
    }

    public EditorEntity getDocument() {
        return document;
    }

    public void setDocument(EditorEntity document) {
        this.document = document;
    }
}

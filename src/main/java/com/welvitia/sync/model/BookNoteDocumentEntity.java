package com.welvitia.sync.model;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of a NOTE document attached to an epub: the book's EAN and the note's HTML. The title
 * travels on the EpubDocument wrapper.
 */
public class BookNoteDocumentEntity {

    @SerializedName("ean")
    private String ean;
    @SerializedName("html")
    private String html;

    public String getEan() {
        return ean;
    }

    public void setEan(String ean) {
        this.ean = ean;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }
}

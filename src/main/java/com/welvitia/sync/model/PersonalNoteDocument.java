package com.welvitia.sync.model;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of a NOTE personal document: only the HTML. Title and tags sit on the PersonalDocument
 * wrapper.
 */
public class PersonalNoteDocument {

    @SerializedName("html")
    private String html;

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }
}

/*
 * Folder payload of a personal document: a description plus child documents that may be folders
 * themselves.
 */
package com.welvitia.sync.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PersonalFolderDocument {
    @SerializedName("description")
    private String description;
    @SerializedName("documentGenerics")
    private List<PersonalDocument> documentGenerics;

    public List<PersonalDocument> getDocumentGenerics() {
        return documentGenerics;
    }

    public void setDocumentGenerics(List<PersonalDocument> documentGenerics) {
        this.documentGenerics = documentGenerics;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Creates the child list on the first add. Until then getDocumentGenerics returns null unless
     * a list was set.
     */
    public void addDocument(PersonalDocument personalDocument) {
        if (documentGenerics == null) {
            documentGenerics = new ArrayList<>();
        }
        documentGenerics.add(personalDocument);
    }
}

/*
 * Groups the synced documents that belong to one epub, identified by the "epub" value.
 */
package com.welvitia.sync.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EpubDocuments {
    @SerializedName("epub")
    private String epub;
    @SerializedName("documents")
    private List<EpubDocument> documents;

    public String getEpub() {
        return epub;
    }

    public void setEpub(String epub) {
        this.epub = epub;
    }

    /**
     * Creates the list on first use. Until a document is added or a list is set, getDocuments
     * returns null.
     */
    public void addDocument(EpubDocument epubDocument) {
        if (documents == null) {
            documents = new ArrayList<>();
        }
        documents.add(epubDocument);
    }

    public List<EpubDocument> getDocuments() {
        return documents;
    }

    public void setDocuments(List<EpubDocument> documents) {
        this.documents = documents;
    }
}

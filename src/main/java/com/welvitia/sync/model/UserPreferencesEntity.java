/*
 * Full user preferences: the short preferences it extends, plus the documents attached to each
 * epub under "in_epubs" and the personal-space documents under "personal_space". Its fields are
 * protected.
 */
package com.welvitia.sync.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserPreferencesEntity extends ShortUserPreferencesEntity {

    @SerializedName("in_epubs")
    protected List<EpubDocuments> epubs;

    @SerializedName("personal_space")
    protected List<PersonalDocument> documents;

    public List<EpubDocuments> getEpubs() {
        return epubs;
    }

    public void setEpubs(List<EpubDocuments> epubs) {
        this.epubs = epubs;
    }

    public List<PersonalDocument> getDocuments() {
        return documents;
    }

    public void setDocuments(List<PersonalDocument> documents) {
        this.documents = documents;
    }
}

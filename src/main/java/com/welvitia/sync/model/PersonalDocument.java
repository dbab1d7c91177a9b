/*
 * Item of the personal space. The type says which single payload is used: FREE with documentFree,
 * FOLDER with documentFolder, NOTE with note. Title and tags belong to the wrapper whatever the
 * type. The converters here fill FREE and NOTE, and folders can nest further PersonalDocuments.
 */
package com.welvitia.sync.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PersonalDocument {
    @SerializedName("type")
    private PersonalDocumentType type;
    @SerializedName("title")
    private String title;
    /**
     * Structured tags. The converters turn them to and from the models' tag sentence through
     * TagUtils.
     */
    @SerializedName("tags")
    private List<Tag> tags;
    /**
     * Graphic payload of a FREE document, written under the "documentFree" key.
     */
    @SerializedName("documentFree")
    private PersonalGraphicDocument documentFree;
    /**
     * Folder payload. Its children are PersonalDocuments, which makes the personal space a tree.
     */
    @SerializedName("documentFolder")
    private PersonalFolderDocument documentFolder;
    @SerializedName("note")
    private PersonalNoteDocument note;

    public PersonalDocumentType getType() {
        return type;
    }

    public void setType(PersonalDocumentType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public PersonalGraphicDocument getDocumentFree() {
        return documentFree;
    }

    public void setDocumentFree(PersonalGraphicDocument documentFree) {
        this.documentFree = documentFree;
    }

    public PersonalFolderDocument getDocumentFolder() {
        return documentFolder;
    }

    public void setDocumentFolder(PersonalFolderDocument documentFolder) {
        this.documentFolder = documentFolder;
    }

    public PersonalNoteDocument getNote() {
        return note;
    }

    public void setNote(PersonalNoteDocument note) {
        this.note = note;
    }
}

/*
 * Wrapper for one synced item attached to an epub. Each constructor fills one payload field and
 * sets the matching type, so type tells a reader which getter holds data. The title lives on the
 * wrapper and is used by book notes. Gson writes each field under its SerializedName key.
 */
package com.welvitia.sync.model;

import com.google.gson.annotations.SerializedName;
import com.welvitia.documents.bookmark.BookmarkItemModel;
import com.welvitia.documents.pagecontext.PageContextItemModel;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;

/**
 * 5 champs pour 5 types distincts (document)
 * ANNOTATION
 * CAPTURE
 * BOOKMARK
 * NOTE
 * PAGECONTEXT
 */
public class EpubDocument {
    /**
     * Selects the filled payload field. The constructors keep the two consistent, but the setters
     * change one without the other.
     */
    @SerializedName("type")
    private EpubDocumentType type;
    @SerializedName("annotation")
    private AnnotationDocumentEntity annotation;
    @SerializedName("capture")
    private CaptureItemEntity captureItemEntity;
    @SerializedName("bookmark")
    private BookmarkItemModel bookmark;
    @SerializedName("note")
    private BookNoteDocumentEntity note;
    /**
     * Shared title field. BookNoteConverter uses it for the note's title.
     */
    @SerializedName("title")
    private String title;
    @SerializedName("pagecontext")
    private PageContextItemModel pagecontext;

    /**
     * Each payload constructor stores its argument and then marks the matching type. Here
     * ANNOTATION goes with the annotation field.
     */
    public EpubDocument(AnnotationDocumentEntity annotation) {
        setAnnotation(annotation);
        setType(EpubDocumentType.ANNOTATION);
    }

    /**
     * PAGECONTEXT type with its payload under the "pagecontext" key.
     */
    public EpubDocument(PageContextItemModel pageContextItemModel) {
        setPagecontext(pageContextItemModel);
        setType(EpubDocumentType.PAGECONTEXT);
    }

    /**
     * Setter for the page-context payload. It does not change type.
     */
    public void setPagecontext(PageContextItemModel pagecontext) {
        this.pagecontext = pagecontext;
    }

    /**
     * CAPTURE type, payload serialised under the "capture" key.
     */
    public EpubDocument(CaptureItemEntity captureItemEntity) {
        setCaptureItemEntity(captureItemEntity);
        setType(EpubDocumentType.CAPTURE);
    }

    /**
     * BOOKMARK type with a BookmarkItemModel payload.
     */
    public EpubDocument(BookmarkItemModel bookmark) {
        setBookmark(bookmark);
        setType(EpubDocumentType.BOOKMARK);
    }

    /**
     * NOTE type. The title is not part of the note and must be set separately.
     */
    public EpubDocument(BookNoteDocumentEntity note) {
        setNote(note);
        setType(EpubDocumentType.NOTE);
    }

    public EpubDocumentType getType() {
        return type;
    }

    public void setType(EpubDocumentType type) {
        this.type = type;
    }

    public AnnotationDocumentEntity getAnnotation() {
        return annotation;
    }

    public void setAnnotation(AnnotationDocumentEntity annotation) {
        this.annotation = annotation;
    }

    public CaptureItemEntity getCaptureItemEntity() {
        return captureItemEntity;
    }

    public void setCaptureItemEntity(CaptureItemEntity captureItemEntity) {
        this.captureItemEntity = captureItemEntity;
    }

    /**
     * Gson reads and writes the field directly under "pagecontext", so this getter's name has no
     * effect on the JSON.
     */
    public PageContextItemModel getPageContext() {
        return pagecontext;
    }
    public BookmarkItemModel getBookmark() {
        return bookmark;
    }

    public void setBookmark(BookmarkItemModel bookmark) {
        this.bookmark = bookmark;
    }

    public BookNoteDocumentEntity getNote() {
        return note;
    }

    public void setNote(BookNoteDocumentEntity note) {
        this.note = note;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

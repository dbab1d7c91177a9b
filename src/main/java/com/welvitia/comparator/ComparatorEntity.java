/*
 * Defines the ORMLite row for one comparison slot, which holds either an EPUB resource or a saved
 * document, marked by type. fromResource and fromDocument copy what is needed to show or reopen
 * the item later, so showing a slot needs no lookup of the source object. Each factory fills only
 * its own group of fields, except resourceEpubEan, which both set.
 */
package com.welvitia.comparator;

import com.welvitia.EPUB.parser.EPUBRessource;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.note.NoteItemModel;
import com.welvitia.hereaderepubv2.Application;
import com.welvitia.reader.annotations.database.model.CaptureItemEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "comparator")
public class ComparatorEntity {

    /**
     * Column name of resourceEpubEan, exposed so that queries can filter rows by book.
     */
    public final static String EAPUB_EAN = "resourceEpubEan";

    /**
     * Values of type; ComparatorController and ComparatorElementContainer compare against them
     * with equals.
     */
    public static String COMPARATOR_TYPE_RESOURCE = "resource";
    public static String COMPARATOR_TYPE_DOCUMENT = "document";

    @DatabaseField(generatedId = true)
    protected int id;
    /**
     * Slot 0 to 3 chosen by ComparatorController; this is separate from id, which the database
     * assigns.
     */
    @DatabaseField
    protected int position;
    @DatabaseField
    protected String type;
    @DatabaseField
    protected String title;

    //resource
    @DatabaseField
    protected EPUBRessource.Type resourceType;
    @DatabaseField
    protected String resourceId;
    @DatabaseField
    protected String resourceBaseHref;
    @DatabaseField(columnName = EAPUB_EAN)
    protected String resourceEpubEan;
    @DatabaseField
    protected String resourceHref;

    //document
    @DatabaseField
    protected int docId;
    /**
     * Simple class name of the document's model, matched against NoteItemModel and
     * GraphicItemModel when a slot is opened or shown.
     */
    @DatabaseField
    protected String docType; //classname
    @DatabaseField
    protected String docCover;
    @DatabaseField
    protected String docNoteContent;

    public static ComparatorEntity fromDocument(AbstractDocumentItemModel docItem, int position) {
        ComparatorEntity entity = new ComparatorEntity();
        entity.type = COMPARATOR_TYPE_DOCUMENT;

        entity.docId = docItem.getId();
        entity.docType = docItem.getClass().getSimpleName();
        entity.title = docItem.getTitle();
        entity.resourceEpubEan = docItem.getEpubEan();

        // Captures keep their own file path; for other documents the stored path is the files
        // directory string followed directly by getCover(), with no separator added.
        if (docItem instanceof CaptureItemEntity) {
            entity.docCover = ((CaptureItemEntity) docItem).getFilePath();
        } else {
            entity.docCover = Application.getContext().getFilesDir() + docItem.getCover();
        }

        entity.position = position;

        // The note's HTML is copied so the comparator can show it without loading the note.
        if (docItem instanceof NoteItemModel) {
            entity.docNoteContent = ((NoteItemModel) docItem).getContent();
        }
        return entity;
    }

    public static ComparatorEntity fromResource(ComparatorResourceElement resourceElement, int position) {
        ComparatorEntity entity = new ComparatorEntity();
        entity.type = COMPARATOR_TYPE_RESOURCE;
        entity.resourceType = resourceElement.getResource().getResourceType();
        entity.resourceBaseHref = "file://" + resourceElement.getEpubManager().getEpubPackageDocument().getRootDirectory();
        entity.resourceEpubEan = resourceElement.getEpubManager().getEpub().getEAN();
        entity.resourceHref = resourceElement.getResource().getResourceHref();
        entity.resourceId = resourceElement.getResource().getResourceId();
        entity.title = resourceElement.getResource().getTitle();
        entity.position = position;
        return entity;
    }

    public EPUBRessource.Type getResourceType() {
        return resourceType;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getResourceBaseHref() {
        return resourceBaseHref;
    }

    public String getResourceHref() {
        return resourceHref;
    }

    public String getResourceEpubEan() {
        return resourceEpubEan;
    }

    public String getTitle() {
        return title;
    }
}

/*
 * One row of the comparator table, describing a slot that holds either a document or an EPUB
 * resource, as marked by type. Resource and document columns share the table. Each factory fills
 * only its own group plus title, position and the EPUB identifier, leaving the other group null or
 * zero. The fields are protected, so the controller in the same package reads type, docType, docId
 * and position directly.
 */
package com.welvitia.v9.legacy.comparator;

import com.welvitia.v9.legacy.EPUB.parser.EPUBRessource;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;
import com.welvitia.v9.legacy.documents.note.NoteItemModel;
import com.welvitia.v9.legacy.reader.annotations.database.model.CaptureItemEntity;
import com.welvitia.v9.shared.Application;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "comparator")
public class ComparatorEntity {


    /**
     * Matches the column name declared on resourceEpubEan, so it can be used when building
     * queries.
     */
    public static final String EAPUB_EAN = "resourceEpubEan";

    /**
     * The controller compares type against these two values with equals.
     */
    public static String COMPARATOR_TYPE_RESOURCE = "resource";
    public static String COMPARATOR_TYPE_DOCUMENT = "document";


    /**
     * Assigned by the database when the DAO creates the row.
     */
    @DatabaseField(generatedId = true)
    protected int id;


    @DatabaseField
    protected String type;

    /*
     * RESOURCES
     */

    @DatabaseField
    protected EPUBRessource.Type resourceType;

    /**
     * Filled by both factories, so documents also record their EPUB identifier.
     */
    @DatabaseField(columnName = "resourceEpubEan")
    protected String resourceEpubEan;

    @DatabaseField
    protected String resourceBaseHref;

    @DatabaseField
    protected String resourceHref;

    @DatabaseField
    protected String resourceId;


    /*
     * DOCUMENT
     */

    @DatabaseField
    protected String docType;

    /**
     * Zero for resource entries.
     */
    @DatabaseField
    protected int docId;

    @DatabaseField
    protected String docCover;

    @DatabaseField
    protected String docNoteContent;


    @DatabaseField
    protected String title;

    /**
     * Slot number from 0 to 3, used by the controller to find free slots and as the sort key.
     */
    @DatabaseField
    protected int position;








    /*
     * CONSTRUCTOR
     */

    public ComparatorEntity() {
    }

    /**
     * docType is the model's simple class name, such as "NoteItemModel", which openItem matches
     * against. Note content is copied only for note models.
     */
    public static ComparatorEntity fromDocument(AbstractDocumentItemModel document, int position) {
        ComparatorEntity comparatorEntity = new ComparatorEntity();

        comparatorEntity.type = COMPARATOR_TYPE_DOCUMENT;
        comparatorEntity.docId = document.getId();
        comparatorEntity.docType = document.getClass().getSimpleName();
        comparatorEntity.title = document.getTitle();
        comparatorEntity.resourceEpubEan = document.getEpubEan();

        if (document instanceof CaptureItemEntity) {
            comparatorEntity.docCover = ((CaptureItemEntity)document).getFilePath();
        } else {
            // The files-directory path and the cover are joined with no separator, so the cover
            // value must start with one to form a valid path.
            comparatorEntity.docCover = Application.getContext().getFilesDir() + document.getCover();
        }


        comparatorEntity.position = position;

        if (document instanceof NoteItemModel) {
            comparatorEntity.docNoteContent = ((NoteItemModel)document).getContent();
        }

        return comparatorEntity;
    }


    public static ComparatorEntity fromResource(ComparatorResourceElement resourceElement, int position) {
        ComparatorEntity comparatorEntity = new ComparatorEntity();

        comparatorEntity.type = COMPARATOR_TYPE_RESOURCE;
        comparatorEntity.resourceType = resourceElement.getResource().getResourceType();
        comparatorEntity.resourceBaseHref = "file://" + resourceElement.getEpubManager().getEpubPackageDocument().getRootDirectory();
        comparatorEntity.resourceEpubEan = resourceElement.getEpubManager().getEpub().getEAN();
        comparatorEntity.resourceHref = resourceElement.getResource().getResourceHref();
        comparatorEntity.resourceId = resourceElement.getResource().getResourceId();
        comparatorEntity.title = resourceElement.getResource().getTitle();
        comparatorEntity.position = position;

        return comparatorEntity;
    }


    /*
     * GETTERS
     */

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

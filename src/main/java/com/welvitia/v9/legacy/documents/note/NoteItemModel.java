/*
 * Entity in the "notes" table that holds a note's text, a group flag and a parent id on top of the
 * common document fields. Its static helpers and getDataManager reach the NoteDataManager from
 * CoreDataManager, and getShareContent renders the note as an HTML fragment.
 */
package com.welvitia.v9.legacy.documents.note;

import com.welvitia.v9.legacy.documents.AbstractDocumentDataManager;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;
import com.welvitia.v9.legacy.documents.CoreDataManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Le model pour une note textuelle, contient nottament des informations pour retrouver ce document parmis une liste de document
 * et utiliser ce ressource dans l'application
 *
 * @see AbstractDocumentItemModel
 */
@DatabaseTable(tableName = "notes")
public class NoteItemModel extends AbstractDocumentItemModel {

    /**
     * Contenu textuelle de la note
     */
    @DatabaseField
    protected String content;

    @DatabaseField
    protected boolean isGroup;

    @DatabaseField
    protected int parentId;

    public NoteItemModel() {
    }

    public static NoteItemModel create() {
        // Creation is delegated to the note manager, which decides whether the new note is stored
        // immediately.
        return CoreDataManager.getInstance().getNoteDataManager().create();
    }

    public static NoteItemModel read(int id) {
        return CoreDataManager.getInstance().getNoteDataManager().read(id);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void copy(AbstractDocumentItemModel model) {
        super.copy(model);
        NoteItemModel itemToCopy = (NoteItemModel) model;
        isGroup = itemToCopy.isGroup;
        this.isGroup = itemToCopy.isGroup;
        this.parentId = itemToCopy.parentId;
        this.content = itemToCopy.content;
    }

    @Override
    public String getPrefix() {
        return "";
    }

    @Override
    public AbstractDocumentDataManager getDataManager() {
        return CoreDataManager.getInstance().getNoteDataManager();
    }

    @Override
    public String getShareContent() {
        // For title "Shopping" and content "milk" the result is "<h2><u>Note :</u>
        // Shopping</h2>\nmilk". Title and content are inserted verbatim, and a null in either
        // becomes the text "null" through string concatenation.
        String value = "<h2><u>Note :</u> " +
                title +
                "</h2>\n";

        value += content;

        return value;
    }
}

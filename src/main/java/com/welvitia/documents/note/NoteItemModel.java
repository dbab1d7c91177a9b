/*
 * A row of the "notes" table that holds the note body, a group flag and a parent id on top of the
 * base document fields. The static create and read, as well as getDataManager, all go through the
 * note manager held by CoreDataManager. getShareContent renders the title and body as an HTML
 * fragment.
 */
package com.welvitia.documents.note;

import com.welvitia.documents.AbstractDocumentDataManager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.welvitia.documents.CoreDataManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "notes")
public class NoteItemModel extends AbstractDocumentItemModel {

    ///--------------------------------------------------------------------------------
    ///--------------------------------------------------------------------------------
    ///                             static
    ///--------------------------------------------------------------------------------
    public static NoteItemModel create(){
        return CoreDataManager.getInstance().getNoteDataManager().create();
    }

    public static NoteItemModel read( int id){
        return CoreDataManager.getInstance().getNoteDataManager().read( id );
    }

    @DatabaseField
    protected String content;

    @DatabaseField
    protected boolean isGroup;

    /**
     * A primitive int, so a new note's parentId starts at 0 until it is set.
     */
    @DatabaseField
    protected int parentId;

    public NoteItemModel() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void copy(AbstractDocumentItemModel item) {
        // Base fields are copied first; the cast throws ClassCastException for any item that is
        // not a NoteItemModel.
        super.copy(item);

        NoteItemModel noteItemModel = (NoteItemModel)item;

        this.isGroup = noteItemModel.isGroup;
        this.isGroup = noteItemModel.isGroup;
        this.parentId = noteItemModel.parentId;
        this.content = noteItemModel.content;
    }

    @Override
    public AbstractDocumentDataManager getDataManager() {
        return CoreDataManager.getInstance().getNoteDataManager();
    }

    @Override
    public String getShareContent() {
        // The body is appended unchanged after the heading; for example, title "Groceries" and
        // content "milk" give "<h2><u>Note :</u> Groceries</h2>\nmilk", and a null title or
        // content is written as the text "null".
        String shareContent = "<h2><u>Note :</u> " + title + "</h2>\n";
        shareContent += content;

        return shareContent;
    }

    @Override
    public String getPrefix() {
        return "";
    }
}

package com.welvitia.editors.note;

import android.database.Cursor;

import com.welvitia.EPUB.EPUBInfo;
import com.welvitia.db.NotesTable;
import com.welvitia.user.models.UserAuthentification;

/**
 * One row of the "notes" table: a note, or a group of notes when isGroup is set. A note inside a
 * group holds the group's id as parentId; 0 means no parent. The id stays 0 until the row is read
 * back from the table.
 */
public class NotesModel {

    private int id;
    private String title;
    private String content;
    private int position;
    private int parentId;
    private boolean isGroup;

    public NotesModel() {
    }

    /**
     * Reads the current row of a cursor built on NotesTable's projection. The table queries already
     * select the rows of this user and book, so both are only the context of the row.
     */
    public NotesModel(Cursor c, UserAuthentification.UserDetails user, EPUBInfo epub) {
        id = c.getInt(NotesTable.NUM_COL_ID);
        title = c.getString(NotesTable.NUM_COL_TITLE);
        content = c.getString(NotesTable.NUM_COL_CONTENT);
        position = c.getInt(NotesTable.NUM_COL_POSITION);
        parentId = c.getInt(NotesTable.NUM_COL_PARENT_ID);
        isGroup = c.getInt(NotesTable.NUM_COL_PARENT_IS_GROUP) != 0;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }
}

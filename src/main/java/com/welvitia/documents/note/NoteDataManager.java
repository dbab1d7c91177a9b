/*
 * Binds the generic document data manager to NoteItemModel. The DAO for the "notes" table is
 * created from the inherited orm on first use and cached in the dao field, newItem supplies blank
 * notes, and thumbnail names follow the note id.
 */
package com.welvitia.documents.note;

import android.content.Context;

import com.welvitia.documents.AbstractDocumentDataManager;
import com.welvitia.documents.AbstractDocumentItemModel;
import com.j256.ormlite.dao.RuntimeExceptionDao;

public class NoteDataManager extends AbstractDocumentDataManager<NoteItemModel> {

    public NoteDataManager(Context context) {
        super(context);
    }

    @Override
    public RuntimeExceptionDao<NoteItemModel, Integer> getDao() {
        if (dao == null) {
            dao = orm.getRuntimeExceptionDao(NoteItemModel.class);
        }

        return dao;
    }

    @Override
    protected NoteItemModel newItem() {
        return new NoteItemModel();
    }

    @Override
    public String getThumbnailPathFor(AbstractDocumentItemModel note) {
        // For example, a note with id 12 maps to the bare file name "12-note-preview.png".
        return note.getId() + "-note-preview.png";
    }
}

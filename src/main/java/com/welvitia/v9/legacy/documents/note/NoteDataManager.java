/*
 * Handles text notes for the base document manager. It lazily creates and caches the ORMLite DAO
 * for NoteItemModel, builds new empty notes and names each note's preview image after its id.
 */
package com.welvitia.v9.legacy.documents.note;

import android.content.Context;

import com.welvitia.v9.legacy.documents.AbstractDocumentDataManager;
import com.welvitia.v9.legacy.documents.AbstractDocumentItemModel;
import com.j256.ormlite.dao.RuntimeExceptionDao;

/**
 * DataManager pour la création/lecture/suppression des notes textuelles
 *
 * @see NoteItemModel
 * @see AbstractDocumentDataManager
 */
public class NoteDataManager extends AbstractDocumentDataManager<NoteItemModel> {
    public NoteDataManager(Context context) {
        super(context);
    }

    @Override
    public RuntimeExceptionDao<NoteItemModel, Integer> getDao() {
        // Built once on first use and then reused from the inherited field.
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
    public String getThumbnailPathFor(AbstractDocumentItemModel item) {
        // For a note with id 7 this gives "7-note-preview.png".
        return item.getId() + "-note-preview.png";
    }
}

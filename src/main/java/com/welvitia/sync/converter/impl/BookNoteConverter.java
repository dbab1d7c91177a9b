/*
 * Maps a note model tied to an epub to a NOTE-type EpubDocument and back. The EAN and HTML content
 * go into the note payload, while the title is stored on the EpubDocument wrapper itself.
 */
package com.welvitia.sync.converter.impl;

import com.welvitia.documents.note.NoteItemModel;
import com.welvitia.sync.converter.Context;
import com.welvitia.sync.converter.Converter;
import com.welvitia.sync.converter.ConverterService;
import com.welvitia.sync.model.BookNoteDocumentEntity;
import com.welvitia.sync.model.EpubDocument;

public class BookNoteConverter implements Converter<NoteItemModel, EpubDocument> {

    @Override
    public EpubDocument convertModelToEntity(ConverterService service, Context context, NoteItemModel model) {

        BookNoteDocumentEntity note = new BookNoteDocumentEntity();
        note.setEan(model.getEpubEan());
        note.setHtml(model.getContent());

        // The constructor already sets the type to NOTE. The title goes on the wrapper, not on the
        // note entity.
        EpubDocument document = new EpubDocument(note);
        document.setTitle(model.getTitle());
        return document;
    }

    @Override
    public NoteItemModel convertEntityToModel(ConverterService service, Context context, EpubDocument entity) {
        NoteItemModel model = new NoteItemModel();
        // Requires a NOTE-type document. Any other type leaves the note null, and the getters
        // below would throw.
        BookNoteDocumentEntity note = entity.getNote();
        model.setTitle(entity.getTitle());
        model.setEpubEan(note.getEan());
        model.setContent(note.getHtml());
        return model;
    }
}

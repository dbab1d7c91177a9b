/*
 * Turns a note model into a NOTE-type PersonalDocument in the personal space and back. Only the
 * HTML content goes into the note payload, while title and tags sit on the wrapper. Unlike the
 * book-note path, no epub EAN is carried.
 */
package com.welvitia.sync.converter.impl;

import com.welvitia.documents.note.NoteItemModel;
import com.welvitia.sync.TagUtils;
import com.welvitia.sync.converter.Context;
import com.welvitia.sync.converter.Converter;
import com.welvitia.sync.converter.ConverterService;
import com.welvitia.sync.model.PersonalDocument;
import com.welvitia.sync.model.PersonalDocumentType;
import com.welvitia.sync.model.PersonalNoteDocument;

public class NoteDocumentConverter implements Converter<NoteItemModel, PersonalDocument> {
    @Override
    public PersonalDocument convertModelToEntity(ConverterService service, Context context, NoteItemModel model) {

        PersonalNoteDocument note = new PersonalNoteDocument();
        // Only the content is copied. The model's epub EAN is not part of a personal note.
        note.setHtml(model.getContent());

        PersonalDocument document = new PersonalDocument();
        document.setNote(note);
        document.setType(PersonalDocumentType.NOTE);
        document.setTitle(model.getTitle());
        document.setTags(TagUtils.stringToTags(model.getTagSentence()));
        return document;
    }

    @Override
    public NoteItemModel convertEntityToModel(ConverterService service, Context context, PersonalDocument entity) {
        NoteItemModel model = new NoteItemModel();
        // Requires a NOTE-type document. For other types getNote() returns null and this line
        // throws.
        model.setContent(entity.getNote().getHtml());
        model.setTitle(entity.getTitle());
        model.setTagSentence(TagUtils.tagsToString(entity.getTags()));
        return model;
    }
}

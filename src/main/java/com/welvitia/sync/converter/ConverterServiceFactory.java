/*
 * Builds and holds one ConverterService with the four model-to-sync-document converters
 * registered, each under a model class and an entity class. Callers go through getInstance and
 * then getConverterService. NoteItemModel is registered twice, paired once with PersonalDocument
 * and once with EpubDocument, so the same note model can become either a personal-space note or a
 * book note.
 */
package com.welvitia.sync.converter;

import com.welvitia.documents.graphic.GraphicItemModel;
import com.welvitia.documents.note.NoteItemModel;
import com.welvitia.reader.annotations.database.model.PageEntity;
import com.welvitia.sync.converter.impl.AnnotationConverter;
import com.welvitia.sync.converter.impl.BookNoteConverter;
import com.welvitia.sync.converter.impl.GraphicDocumentConverter;
import com.welvitia.sync.converter.impl.NoteDocumentConverter;
import com.welvitia.sync.model.EpubDocument;
import com.welvitia.sync.model.PersonalDocument;

public class ConverterServiceFactory {

    private ConverterService converterService;

    /**
     * Shared instance, created on the first getInstance call.
     */
    private static ConverterServiceFactory INSTANCE;

    /**
     * Registration happens in the constructor, so every new factory, including any built directly
     * instead of through getInstance, carries its own fully populated service.
     */
    public ConverterServiceFactory() {
        init();
    }

    private void init() {
        converterService = new ConverterService();
        converterService.addConverter(PageEntity.class, EpubDocument.class, new AnnotationConverter());
        converterService.addConverter(GraphicItemModel.class, PersonalDocument.class, new GraphicDocumentConverter());
        converterService.addConverter(NoteItemModel.class, PersonalDocument.class, new NoteDocumentConverter());
        converterService.addConverter(NoteItemModel.class, EpubDocument.class, new BookNoteConverter());
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static ConverterServiceFactory getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ConverterServiceFactory();
        }
        return INSTANCE;
    }

    public ConverterService getConverterService() {
        return converterService;
    }
}

/*
 * Maps a reader page annotation (PageEntity) to an ANNOTATION-type EpubDocument and back. The page
 * keeps its editor content as a JSON string, while the sync entity holds it as a parsed
 * EditorEntity, so Gson parses it on the way out and serialises it on the way back. The book is
 * reduced to its EAN in both directions.
 */
package com.welvitia.sync.converter.impl;

import com.welvitia.reader.annotations.database.model.BookEntity;
import com.welvitia.reader.annotations.database.model.EditorEntity;
import com.welvitia.reader.annotations.database.model.PageEntity;
import com.welvitia.reader.annotations.gson.GsonUtils;
import com.welvitia.sync.converter.Context;
import com.welvitia.sync.converter.Converter;
import com.welvitia.sync.converter.ConverterService;
import com.welvitia.sync.model.AnnotationDocumentEntity;
import com.welvitia.sync.model.EpubDocument;

public class AnnotationConverter implements Converter<PageEntity, EpubDocument> {

    @Override
    public EpubDocument convertModelToEntity(ConverterService service, Context context, PageEntity model) {
        AnnotationDocumentEntity annotation = new AnnotationDocumentEntity();
        annotation.setFirstPage(model.getFirstPage());
        annotation.setSecondPage(model.getSecondPage());
        annotation.setSinglePage(model.isSinglePage());
        annotation.setFormat(model.getFormatStyle());
        // Requires the page to have a book. Only the EAN is copied into the sync payload.
        annotation.setEpub(model.getBook().getEan());
        // Gson returns null for a null JSON string, so a page without annotation text gives a null
        // document.
        annotation.setDocument(GsonUtils.createGson().fromJson(model.getAnnotation(), EditorEntity.class));
        return new EpubDocument(annotation);
    }

    @Override
    public PageEntity convertEntityToModel(ConverterService service, Context context, EpubDocument entity) {
        PageEntity page = new PageEntity();
        // Expects the annotation payload to be set, which holds for documents built with the
        // annotation constructor. For other types this is null and the next line throws.
        AnnotationDocumentEntity annotation = entity.getAnnotation();
        page.setFirstPage(annotation.getFirstPage());
        page.setSecondPage(annotation.getSecondPage());
        page.setSinglePage(annotation.isSinglePage());
        page.setFormatStyle(annotation.getFormat());
        // A fresh BookEntity that holds only the EAN. No other book field is restored from the
        // sync data.
        BookEntity book = new BookEntity();
        book.setEan(annotation.getEpub());
        page.setBook(book);
        // A null document stays null instead of being serialised by Gson into the text "null".
        page.setAnnotation(annotation.getDocument() == null ? null : GsonUtils.createGson().toJson(annotation.getDocument()));
        return page;
    }
}

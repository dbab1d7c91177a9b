/*
 * Turns a graphic item into a FREE-type PersonalDocument and back. The item's editor JSON is
 * parsed into an EditorEntity, and only its frame and shapes are copied into the graphic payload
 * next to the background colour and URLs. Title and tags go on the PersonalDocument wrapper, with
 * tags converted between a sentence and a list by TagUtils. On the way back the JSON is rebuilt
 * from only frame and shapes, so any other EditorEntity content in the original JSON does not come
 * back.
 */
package com.welvitia.sync.converter.impl;

import com.welvitia.documents.graphic.GraphicItemModel;
import com.welvitia.reader.annotations.database.model.EditorEntity;
import com.welvitia.reader.annotations.gson.GsonUtils;
import com.welvitia.sync.TagUtils;
import com.welvitia.sync.converter.Context;
import com.welvitia.sync.converter.Converter;
import com.welvitia.sync.converter.ConverterService;
import com.welvitia.sync.model.PersonalDocument;
import com.welvitia.sync.model.PersonalDocumentType;
import com.welvitia.sync.model.PersonalGraphicDocument;

public class GraphicDocumentConverter implements Converter<GraphicItemModel, PersonalDocument> {
    @Override
    public PersonalDocument convertModelToEntity(ConverterService service, Context context, GraphicItemModel model) {
        PersonalGraphicDocument document = new PersonalGraphicDocument();
        document.setBackgroundColor(model.backgroundColor);
        document.setBackgroundPortraitUrl(model.backgroundPortraitUrl);
        document.setBackgroundLandscapeUrl(model.backgroundLandscapeUrl);
        // model.json must hold a JSON object. A null string makes Gson return null, and the next
        // line would then throw.
        EditorEntity editorEntity = GsonUtils.createGson().fromJson(model.json, EditorEntity.class);
        document.setFrame(editorEntity.getFrame());
        document.setShapes(editorEntity.getShapes());
        PersonalDocument personalDocument = new PersonalDocument();
        personalDocument.setDocumentFree(document);
        // The type must match the payload field that was filled, here documentFree.
        personalDocument.setType(PersonalDocumentType.FREE);
        personalDocument.setTitle(model.getTitle());
        personalDocument.setTags(TagUtils.stringToTags(model.getTagSentence()));
        return personalDocument;
    }

    @Override
    public GraphicItemModel convertEntityToModel(ConverterService service, Context context, PersonalDocument entity) {
        GraphicItemModel model = new GraphicItemModel();
        // Requires a FREE-type document. For other types documentFree is null and the calls below
        // throw.
        PersonalGraphicDocument document = entity.getDocumentFree();
        // Only shapes and frame are set, so the regenerated JSON carries just these two parts of
        // the editor state.
        EditorEntity editorEntity = new EditorEntity();
        editorEntity.setShapes(document.getShapes());
        editorEntity.setFrame(document.getFrame());
        model.setJson(GsonUtils.createGson().toJson(editorEntity));
        model.setBackgroundColor(document.getBackgroundColor());
        model.setBackgroundPortraitUrl(document.getBackgroundPortraitUrl());
        model.setBackgroundLandscapeUrl(document.getBackgroundLandscapeUrl());
        model.setTitle(entity.getTitle());
        model.setTagSentence(TagUtils.tagsToString(entity.getTags()));
        return model;
    }
}

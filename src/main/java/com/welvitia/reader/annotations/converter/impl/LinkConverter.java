/*
 * Converts link shapes by copying their title, id, type, URL, user id, EPUB EAN and two page
 * values into a LinkEntity attached to the ShapeEntity from the generic Shape converter. On the
 * way back, a missing link type is inferred from which fields are set. No coordinate translation
 * is applied to the link fields themselves.
 */
package com.welvitia.reader.annotations.converter.impl;

import com.welvitia.reader.annotations.converter.Context;
import com.welvitia.reader.annotations.converter.Converter;
import com.welvitia.reader.annotations.converter.ConverterService;
import com.welvitia.reader.annotations.model.LinkEntity;
import com.welvitia.reader.annotations.model.ShapeEntity;
import com.welvitia.reader.annotations.shape.LinkShape;
import com.welvitia.reader.annotations.shape.LinkType;
import com.welvitia.reader.annotations.shape.Shape;

public class LinkConverter implements Converter<LinkShape, ShapeEntity> {

    public LinkConverter() {
    }

    @Override
    public ShapeEntity convertModelToEntity(ConverterService converterService, Context context, LinkShape model) {
        LinkEntity entity = new LinkEntity();
        entity.setTitle(model.getTitle());
        // The model's id is stored under the entity's objId field and read back from it the same
        // way.
        entity.setObjId(model.getId());
        entity.setLinkType(model.getLinkType());
        entity.setUrl(model.getUrl());
        entity.setUserUid(model.getUserUid());
        entity.setEpubEan(model.getEpubEan());
        entity.setPage(model.getPage());
        entity.setSecondPage(model.getSecondPage());

        // Passes Shape.class so the generic converter supplies the common ShapeEntity fields
        // before the link part is attached.
        ShapeEntity shapeEntity = converterService.convertModelToEntity(context, model, ShapeEntity.class, Shape.class);
        shapeEntity.setLink(entity);

        return shapeEntity;
    }

    @Override
    public LinkShape convertEntityToModel(ConverterService converterService, Context context, ShapeEntity shape) {
        LinkShape link = new LinkShape();

        // If the entity has no link part, this is null and the next line throws
        // NullPointerException.
        LinkEntity linkEntity = shape.getLink();
        // A stored type always wins; the inference runs only when the entity has no link type.
        link.setLinkType(linkEntity.getLinkType() == null ? detectLinkType(linkEntity) : linkEntity.getLinkType());
        link.setId(linkEntity.getObjId());
        link.setTitle(linkEntity.getTitle());
        link.setUrl(linkEntity.getUrl());
        link.setEpubEan(linkEntity.getEpubEan());
        link.setPage(linkEntity.getPage());
        link.setUserUid(linkEntity.getUserUid());
        link.setSecondPage(linkEntity.getSecondPage());

        return link;
    }

    /**
     * An EAN without a user id gives EPUB, an EAN with a user id gives ANNOTATION, and no EAN
     * gives WEB whether or not a user id or URL is present.
     */
    private LinkType detectLinkType(LinkEntity entity) {
        if (entity.getEpubEan() != null) {
            if (entity.getUserUid() == null) {
                return LinkType.EPUB;
            } else {
                return LinkType.ANNOTATION;
            }
        } else {
            return LinkType.WEB;
        }
    }
}

/*
 * Converts a link shape to a ShapeEntity with a nested LinkEntity and back, copying its
 * identifying and target fields one by one. Unlike the styled shapes, there is no base class, so
 * all copying is done here. When a stored entity has no link type, one is inferred from which
 * fields are set. The common shape fields come from the service converting the same object as a
 * plain Shape.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl;

import com.welvitia.v9.legacy.reader.annotations.converter.Context;
import com.welvitia.v9.legacy.reader.annotations.converter.Converter;
import com.welvitia.v9.legacy.reader.annotations.converter.ConverterService;
import com.welvitia.v9.legacy.reader.annotations.model.LinkEntity;
import com.welvitia.v9.legacy.reader.annotations.model.ShapeEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.LinkShape;
import com.welvitia.v9.legacy.reader.annotations.shape.LinkType;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;

public class LinkConverter implements Converter<LinkShape, ShapeEntity> {

    @Override
    public ShapeEntity convertModelToEntity(ConverterService converterService, Context context, LinkShape linkShape) {
        LinkEntity linkEntity = new LinkEntity();
        linkEntity.setTitle(linkShape.getTitle());
        // The shape's id is stored under objId.
        linkEntity.setObjId(linkShape.getId());
        linkEntity.setLinkType(linkShape.getLinkType());
        linkEntity.setUrl(linkShape.getUrl());
        linkEntity.setUserUid(linkShape.getUserUid());
        linkEntity.setEpubEan(linkShape.getEpubEan());
        linkEntity.setPage(linkShape.getPage());
        linkEntity.setSecondPage(linkShape.getSecondPage());

        // Converting the model as Shape fills the common fields. The link sub-entity is attached
        // after that.
        ShapeEntity shapeEntity = converterService.convertModelToEntity(context, linkShape, ShapeEntity.class, Shape.class);
        shapeEntity.setLink(linkEntity);
        return shapeEntity;
    }

    @Override
    public LinkShape convertEntityToModel(ConverterService converterService, Context context, ShapeEntity shapeEntity) {
        LinkShape linkShape = new LinkShape();

        // The shape entity must carry a link sub-entity.
        LinkEntity linkEntity = shapeEntity.getLink();
        // A stored type is kept as is. A null type is inferred by detectLinkType.
        linkShape.setLinkType(linkEntity.getLinkType() == null ? detectLinkType(linkEntity) : linkEntity.getLinkType());
        // objId goes back into the shape's id, mirroring the write side.
        linkShape.setId(linkEntity.getObjId());
        linkShape.setTitle(linkEntity.getTitle());
        linkShape.setUrl(linkEntity.getUrl());
        linkShape.setEpubEan(linkEntity.getEpubEan());
        linkShape.setPage(linkEntity.getPage());
        linkShape.setUserUid(linkEntity.getUserUid());
        linkShape.setSecondPage(linkEntity.getSecondPage());

        return linkShape;
    }

    /**
     * Infers the type from which fields are set. An EAN with no user uid gives EPUB, and an EAN
     * with a user uid gives ANNOTATION. No EAN gives WEB, whatever the URL or user uid hold.
     */
    private LinkType detectLinkType(LinkEntity linkEntity) {
        if (linkEntity.getEpubEan() != null) {
            if (linkEntity.getUserUid() == null) {
                return LinkType.EPUB;
            } else {
                return LinkType.ANNOTATION;
            }
        } else {
            return LinkType.WEB;
        }
    }

}

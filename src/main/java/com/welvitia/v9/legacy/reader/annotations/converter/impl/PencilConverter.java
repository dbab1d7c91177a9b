/*
 * Converts a pencil bezier shape to a ShapeEntity with a nested PencilEntity and back. The
 * pencil's fields are filled by the inherited AbstractBezierConverter overload. The shared shape
 * fields are filled by the service converting the same model as a plain Shape. On the way back,
 * only the pencil sub-entity is read.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl;

import com.welvitia.v9.legacy.reader.annotations.converter.Context;
import com.welvitia.v9.legacy.reader.annotations.converter.Converter;
import com.welvitia.v9.legacy.reader.annotations.converter.ConverterService;
import com.welvitia.v9.legacy.reader.annotations.converter.impl.bezier.AbstractBezierConverter;
import com.welvitia.v9.legacy.reader.annotations.model.PencilEntity;
import com.welvitia.v9.legacy.reader.annotations.model.ShapeEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.PencilBezierShape;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;

public class PencilConverter extends AbstractBezierConverter<PencilBezierShape, PencilEntity> implements Converter<PencilBezierShape, ShapeEntity> {

    @Override
    public ShapeEntity convertModelToEntity(ConverterService converterService, Context context, PencilBezierShape model) {
        PencilEntity entity = new PencilEntity();
        // Inherited four-argument overload from AbstractBezierConverter, which fills the pencil
        // entity.
        convertModelToEntity(converterService, context, model, entity);
        // Converting the model as Shape fills the common fields. The pencil sub-entity is attached
        // after that.
        ShapeEntity shapeEntity = converterService.convertModelToEntity(context, model, ShapeEntity.class, Shape.class);
        shapeEntity.setPencil(entity);
        return shapeEntity;
    }

    @Override
    public PencilBezierShape convertEntityToModel(ConverterService converterService, Context context, ShapeEntity shapeEntity) {
        PencilBezierShape model = new PencilBezierShape();
        // Reads only the pencil sub-entity. The other ShapeEntity fields are not used here.
        convertEntityToModel(converterService, context, model, shapeEntity.getPencil());
        return model;
    }

}

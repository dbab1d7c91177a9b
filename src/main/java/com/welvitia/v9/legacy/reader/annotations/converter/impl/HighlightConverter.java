/*
 * Converts a highlight bezier shape to a ShapeEntity with a nested HighlightEntity and back. The
 * highlight's own fields are filled by the inherited AbstractBezierConverter overload. The shared
 * shape fields are filled by the service converting the same model as a plain Shape. On the way
 * back, only the highlight sub-entity is read.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl;

import com.welvitia.v9.legacy.reader.annotations.converter.Context;
import com.welvitia.v9.legacy.reader.annotations.converter.Converter;
import com.welvitia.v9.legacy.reader.annotations.converter.ConverterService;
import com.welvitia.v9.legacy.reader.annotations.converter.impl.bezier.AbstractBezierConverter;
import com.welvitia.v9.legacy.reader.annotations.model.HighlightEntity;
import com.welvitia.v9.legacy.reader.annotations.model.ShapeEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.HighlightBezierShape;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;

public class HighlightConverter extends AbstractBezierConverter<HighlightBezierShape, HighlightEntity> implements Converter<HighlightBezierShape, ShapeEntity> {

    @Override
    public ShapeEntity convertModelToEntity(ConverterService converterService, Context context, HighlightBezierShape model) {
        HighlightEntity entity = new HighlightEntity();
        // Inherited four-argument overload from AbstractBezierConverter, which fills the highlight
        // entity from the model.
        convertModelToEntity(converterService, context, model, entity);
        // Converting the model as Shape fills the common fields. The highlight sub-entity is
        // attached after that.
        ShapeEntity shapeEntity = converterService.convertModelToEntity(context, model, ShapeEntity.class, Shape.class);
        shapeEntity.setHighlight(entity);
        return shapeEntity;
    }

    @Override
    public HighlightBezierShape convertEntityToModel(ConverterService converterService, Context context, ShapeEntity shapeEntity) {
        HighlightBezierShape model = new HighlightBezierShape();
        // Reads only the highlight sub-entity. The other ShapeEntity fields are not used here.
        convertEntityToModel(converterService, context, model, shapeEntity.getHighlight());
        return model;
    }

}

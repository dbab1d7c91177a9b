/*
 * Converts shape models to entities and back. Toward the entity it creates a fresh ShapeEntity and
 * copies the shared fields into it. Toward the model, the type chain picks the concrete shape
 * class, the converter service builds a model of that class, and the shared fields are copied.
 * Bezier paths are then moved by the frame offset.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl.shape;

import com.welvitia.v9.legacy.reader.annotations.converter.Context;
import com.welvitia.v9.legacy.reader.annotations.converter.Converter;
import com.welvitia.v9.legacy.reader.annotations.converter.ConverterService;
import com.welvitia.v9.legacy.reader.annotations.model.ShapeEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;
import com.welvitia.v9.legacy.reader.annotations.shape.Visitor;

public class ShapeConverter extends AbstractShapeConverter<Shape, ShapeEntity> implements Converter<Shape, ShapeEntity> {

    protected final AbstractChainConverter shapeConverter = (AbstractChainConverter) new ShapeConverterFactory().create();
    protected final Visitor bezierTranslateVisitor = new BezierTranslateVisitor();

    public ShapeConverter() {
    }

    @Override
    public ShapeEntity convertModelToEntity(ConverterService converterService, Context context, Shape model) {
        ShapeEntity entity = new ShapeEntity();
        convertModelToEntity(converterService, context, model, entity);
        return entity;
    }

    @Override
    public Shape convertEntityToModel(ConverterService converterService, Context context, ShapeEntity entity) {
        // The chain's instance only supplies the concrete class; the converter service then builds
        // the real model of that class from the entity.
        Shape model = converterService.convertEntityToModel(context, entity, ((Shape) shapeConverter.convert(entity)).getClass());
        convertEntityToModel(converterService, context, model, entity);
        // This has to run after the frame is copied, because the visitor reads the frame's left
        // and top.
        model.accept(bezierTranslateVisitor);
        return model;
    }
}

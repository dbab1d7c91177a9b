/*
 * Converts a line bezier shape to a ShapeEntity with a nested LineEntity and back. Arrow and line
 * form are copied directly in both directions before the inherited AbstractBezierConverter
 * overload copies the rest. The shared shape fields are filled by the service converting the same
 * model as a plain Shape.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl;

import com.welvitia.v9.legacy.reader.annotations.converter.Context;
import com.welvitia.v9.legacy.reader.annotations.converter.Converter;
import com.welvitia.v9.legacy.reader.annotations.converter.ConverterService;
import com.welvitia.v9.legacy.reader.annotations.converter.impl.bezier.AbstractBezierConverter;
import com.welvitia.v9.legacy.reader.annotations.model.LineEntity;
import com.welvitia.v9.legacy.reader.annotations.model.ShapeEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.LineBezierShape;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;

public class LineConverter extends AbstractBezierConverter<LineBezierShape, LineEntity> implements Converter<LineBezierShape, ShapeEntity> {

    @Override
    public ShapeEntity convertModelToEntity(ConverterService converterService, Context context, LineBezierShape model) {
        LineEntity entity = new LineEntity();
        // Arrow and form belong only to lines, so they are copied here rather than in the base
        // class.
        entity.setLineArrow(model.getLineArrow());
        entity.setLineForm(model.getLineForm());
        convertModelToEntity(converterService, context, model, entity);
        // Converting the model as Shape fills the common fields. The line sub-entity is attached
        // after that.
        ShapeEntity shapeEntity = converterService.convertModelToEntity(context, model, ShapeEntity.class, Shape.class);
        shapeEntity.setLine(entity);
        return shapeEntity;
    }

    @Override
    public LineBezierShape convertEntityToModel(ConverterService converterService, Context context, ShapeEntity shapeEntity) {
        LineBezierShape model = new LineBezierShape();
        // The shape entity must carry a line sub-entity, because the next line reads from it.
        LineEntity entity = shapeEntity.getLine();
        model.setLineArrow(entity.getLineArrow());
        model.setLineForm(entity.getLineForm());
        // The inherited overload fills the remaining fields after arrow and form are set.
        convertEntityToModel(converterService, context, model, entity);
        return model;
    }

}

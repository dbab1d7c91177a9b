/*
 * Converts line shapes: the arrow and line form are copied directly, and the inherited bezier
 * conversion fills the rest of a LineEntity, which is attached to the ShapeEntity built by the
 * generic Shape converter. Reading back rebuilds a LineBezierShape from that LineEntity alone.
 */
package com.welvitia.reader.annotations.converter.impl;

import com.welvitia.reader.annotations.converter.Context;
import com.welvitia.reader.annotations.converter.Converter;
import com.welvitia.reader.annotations.converter.ConverterService;
import com.welvitia.reader.annotations.converter.impl.bezier.AbstractBezierConverter;
import com.welvitia.reader.annotations.model.LineEntity;
import com.welvitia.reader.annotations.model.ShapeEntity;
import com.welvitia.reader.annotations.shape.LineBezierShape;
import com.welvitia.reader.annotations.shape.Shape;

public class LineConverter extends AbstractBezierConverter<LineBezierShape, LineEntity> implements Converter<LineBezierShape, ShapeEntity> {

    public LineConverter() {
    }

    @Override
    public ShapeEntity convertModelToEntity(ConverterService converterService, Context context, LineBezierShape lineModel) {

        LineEntity lineEntity = new LineEntity();
        // The arrow and form values are copied unchanged; no context translation applies to them.
        lineEntity.setLineArrow(lineModel.getLineArrow());
        lineEntity.setLineForm(lineModel.getLineForm());

        // The inherited four-argument overload from AbstractBezierConverter fills the remaining
        // LineEntity fields.
        convertModelToEntity(converterService, context, lineModel, lineEntity);

        // Passes Shape.class so the generic converter supplies the common ShapeEntity fields; the
        // line part is attached afterwards.
        ShapeEntity shapeEntity = converterService.convertModelToEntity(context, lineModel, ShapeEntity.class, Shape.class);
        shapeEntity.setLine(lineEntity);

        return shapeEntity;
    }

    @Override
    public LineBezierShape convertEntityToModel(ConverterService converterService, Context context, ShapeEntity shape) {

        LineBezierShape lineShape = new LineBezierShape();

        // The entity must carry a line part; if getLine() returns null, the next line throws
        // NullPointerException.
        LineEntity lineEntity = shape.getLine();
        lineShape.setLineArrow(lineEntity.getLineArrow());
        lineShape.setLineForm(lineEntity.getLineForm());
        // Fields held only on ShapeEntity are not restored by this method.
        convertEntityToModel(converterService, context, lineShape, lineEntity);

        return lineShape;
    }
}

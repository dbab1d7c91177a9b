/*
 * Converts pencil strokes: the inherited bezier conversion fills a PencilEntity, which is attached
 * to the ShapeEntity that the generic Shape converter builds. Reading back rebuilds the
 * PencilBezierShape from that PencilEntity alone.
 */
package com.welvitia.reader.annotations.converter.impl;

import com.welvitia.reader.annotations.converter.Context;
import com.welvitia.reader.annotations.converter.Converter;
import com.welvitia.reader.annotations.converter.ConverterService;
import com.welvitia.reader.annotations.converter.impl.bezier.AbstractBezierConverter;
import com.welvitia.reader.annotations.model.PencilEntity;
import com.welvitia.reader.annotations.model.ShapeEntity;
import com.welvitia.reader.annotations.shape.PencilBezierShape;
import com.welvitia.reader.annotations.shape.Shape;

public class PencilConverter extends AbstractBezierConverter<PencilBezierShape, PencilEntity> implements Converter<PencilBezierShape, ShapeEntity> {

    public PencilConverter() {
    }

    @Override
    public ShapeEntity convertModelToEntity(ConverterService converterService, Context context, PencilBezierShape pencilModel) {

        // A new PencilEntity is created for each call, so each saved stroke owns its own pencil
        // part.
        PencilEntity pencilEntity = new PencilEntity();
        // Calls the inherited four-argument overload from AbstractBezierConverter, not this
        // method.
        convertModelToEntity(converterService, context, pencilModel, pencilEntity);

        // Passes Shape.class so the generic converter supplies the common ShapeEntity fields; the
        // pencil part is attached afterwards.
        ShapeEntity pencilShapeEntity = converterService.convertModelToEntity(context, pencilModel, ShapeEntity.class, Shape.class);
        pencilShapeEntity.setPencil(pencilEntity);

        return pencilShapeEntity;
    }

    @Override
    public PencilBezierShape convertEntityToModel(ConverterService converterService, Context context, ShapeEntity shape) {

        PencilBezierShape pencilShape = new PencilBezierShape();

        // If the entity has no pencil part, the value here is null and is handed to the inherited
        // conversion as it is.
        PencilEntity pencilEntity = shape.getPencil();
        // Fields held only on ShapeEntity are not restored by this method.
        convertEntityToModel(converterService, context, pencilShape, pencilEntity);

        return pencilShape;
    }
}

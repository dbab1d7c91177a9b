/*
 * Converts highlight shapes: the inherited bezier conversion fills a HighlightEntity, which is
 * attached to the ShapeEntity that the service's generic Shape converter builds. Reading back
 * rebuilds the HighlightBezierShape from that HighlightEntity alone.
 */
package com.welvitia.reader.annotations.converter.impl;

import com.welvitia.reader.annotations.converter.Context;
import com.welvitia.reader.annotations.converter.Converter;
import com.welvitia.reader.annotations.converter.ConverterService;
import com.welvitia.reader.annotations.converter.impl.bezier.AbstractBezierConverter;
import com.welvitia.reader.annotations.model.HighlightEntity;
import com.welvitia.reader.annotations.model.ShapeEntity;
import com.welvitia.reader.annotations.shape.HighlightBezierShape;
import com.welvitia.reader.annotations.shape.Shape;

public class HighlightConverter extends AbstractBezierConverter<HighlightBezierShape, HighlightEntity> implements Converter<HighlightBezierShape, ShapeEntity> {

    public HighlightConverter() {
    }

    @Override
    public ShapeEntity convertModelToEntity(ConverterService converterService, Context context, HighlightBezierShape highlightModel) {

        // A new HighlightEntity is created for each call, so each saved shape owns its own
        // highlight part.
        HighlightEntity highlightEntity = new HighlightEntity();

        // Calls the inherited four-argument overload from AbstractBezierConverter, not this
        // method.
        convertModelToEntity(converterService, context, highlightModel, highlightEntity);

        // Passes Shape.class so the generic converter supplies the common ShapeEntity fields
        // before the highlight part is attached.
        ShapeEntity shapeEntity = converterService.convertModelToEntity(context, highlightModel, ShapeEntity.class, Shape.class);
        shapeEntity.setHighlight(highlightEntity);

        return shapeEntity;
    }

    @Override
    public HighlightBezierShape convertEntityToModel(ConverterService converterService, Context context, ShapeEntity shape) {

        HighlightBezierShape highlightShape = new HighlightBezierShape();

        // If the entity has no highlight part, the value here is null and is handed to the
        // inherited conversion as it is.
        HighlightEntity highlightEntity = shape.getHighlight();
        // Fields held only on ShapeEntity are not restored by this method.
        convertEntityToModel(converterService, context, highlightShape, highlightEntity);
        return highlightShape;
    }
}

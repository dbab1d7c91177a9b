/*
 * Converts an eraser shape model into a generic ShapeEntity that carries a RubberEntity, and
 * converts it back. On the way out, the inherited convertModelToEntity copies the basic fields
 * into a new RubberEntity. The service then builds the outer ShapeEntity with the model typed as
 * Shape, and the rubber part is attached to it. On the way back, only the nested rubber part is
 * read.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl;

import com.welvitia.v9.legacy.reader.annotations.converter.Context;
import com.welvitia.v9.legacy.reader.annotations.converter.Converter;
import com.welvitia.v9.legacy.reader.annotations.converter.ConverterService;
import com.welvitia.v9.legacy.reader.annotations.model.RubberEntity;
import com.welvitia.v9.legacy.reader.annotations.model.ShapeEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.EraseToolShape;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;

/**
 * Convert {@link ShapeEntity} to {@link EraseToolShape} and conversely.
 */
public class RubberConverter extends AbstractBasicConverter<EraseToolShape, RubberEntity> implements
        Converter<EraseToolShape, ShapeEntity> {

    @Override
    public ShapeEntity convertModelToEntity(final ConverterService converterService, final Context context,
            final EraseToolShape model) {
        RubberEntity entity = new RubberEntity();
        this.convertModelToEntity(converterService, context, model, entity);
        // The service builds the outer ShapeEntity from the same model seen as a Shape, so
        // shape-level fields are filled there and not in this class.
        ShapeEntity shape = converterService.convertModelToEntity(context, model, ShapeEntity.class,
                Shape.class);
        shape.setRubber(entity);
        return shape;
    }

    @Override
    public EraseToolShape convertEntityToModel(final ConverterService converterService, final Context context,
            final ShapeEntity entity) {
        EraseToolShape shape = new EraseToolShape();
        // Only the nested rubber part feeds the new model; fields held directly on the ShapeEntity
        // are not read here.
        this.convertEntityToModel(converterService, context, shape, entity.getRubber());
        return shape;
    }

}

/*
 * Adds fill colour and fill opacity on top of the line-style and basic fields for shapes that have
 * an interior. Both directions call super first, then reuse the inherited colour and opacity
 * helpers, so fill opacity is scaled by 255 in the same way as the outline opacity.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl;

import com.welvitia.v9.legacy.reader.annotations.converter.Context;
import com.welvitia.v9.legacy.reader.annotations.converter.ConverterService;
import com.welvitia.v9.legacy.reader.annotations.model.AbstractFilledEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.AbstractFilledShape;

public abstract class AbstractFilledConverter<M extends AbstractFilledShape, E extends AbstractFilledEntity> extends AbstractLineStyleConverter<M, E> {

    @Override
    protected void convertModelToEntity(ConverterService converterService, Context context, M model, E entity) {
        // Runs the line-style and basic copies first, so every inherited field is set before the
        // fill fields.
        super.convertModelToEntity(converterService, context, model, entity);
        entity.setFillingColor(colorToString(model.getFillingColor()));
        entity.setFillingOpacity(opacityToFloat(model.getFillingOpacity()));
    }

    @Override
    protected void convertEntityToModel(ConverterService converterService, Context context, M model, E entity) {
        super.convertEntityToModel(converterService, context, model, entity);
        model.setFillingColor(stringToColor(entity.getFillingColor()));
        model.setFillingOpacity(opacityToInteger(entity.getFillingOpacity()));
    }

}

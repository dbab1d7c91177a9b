/*
 * Adds the line style to the basic colour, thickness and opacity copy, passing it across unchanged
 * in both directions. It sits between the basic converter and the filled converter, and each level
 * calls super before adding its own field.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl;

import com.welvitia.v9.legacy.reader.annotations.converter.Context;
import com.welvitia.v9.legacy.reader.annotations.converter.ConverterService;
import com.welvitia.v9.legacy.reader.annotations.model.AbstractLineStyleEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.LineStyleShape;

public abstract class AbstractLineStyleConverter<M extends LineStyleShape, E extends AbstractLineStyleEntity> extends AbstractBasicConverter<M, E> {

    @Override
    protected void convertModelToEntity(ConverterService converterService, Context context, M model, E entity) {
        super.convertModelToEntity(converterService, context, model, entity);
        // Copied as is, with no mapping between model and entity values.
        entity.setLineStyle(model.getLineStyle());
    }

    @Override
    protected void convertEntityToModel(ConverterService converterService, Context context, M model, E entity) {
        super.convertEntityToModel(converterService, context, model, entity);
        model.setLineStyle(entity.getLineStyle());
    }

}

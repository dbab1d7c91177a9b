/*
 * Adds the line style to the colour, thickness and opacity copied by AbstractBasicConverter. Each
 * direction calls super first and then copies the style value as it is, in both directions.
 */
package com.welvitia.reader.annotations.converter.impl;

import com.welvitia.reader.annotations.converter.Context;
import com.welvitia.reader.annotations.converter.ConverterService;
import com.welvitia.reader.annotations.model.AbstractLineStyleEntity;
import com.welvitia.reader.annotations.shape.LineStyleShape;

public abstract class AbstractLineStyleConverter<M extends LineStyleShape, E extends AbstractLineStyleEntity> extends AbstractBasicConverter<M, E> {

    @Override
    protected void convertModelToEntity(ConverterService converterService, Context context, M modelObject, E entityObject) {
        // Runs the basic attribute copy first, so an entity that leaves here has both the basic
        // attributes and the line style set.
        super.convertModelToEntity(converterService, context, modelObject, entityObject);

        entityObject.setLineStyle(modelObject.getLineStyle());
    }

    @Override
    protected void convertEntityToModel(ConverterService convertService, Context context, M modelObject, E entityObject) {
        super.convertEntityToModel(convertService, context, modelObject, entityObject);

        modelObject.setLineStyle(entityObject.getLineStyle());
    }
}

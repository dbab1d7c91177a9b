/*
 * Adds fill colour and fill opacity on top of the line style, colour, thickness and opacity
 * handled by the parent converters. In each direction it first runs the inherited chain and then
 * copies the two fill fields, using the same colour and opacity helpers as the outline.
 */
package com.welvitia.reader.annotations.converter.impl;

import com.welvitia.reader.annotations.converter.Context;
import com.welvitia.reader.annotations.converter.ConverterService;
import com.welvitia.reader.annotations.model.AbstractFilledEntity;
import com.welvitia.reader.annotations.shape.AbstractFilledShape;

public abstract class AbstractFilledConverter<M extends AbstractFilledShape, E extends AbstractFilledEntity> extends AbstractLineStyleConverter<M, E> {

    
    @Override
    protected void convertModelToEntity(ConverterService converterService, Context context, M modelObject, E entityObject) {
        // Fills the outline fields before the fill fields, so a single call covers the whole
        // inheritance chain.
        super.convertModelToEntity(converterService, context, modelObject, entityObject);
        
        entityObject.setFillingColor(colorToString(modelObject.getFillingColor()));
        // Fill opacity uses the same 0–255 to 0–1 mapping as the outline opacity, so 255 is stored
        // as 1.0.
        entityObject.setFillingOpacity(opacityToFloat(modelObject.getFillingOpacity()));
    }
    
    @Override
    protected void convertEntityToModel(ConverterService convertService, Context context, M modelObject, E entityObject) {
        super.convertEntityToModel(convertService, context, modelObject, entityObject);
        
        modelObject.setFillingColor(stringToColor(entityObject.getFillingColor()));
        // Truncates like the outline opacity, so 0.5 comes back as 127.
        modelObject.setFillingOpacity(opacityToInteger(entityObject.getFillingOpacity()));
    }
}

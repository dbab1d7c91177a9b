/*
 * Shared base that copies the colour, thickness and opacity common to drawn shapes between model
 * and entity. Colours go through ColorUtils as int to string and back, and integer opacity on a
 * 0–255 scale becomes a 0–1 fraction. Subclasses call these protected methods from their own
 * conversions and extend them with super calls.
 */
package com.welvitia.reader.annotations.converter.impl;

import com.welvitia.reader.annotations.converter.Context;
import com.welvitia.reader.annotations.converter.ConverterService;
import com.welvitia.reader.annotations.model.AbstractBasicEntity;
import com.welvitia.reader.annotations.shape.BasicShape;
import com.welvitia.reader.annotations.util.ColorUtils;

public abstract class AbstractBasicConverter<M extends BasicShape, E extends AbstractBasicEntity> {

    private static final int MAX_OPACITY = 255;

    /**
     * Writes the entity's colour as a string and its opacity as a fraction, while thickness is
     * copied unchanged.
     */
    protected void convertModelToEntity(ConverterService converterService, Context context, M modelObject, E entityObject) {
        entityObject.setColor(colorToString(modelObject.getColor()));
        entityObject.setThickness(modelObject.getThickness());
        entityObject.setOpacity(opacityToFloat(modelObject.getOpacity()));
    }

    protected String colorToString(int color) {
        return ColorUtils.colorToString(color);
    }

    protected void convertEntityToModel(ConverterService convertService, Context context, M modelObject, E entityObject) {

        modelObject.setColor(stringToColor(entityObject.getColor()));
        modelObject.setThickness(entityObject.getThickness());
        modelObject.setOpacity(opacityToInteger(entityObject.getOpacity()));
    }

    protected int stringToColor(String color) {
        return ColorUtils.stringToColor(color);
    }

    protected float opacityToFloat(int opacity) {
        // For example, 255 gives 1.0 and 51 gives 0.2.
        return ((float) opacity) / MAX_OPACITY;
    }

    protected int opacityToInteger(float opacity) {
        // The cast truncates toward zero: 0.5 * 255 = 127.5 becomes 127.
        return (int) (opacity * MAX_OPACITY);
    }
}

/*
 * Copies the colour, thickness and opacity shared by styled shapes between a shape model and its
 * stored entity, in both directions. Subclasses override the two four-argument convert methods and
 * call super first, so these fields are set before their own. Colour goes through ColorUtils as a
 * string. Opacity is stored as a float fraction of 255 and read back as an int.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl;

import com.welvitia.v9.legacy.reader.annotations.converter.Context;
import com.welvitia.v9.legacy.reader.annotations.converter.ConverterService;
import com.welvitia.v9.legacy.reader.annotations.model.AbstractBasicEntity;
import com.welvitia.v9.legacy.reader.annotations.shape.BasicShape;
import com.welvitia.v9.legacy.reader.annotations.util.ColorUtils;

public abstract class AbstractBasicConverter<M extends BasicShape, E extends AbstractBasicEntity> {

    /**
     * Full opacity: 255 maps to 1.0f and 0 maps to 0.0f.
     */
    private static final int MAX_OPACITY = 255;

    protected void convertModelToEntity(ConverterService converterService, Context context, M model, E entity) {
        entity.setColor(colorToString(model.getColor()));
        entity.setThickness(model.getThickness());
        entity.setOpacity(opacityToFloat(model.getOpacity()));
    }

    protected String colorToString(int color) {
        return ColorUtils.colorToString(color);
    }

    protected void convertEntityToModel(ConverterService converterService, Context context, M model, E entity) {
        model.setColor(stringToColor(entity.getColor()));
        model.setThickness(entity.getThickness());
        model.setOpacity(opacityToInteger(entity.getOpacity()));
    }

    protected int stringToColor(String stringColor) {
        return ColorUtils.stringToColor(stringColor);
    }

    /**
     * Divides in float, so 51 gives 0.2f rather than the 0 an int division would give.
     */
    protected float opacityToFloat(int opacity) {
        return ((float) opacity) / MAX_OPACITY;
    }

    /**
     * The cast truncates rather than rounds. For example, 0.5f * 255 = 127.5 gives 127, so a
     * stored fraction that lands just below a whole number comes back one lower.
     */
    protected int opacityToInteger(float opacity) {
        return (int) (opacity * MAX_OPACITY);
    }

}

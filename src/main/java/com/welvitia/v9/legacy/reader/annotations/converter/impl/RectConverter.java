/*
 * Converts a rectangle between device coordinates in the model and integer book coordinates in the
 * entity, using the context's translate methods. Those methods act on positions. Lengths and
 * offsets are therefore converted by translating the value and then subtracting the translation of
 * 0, which removes any origin offset the translation adds.
 */
package com.welvitia.v9.legacy.reader.annotations.converter.impl;

import com.welvitia.v9.legacy.reader.annotations.converter.Context;
import com.welvitia.v9.legacy.reader.annotations.converter.Converter;
import com.welvitia.v9.legacy.reader.annotations.converter.ConverterService;
import com.welvitia.v9.legacy.reader.annotations.geometry.Rect;
import com.welvitia.v9.legacy.reader.annotations.model.RectEntity;

public class RectConverter implements Converter<Rect, RectEntity> {

    @Override
    public RectEntity convertModelToEntity(ConverterService converterService, Context converterContext, Rect model) {
        RectEntity rectEntity = new RectEntity();
        // Suppose the book mapping is 2v+10 and the device mapping is its inverse. Then
        // translateToDeviceX(0) is -5, so a left of 20 gives bookX(25) - bookX(0) = 60 - 10 = 50,
        // which equals bookX(20). The cast then truncates any fraction.
        rectEntity.setX((int) (converterContext.translateToBookX(model.left - converterContext.translateToDeviceX(0)) - converterContext.translateToBookX(0)));
        rectEntity.setY((int) (converterContext.translateToBookY(model.top - converterContext.translateToDeviceY(0)) - converterContext.translateToBookY(0)));
        // Width is a length, so the translation of 0 is subtracted. Under 2v+10, a width of 30
        // gives 70 - 10 = 60.
        rectEntity.setWidth((int) (converterContext.translateToBookX(model.width()) - converterContext.translateToBookX(0)));
        rectEntity.setHeight((int) (converterContext.translateToBookY(model.height()) - converterContext.translateToBookY(0)));
        return rectEntity;
    }

    @Override
    public Rect convertEntityToModel(ConverterService converterService, Context converterContext, RectEntity entity) {
        Rect r = new Rect();
        // The right and bottom edges are the translated origin plus the translated length, minus
        // the translation of 0, which cancels the offset counted twice.
        r.set(converterContext.translateToDeviceX(entity.getX()), converterContext.translateToDeviceY(entity.getY()),
                converterContext.translateToDeviceX(entity.getX()) + converterContext.translateToDeviceX(entity.getWidth()) - converterContext.translateToDeviceX(0),
                converterContext.translateToDeviceY(entity.getY()) + converterContext.translateToDeviceY(entity.getHeight()) - converterContext.translateToDeviceY(0));
        return r;
    }

}

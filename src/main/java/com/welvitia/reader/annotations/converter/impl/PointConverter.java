/*
 * Stores points as strings in book coordinates. Saving translates device coordinates to book
 * coordinates and formats each value with six decimals. Loading parses each string back to a float
 * and translates it to device coordinates, so a round trip keeps a value only to six decimals.
 */
package com.welvitia.reader.annotations.converter.impl;

import com.welvitia.reader.annotations.converter.Context;
import com.welvitia.reader.annotations.converter.Converter;
import com.welvitia.reader.annotations.converter.ConverterService;
import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.model.PointEntity;

import java.util.Locale;

public class PointConverter implements Converter<Point, PointEntity> {

    public PointConverter() {
    }

    @Override
    public PointEntity convertModelToEntity(ConverterService converterService, Context context, Point point) {

        PointEntity entityObject = new PointEntity();

        // Translates before formatting, so the stored text is in book units whatever the device
        // scale.
        entityObject.setX(toString(context.translateToBookX(point.x)));
        entityObject.setY(toString(context.translateToBookY(point.y)));

        return entityObject;
    }

    private String toString(float value) {
        // Written with Latin digits and a dot whatever the device's locale, for example "1.500000".
        return String.format(Locale.US, "%.6f", value);
    }

    @Override
    public Point convertEntityToModel(ConverterService converterService, Context context, PointEntity entityObject) {

        Point modelObject = new Point();

        // Parses the stored text before translating it to device units.
        float x = parseString(entityObject.getX());
        x = context.translateToDeviceX(x);
        float y = parseString(entityObject.getY());
        y = context.translateToDeviceY(y);
        modelObject.set(x, y);

        return modelObject;
    }

    private float parseString(String value) {
        // Commas become dots, so "1,5" parses as 1.5 as well as "1.5"; a null string throws
        // NullPointerException.
        return Float.parseFloat(value.replaceAll(",", "."));
    }
}
